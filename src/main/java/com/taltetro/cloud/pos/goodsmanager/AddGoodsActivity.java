/*
 * Runs a goods-record form in four modes, chosen by the isCreate intent extra: a new record, a
 * clone of an existing one, an edit of an existing one, and an import of a cloud item passed in
 * the intent. Existing records are fetched through GoodsManagerHttp. Their replies reach
 * goodsDetailHandler along with picker selections and save results; it dispatches on msg.arg1 and
 * fills the views and the shared item object. Saving runs Save to validate, then SavePro on a
 * worker thread, which copies the views into itemS and posts it. The reply goes through
 * CreateAndSavePic, which stores the record locally and, when a picked photo is pending in
 * base64Str, uploads it before the screen closes. Barcode entry can also query the cloud through
 * searchFromCloud, whose outcome reaches myMessageHandler and may offer to prefill the form, while
 * three debounced text watchers keep the scan icons, the description counter and the VIP price in
 * step with typing.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitActivity;
import com.taltetro.cloud.pos.storemanager.ScanstorkActivity;
import com.taltetro.cloud.pos.util.CallSysAppUtils;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.FirstPinyinUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.UploadImage;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Brand;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.ItemVendor;
import com.taltetro.tdhelper.Obj;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.net.GoodsManagerHttp;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ScanInitActivity; its setRzEtSearchTxt and setD5500EtSearchTxt hooks are overridden
 * below so scanned codes land in the barcode field.
 */
public class AddGoodsActivity extends ScanInitActivity {

    /**
     * AddScanRequest is the request code used when opening the scanner activity. The two message
     * codes tell myMessageHandler that a cloud lookup ended with a cloud record (12) or with
     * nothing found (13); both lead to the same create prompt.
     */
    public static final int AddScanRequest = 6, ADD_ITEM_ACTION_MSG2 = 12, ADD_ITEM_ACTION_MSG3 = 13;
    /**
     * Result code set on the returned intent when the caller asked for the created item through
     * the needResult extra.
     */
    public static int CREATE_ITEM_RZ = 12435;
    /**
     * Values of the isCreate extra. Any other value, including the default 0 when the extra is
     * absent, matches none of the mode branches in onCreate.
     */
    public static final int AddNew = 101, AddCLONE = 102, AddUPDATE = 103, AddCLOUD = 104;
    /**
     * The Flag constants travel as msg.arg1 of a 1000 message to goodsDetailHandler and say which
     * request or picker produced msg.obj. Each constant must stay distinct from the others, since
     * the handler switches on them.
     */
    public static final int FlayInitqueryDetail = 10012;
    public static final int FlagChoiceCategory = 10013;
    public static final int FlagChoiceBrand = 10014;
    public static final int FlagChoiceVendor = 10015;
    public static final int FlagChoiceProType = 10016;
    public static final int FlagChoiceDenominate = 10017;
    public static final int FlagChoiceCommisway = 10018;
    public static final int FlagChoiceProStatus = 10019;
    public static final int FlagGetUnitList = 10020;
    public static final int FlagChoiceUnit = 10021;
    public static final int FlagCreateItem = 10022;
    public static final int FlagSaveCreateItem = 10023;
    /**
     * arg1 of the image upload reply. Its branch clears base64Str and closes the screen only on
     * success.
     */
    public static final int FLAG_UPLOADIMG = 10024;
    private static final String TAG = AddGoodsActivity.class.getSimpleName();
    /**
     * Instance tag read by the Log calls in the watchers and in goodsDetailHandler.
     */
    public String Tag = getClass().getSimpleName();
    @BindView(R.id.iv_more_arrow)
    ImageView ivMoreArrow;
    @BindView(R.id.tv_guige)
    TextView tvGuige;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_save_add)
    TextView tvSaveAdd;
    @BindView(R.id.ll_root_view)
    LinearLayout llRootView;
    @BindView(R.id.iv_proPic)
    ImageView ivProPic;
    @BindView(R.id.et_itemcode)
    EditText etItemcode;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.iv_delete_code)
    ImageView ivDeleteCode;
    @BindView(R.id.tv_autoCode)
    TextView tvAutoCode;
    @BindView(R.id.et_itemName)
    EditText etItemName;
    @BindView(R.id.tv_category)
    TextView tvCategory;
    @BindView(R.id.iv_category_arrow)
    ImageView ivCategoryArrow;
    @BindView(R.id.ly_category_view)
    LinearLayout lyCategoryView;
    @BindView(R.id.et_specifi)
    EditText etSpecifi;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.iv_unit_arrow)
    ImageView ivUnitArrow;
    @BindView(R.id.ly_unit_view)
    LinearLayout lyUnitView;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.iv_brand_arrow)
    ImageView ivBrandArrow;
    @BindView(R.id.ly_brand_view)
    LinearLayout lyBrandView;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.ly_vendor_view)
    LinearLayout lyVendorView;
    /**
     * Ids of the local category, brand and vendor whose names match the fixed default names
     * checked in onCreate. They stay 0 when no such row exists, and SavePro sends them when the
     * user picks nothing outside update mode.
     */
    long DefaultBrandId, DefaultVendorId, DefaultCategoId;
    @BindView(R.id.et_stork)
    EditText etStork;
    @BindView(R.id.ly_stork_view)
    LinearLayout lyStorkView;
    @BindView(R.id.et_buyPrice)
    EditText etBuyPrice;
    @BindView(R.id.ly_buyPrice_view)
    LinearLayout lyBuyPriceView;
    @BindView(R.id.et_retailPrice)
    EditText etRetailPrice;
    @BindView(R.id.ly_retailPrice_view)
    LinearLayout lyRetailPriceView;
    @BindView(R.id.et_minPrice)
    EditText etMinPrice;
    @BindView(R.id.ly_minPrice_view)
    LinearLayout lyMinPriceView;
    @BindView(R.id.et_vipPrice)
    EditText etVipPrice;
    @BindView(R.id.tv_mvip_text)
    TextView tvMVipText;
    @BindView(R.id.iv_mvip_arrow)
    ImageView ivMvipArrow;
    @BindView(R.id.et_vipPrice2)
    EditText etVipPrice2;
    @BindView(R.id.et_vipPrice3)
    EditText etVipPrice3;
    @BindView(R.id.et_vipPrice4)
    EditText etVipPrice4;
    @BindView(R.id.et_vipPrice5)
    EditText etVipPrice5;
    @BindView(R.id.ly_morevipPrice) LinearLayout lyMorevipPrice;
    @BindView(R.id.ly_vipMore) LinearLayout lyVipMore;
    @BindView(R.id.et_memoric)
    EditText etMemoric;
    @BindView(R.id.et_guige)
    EditText etGuige;
    @BindView(R.id.tv_proType)
    TextView tvProType;
    @BindView(R.id.ly_proType_view)
    LinearLayout lyProTypeView;
    @BindView(R.id.tv_priceway)
    TextView tvPriceway;
    @BindView(R.id.ly_priceway_view)
    LinearLayout lyPricewayView;
    @BindView(R.id.ly_commisway_view)
    LinearLayout lyCommiswayView;
    @BindView(R.id.ly_prostatus_view)
    LinearLayout lyProstatusView;
    @BindView(R.id.et_description)
    EditText etDescription;
    @BindView(R.id.tv_memoSize)
    TextView tvMemoSize;
    @BindView(R.id.ly_moreblock) LinearLayout lyMoreblock;
    @BindView(R.id.ly_more)
    LinearLayout lyMore;
    @BindView(R.id.tv_commisway)
    TextView tvCommisway;
    @BindView(R.id.iv_commisway_arrow)
    ImageView ivCommiswayArrow;
    @BindView(R.id.tv_prostatus)
    TextView tvProstatus;
    @BindView(R.id.iv_prostatus_arrow)
    ImageView ivProstatusArrow;
    @BindView(R.id.iv_priceway_arrow)
    ImageView ivPricewayArrow;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_validity_days)
    EditText etValidityDay;
    @BindView(R.id.tv_production_date)
    TextView tvProductionDate;
    @BindView(R.id.iv_proType_arrow) ImageView ivProTypeArrow;
    @BindView(R.id.tv_Name) TextView tvName;
    @BindView(R.id.tv_buyPrice) TextView tvBuyPrice;
    @BindView(R.id.tv_retailprice) TextView tvRetailprice;
    @BindView(R.id.tv_minPrice) TextView tvMinPrice;
    @BindView(R.id.tv_vipPrice) TextView tvVipPrice;
    @BindView(R.id.tv_categoryHead) TextView tvCategoryHead;

    /**
     * Created on the first photo click and reused afterwards, so later clicks show the same dialog
     * bound to handler_ulimg.
     */
    UploadImgDialog uploadImgDialog;
    /**
     * Local category, brand and vendor rows loaded once in onCreate. The checkdetail lists mirror
     * them as picker entries, while checkdetail_unit is refilled from the server's unit list
     * instead of a local table.
     */
    List<Category> categories;
    List<Brand> brands;
    List<Vendor> vendors;
    List<CheckDetail> checkdetail_categories = new ArrayList<>();
    List<CheckDetail> checkdetail_brands = new ArrayList<>();
    List<CheckDetail> checkdetail_vendors = new ArrayList<>();
    List<CheckDetail> checkdetail_unit = new ArrayList<>();
    /**
     * Each name array pairs by index with the code array after it, so both must keep the same
     * length and order. onCreate zips them into the obj lists for the simple pickers; the detail
     * loader, refreshCloud and SavePro repeat the same name-code pairs in their own if chains, so
     * a change here must be made there too.
     */
    public String[] proType = {"普通商品", "组合套餐"};
    public String[] proTypeCode = {"G", "P"};
    public String[] denominate = {"普通", "计重", "计数"};
    public String[] denominateCode = {"P", "Z", "S"};
    public String[] commisway = {"不提成", "按比率", "按金额"};
    public String[] commiswayCode = {"N", "R", "M"};
    public String[] proStatus = {"正常", "停购", "停售", "淘汰"};
    public String[] proStatusCode = {"0", "1", "2", "3"};
    public List<Obj> obj_proType = new ArrayList<>();
    public List<Obj> obj_denominate = new ArrayList<>();
    public List<Obj> obj_commisway = new ArrayList<>();
    public List<Obj> obj_proStatus = new ArrayList<>();
    /**
     * ItemId is the record being edited in update mode (0 if the extra is missing). itemId is the
     * server id of the record just saved, where -1 means none has come back yet.
     */
    long ItemId, itemId = -1;
    public Context mContext;
    public GoodsManagerHttp goodsMhttp;
    /**
     * Picker results stored by goodsDetailHandler. Null means the user made no choice or
     * cancelled, which lets SavePro keep existing values in update mode or apply defaults
     * otherwise.
     */
    CheckDetail choiceCategory, choiceBrand, choiceVendor, choiceUnit;
    Obj proTypeObj, denominateObj, commiswayObj, proStatusObj;
    /**
     * item holds the record loaded from the server or the cloud. itemS is the record being sent: a
     * fresh Item in new mode and the very same object as item in every other mode, so edits made
     * for sending also change item.
     */
    Item item, itemS;
    /**
     * Time of the last edit seen by each of the three watchers. The delayed runnables compare
     * against these to act only once typing has paused for delaytime.
     */
    long cur_time, cur_time2, cur_time3;
    int isCreate;
    /**
     * Base64 image waiting to be uploaded after the next successful save; null means nothing is
     * pending. The error branches of goodsDetailHandler reset it as well, so a failed request
     * drops the pending image.
     */
    String base64Str;
    /**
     * Intent extra. Only the exact value needResult makes a successful plain save hand the item
     * back to the caller.
     */
    String needResult;
    /**
     * true means the block is collapsed and the next click opens it; each click flips the flag.
     */
    boolean ifOpenMore = true;
    boolean ifOpenMoreVip = true;
    /**
     * Supplies the AppName, PKV, SessionKey and TenantCode values sent with the code-generation
     * request.
     */
    private CloudUtil mUtil = null;

    @Override
    public void setRzEtSearchTxt(final String result) {
        // Posts to the UI thread, so a scanner callback running on any thread can fill the barcode
        // field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etItemcode.setText(result);
            }
        });
    }

    @Override
    public void setD5500EtSearchTxt(String result) {
        // Writes the field directly, so callers must already be on the UI thread.
        etItemcode.setText(result);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addgoods);
        ButterKnife.bind(this);
        mUtil = new CloudUtil(mContext);
        // Asks the server for a generated barcode that matches the current category and pricing
        // mode. The request runs off the UI thread and only the final setText is posted back.
        tvAutoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("AppName", mUtil.AppName());
                            param.put("PKV", mUtil.PKV());
                            param.put("SessionKey", mUtil.RequestSessionKey());
                            param.put("TenantCode", mUtil.RequestTenantCode());
                            // Falls back to the default category id when nothing was picked; that
                            // id is 0 if no default row was found.
                            long categoryId = DefaultCategoId;
                            if(null != choiceCategory){
                                categoryId = choiceCategory.getId();
                            }
                            param.put("categoryId",categoryId);

                            // The pricing mode is read from the label text rather than from
                            // denominateObj. A label matching none of the three names keeps the P
                            // default, so an untouched form asks for a P code.
                            String MeasureFlag = "P";
                            if ("普通".equals("" + tvPriceway.getText())) {
                                MeasureFlag = "P";
                            } else if ("计重".equals("" + tvPriceway.getText())) {
                                MeasureFlag = "Z";
                            } else if ("计数".equals("" + tvPriceway.getText())) {
                                MeasureFlag = "S";
                            }
                            param.put("MeasureFlag", MeasureFlag);

                            final JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/GetCodeSetting", param, myMessageHandler);
                            // A null reply becomes a 1001 message, which myMessageHandler shows in
                            // a dialog. getString below throws if ItemCode is missing, and the
                            // catch turns that into a 1002 message carrying the exception text.
                            if (jsonResponse == null) {
                                Message msg = new Message();
                                msg.what = 1001;
                                msg.obj = "操作失败";
                                myMessageHandler.sendMessage(msg);
                                return;
                            }
                            final String ItemCode = jsonResponse.getString("ItemCode");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    etItemcode.setText(ItemCode);
                                }
                            });
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = 1002;
                            msg.obj = e.getMessage();
                            myMessageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        mContext = this;
        // goodsDetailHandler receives every reply from this helper, keyed by the flag passed with
        // each call.
        goodsMhttp = new GoodsManagerHttp(mContext, goodsDetailHandler);
        etDescription.addTextChangedListener(mTextWatcher_Memo);
        etItemcode.addTextChangedListener(mTextWatcher_Code);
        // Shows the scan icon when the field is empty or unfocused, and the clear icon only while
        // it is focused and holds text. The debounced webthread3 applies the same rule while
        // typing.
        etItemcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String itemCode = etItemcode.getText().toString();
                if (hasFocus) {
                    if (TextUtils.isEmpty(itemCode)) {
                        ivScan.setVisibility(View.VISIBLE);
                        ivDeleteCode.setVisibility(View.GONE);
                    } else {
                        ivScan.setVisibility(View.GONE);
                        ivDeleteCode.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivScan.setVisibility(View.VISIBLE);
                    ivDeleteCode.setVisibility(View.GONE);
                }
            }
        });
        // Only the Go action starts a cloud lookup, and only for a non-empty code. Returning true
        // consumes every editor action, so other actions do nothing here.
        etItemcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String itemCode = etItemcode.getText().toString();
                    if (!TextUtils.isEmpty(itemCode)) {
                        searchFromCloud(itemCode);
                    }
                }
                return true;
            }
        });
        // isCreate picks the mode for the whole screen; needResult decides whether a created item
        // is handed back.
        isCreate = getIntent().getIntExtra("isCreate", 0);
        needResult = getIntent().getStringExtra("needResult");
        // Builds picker entries from the local category rows and records the id of the row whose
        // name equals the default category name. If several rows match, the last one wins; if none
        // matches, DefaultCategoId stays 0.
        categories = Category.listAll(Category.class);
        for (int i = 0; i < categories.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(categories.get(i).getCategoryId());
            cd_c.setCode(categories.get(i).getCode());
            cd_c.setName(categories.get(i).getName());
            if ("未分类".equals(categories.get(i).Name)) {
                DefaultCategoId = categories.get(i).CategoryId;
            }
            checkdetail_categories.add(cd_c);
        }

        // Same pattern for brands: every row becomes a picker entry, and the row with the default
        // brand name supplies DefaultBrandId.
        brands = Brand.listAll(Brand.class);
        for (int i = 0; i < brands.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(brands.get(i).BrandId);
            cd_c.setCode(brands.get(i).Code);
            cd_c.setName(brands.get(i).Name);
            if ("无品牌".equals(brands.get(i).Name)) {
                DefaultBrandId = brands.get(i).BrandId;
            }
            checkdetail_brands.add(cd_c);
        }

        // Same pattern for vendors, with the default vendor name supplying DefaultVendorId for new
        // and cloned records.
        vendors = Vendor.listAll(Vendor.class);
        for (int i = 0; i < vendors.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(vendors.get(i).VendorId);
            cd_c.setCode(vendors.get(i).Code);
            cd_c.setName(vendors.get(i).Name);
            if ("自采供应商".equals(vendors.get(i).Name)) {
                DefaultVendorId = vendors.get(i).VendorId;
            }
            checkdetail_vendors.add(cd_c);
        }
        // Zips each name with its code at the same index into the Obj lists shown by the simple
        // pickers.
        for (int i = 0; i < proType.length; i++) {
            Obj obj = new Obj();
            obj.setCode(proTypeCode[i]);
            obj.setName(proType[i]);
            obj_proType.add(obj);
        }
        for (int i = 0; i < denominate.length; i++) {
            Obj obj = new Obj();
            obj.setCode(denominateCode[i]);
            obj.setName(denominate[i]);
            obj_denominate.add(obj);
        }
        for (int i = 0; i < commisway.length; i++) {
            Obj obj = new Obj();
            obj.setCode(commiswayCode[i]);
            obj.setName(commisway[i]);
            obj_commisway.add(obj);
        }
        for (int i = 0; i < proStatus.length; i++) {
            Obj obj = new Obj();
            obj.setCode(proStatusCode[i]);
            obj.setName(proStatus[i]);
            obj_proStatus.add(obj);
        }
        // Fetches units in the background. The reply refills checkdetail_unit, so the unit picker
        // shows an empty list until it arrives.
        new Thread() {
            @Override
            public void run() {
                goodsMhttp.GetUnitList(FlagGetUnitList, "client/clientitems/GetUnitList");
            }
        }.start();
        // New mode mirrors the retail price into the VIP price as the user types. The other modes
        // do not attach this watcher, so loading prices there does not overwrite the VIP price.
        if (isCreate == this.AddNew) {
            etRetailPrice.addTextChangedListener(mTextWatcher);
        } else if (isCreate == this.AddCLONE) {
            tvTitle.setText("克隆商品");
            // Clone loads the source record the same way update does; the loader then clears the
            // barcode so the copy needs its own code.
            final long ItemId = getIntent().getLongExtra("ItemId", 0);
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.QueryGoodsDetail("client/clientitems/SelectItem", FlayInitqueryDetail, ItemId);
                }
            }.start();
        } else if (isCreate == this.AddUPDATE) {
            // Update mode hides initial stock and shows a progress bar that goodsDetailHandler
            // dismisses. The purchase price row is shown only when Constant.HasInPriceCreateGrant
            // is Y.
            lyStorkView.setVisibility(View.GONE);
            tvTitle.setText("商品详情");
            ItemId = getIntent().getLongExtra("ItemId", 0);
            ProgressBarUtil.showBar(mContext, "稍等..");
            if ("Y".equals(Constant.HasInPriceCreateGrant)) {
                lyBuyPriceView.setVisibility(View.VISIBLE);
            } else {
                lyBuyPriceView.setVisibility(View.GONE);
            }
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.QueryGoodsDetail("client/clientitems/SelectItem", FlayInitqueryDetail, ItemId);
                }
            }.start();
        } else if (isCreate == this.AddCLOUD) {
            // Cloud mode takes a serialized Item from the intent extras and fills the form from it
            // without a server call.
            item = (Item) getIntent().getExtras().getSerializable("item");
            refreshCloud();
        }
        // Each time the mnemonic field gains focus while the name is non-empty, it is overwritten
        // with the name's first letters from FirstPinyinUtil, cut to 10 characters. An empty name
        // leaves the field unchanged.
        etMemoric.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = etItemName.getText().toString().trim();
                if (hasFocus && !"".equals(name)) {
                    String memoric = FirstPinyinUtil.getAllFirstLetter(name);
                    if (memoric.length() > 10) {
                        etMemoric.setText(memoric.substring(0, 10));
                    } else {
                        etMemoric.setText(memoric);
                    }
                }

            }
        });

        //生效日期
        tvProductionDate.setText("-");
    }

    /**
     * Copies item into the form. It serves cloud mode and the create prompt after a cloud lookup.
     * Unlike the server loader, it sets no category, brand, vendor, validity or date.
     */
    private void refreshCloud() {
        ImageLoader.getInstance().displayImage(item.ImagePath, ivProPic, defaultDisplayImageOptions);
        etItemcode.setText(item.ItemCode);
        etItemName.setText(item.ItemName);
        etSpecifi.setText(item.Specification);
        tvUnit.setText(item.UnitName);
        // Initial stock is reset to 0 on item itself and then shown as 0, so a cloud record never
        // carries over a stock figure.
        item.initialstock = 0;
        etStork.setText(item.initialstock + "");
        etBuyPrice.setText(item.PurcPrice + "");
        etRetailPrice.setText(item.SalePrice + "");
        etMinPrice.setText(item.MinPrice + "");
        etVipPrice.setText(item.VipPrice + "");
        etVipPrice2.setText(item.VipPrice2 + "");
        etVipPrice3.setText(item.VipPrice3 + "");
        etVipPrice4.setText(item.VipPrice4 + "");
        etVipPrice5.setText(item.VipPrice5 + "");
        etMemoric.setText(item.Mnemonic);
        etGuige.setText(item.PackFactor + "");

        // Codes map back to picker names with the same pairs as the arrays. An unknown or null
        // code leaves the label as it was.
        if ("G".equals(item.ItemType)) {
            tvProType.setText("普通商品");
        } else if ("P".equals(item.ItemType)) {
            tvProType.setText("组合套餐");
        }
        if ("P".equals(item.MeasureFlag)) {
            tvPriceway.setText("普通");
        } else if ("Z".equals(item.MeasureFlag)) {
            tvPriceway.setText("计重");
        } else if ("S".equals(item.MeasureFlag)) {
            tvPriceway.setText("计数");
        }
        if ("N".equals(item.DeductType)) {
            tvCommisway.setText("不提成");
        } else if ("R".equals(item.DeductType)) {
            tvCommisway.setText("按比率");
        } else if ("M".equals(item.DeductType)) {
            tvCommisway.setText("按金额");
        }
        if ("0".equals(item.Status)) {
            tvProstatus.setText("正常");
        } else if ("1".equals(item.Status)) {
            tvProstatus.setText("停购");
        } else if ("2".equals(item.Status)) {
            tvProstatus.setText("停售");
        } else if ("3".equals(item.Status)) {
            tvProstatus.setText("淘汰");
        }
        etDescription.setText(item.Description);
    }

    /**
     * Looks up a barcode on a worker thread. ItemType 0 means the merchant backend already has it,
     * and only a toast follows. ItemType 1 means the cloud returned CreatedItem, which is parsed
     * into item before the create prompt. Any other type shows a not-found toast and the same
     * prompt, with item left as the blank Item set here.
     */
    public void searchFromCloud(final String searchStr) {
        // Reset first, so the prompt's sure branch does not reuse data from a previous lookup when
        // nothing is found.
        item = new Item();
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
        new Thread() {

            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,
                            "client/clientitems/CloudItemQuery", param, myMessageHandler);
                    // getString throws if ItemType is missing. The catch turns that into a 1001
                    // message with a query-error text, which myMessageHandler shows.
                    if (jsonResponse != null) {
                        if (jsonResponse.getString("ItemType")
                                .equalsIgnoreCase("0")) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(mContext,
                                            "商户后台已有商品,无需创建", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else if (jsonResponse.getString("ItemType")
                                .equalsIgnoreCase("1")) {
                            Gson gson = new Gson();
                            JSONObject obj = new JSONObject(jsonResponse
                                    .get("CreatedItem").toString());
                            // Gson fills the Item fields whose JSON names match. The record id is
                            // then taken from Id separately; a missing Id only prints the
                            // exception and leaves ItemId as Gson set it.
                            item = gson.fromJson(obj.toString(), Item.class);
                            try {
                                item.ItemId = obj.getLong("Id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // OriginalPrice starts equal to the cloud sale price.
                            item.OriginalPrice = item.SalePrice;
                            // 是否立即建档
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG2;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);
                        } else {
                            // Not found in either place: the toast is posted to the UI thread,
                            // while the prompt goes through myMessageHandler with the searched
                            // code as msg.obj.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(mContext,
                                            "商户后台和云端未找到商品！", Toast.LENGTH_LONG).show();
                                }
                            });
                            // 是否立即建档
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG3;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myMessageHandler.sendMessage(myMessageHandler
                            .obtainMessage(1001, "查询错误"));
                }

            }
        }.start();
    }

    /**
     * Asks whether to create a record for the code. Confirming keeps whatever item holds, sets its
     * code and fills the form through refreshCloud; declining clears the barcode field, which
     * resets the icons through the code watcher.
     */
    public void showIfAdd(final String searchStr) {
        MessageDialog dialog = new MessageDialog(mContext, "货号为" + searchStr + "的商品不存在，是否立即建档？", "建档", "不建档", 0);
        dialog.show();
        dialog.listenner = new MessageDialog.DialogLiatenner() {

            @Override
            public void sure() {
                if (item == null) {
                    item = new Item();
                }
                item.ItemCode = searchStr;
                refreshCloud();
            }

            @Override
            public void cancel() {
                etItemcode.setText("");
            }
        };

    }

    /**
     * Handles cloud lookup outcomes and failures on the main thread. Both 12 and 13 close the
     * progress bar and open the create prompt with msg.obj as the code; 1001 and 1002 show msg.obj
     * in a dialog, so those senders must always set obj.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case ADD_ITEM_ACTION_MSG2:
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + msg.obj);
                    break;
                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + msg.obj);
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    MessageDialog dDialog = new MessageDialog(mContext, msg.obj.toString());
                    dDialog.show();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Debounces barcode edits. Each change records its time and reposts webthread3, so only the
     * last change in a burst updates the icons. For example, edits at 0 ms and 150 ms cancel the
     * first post, and the check runs at 350 ms, where 350 minus 150 is at least 200.
     */
    TextWatcher mTextWatcher_Code = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            cur_time3 = System.currentTimeMillis();
            if (handler3 != null) {
                handler3.removeCallbacks(webthread3);
                handler3.postDelayed(webthread3, delaytime);
            }
        }
    };
    private Handler handler3 = new Handler();
    /**
     * Posted to handler3, so run executes on the main thread and this Thread is used only as a
     * Runnable. It uses the trimmed text, so a code of spaces alone counts as empty.
     */
    private Thread webthread3 = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            if (time - cur_time3 >= delaytime) {
                String CodeStr = "" + etItemcode.getText();
                CodeStr = CodeStr.trim();
                if ("".equals(CodeStr)) {
                    ivScan.setVisibility(View.VISIBLE);
                    ivDeleteCode.setVisibility(View.GONE);
                } else {
                    ivScan.setVisibility(View.GONE);
                    ivDeleteCode.setVisibility(View.VISIBLE);
                }
            }
        }
    });
    /**
     * Debounces description edits with the same timing scheme as the code watcher, through
     * handler2 and webthread2.
     */
    TextWatcher mTextWatcher_Memo = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            cur_time2 = System.currentTimeMillis();
            if (handler2 != null) {
                handler2.removeCallbacks(webthread2);
                handler2.postDelayed(webthread2, delaytime);
            }
        }
    };
    private Handler handler2 = new Handler();
    /**
     * Shows the length as n/30 and cuts the text to 30 characters. The setText on a longer text
     * fires the watcher again, so for 33 characters the counter first shows 33/30 and, after
     * another 200 ms, 30/30.
     */
    private Thread webthread2 = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            if (time - cur_time2 >= delaytime) {
                String s = "" + etDescription.getText();
                tvMemoSize.setText(s.length() + "/30");
                if (s.length() > 30) {
                    etDescription.setText(s.substring(0, 30));
                }
            }
        }
    });
    /**
     * Attached only in new mode. After a 200 ms pause in retail-price edits, the VIP price field
     * is set to the retail text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(Tag, "afterTextChanged " + s.toString());
            cur_time = System.currentTimeMillis();
            if (handler != null) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Debounce delay in milliseconds, shared by all three watchers and their runnables.
     */
    int delaytime = 200;

    private Handler handler = new Handler();

    /**
     * Runs on the main thread through handler. The time check guards against a post that fires
     * before the delay has passed since the latest edit.
     */
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i(Tag, (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            if (time - cur_time >= delaytime) {
                etVipPrice.setText(etRetailPrice.getText());
            }
        }
    });

    /**
     * Main-thread sink for GoodsManagerHttp replies and picker selections. Code 1000 carries a
     * result in msg.obj and its source flag in msg.arg1. Codes 1001, 1002 and 1007 close the
     * progress bar, show an alert titled by the failure kind, and clear any pending image.
     */
    @SuppressLint("HandlerLeak")
    private final Handler goodsDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1000://请求成功
                {
                    // The progress bar is dismissed for every 1000 message, picker selections
                    // included.
                    ProgressBarUtil.dismissBar(mContext);
                    Log.i(Tag, "msg.obj_OK=" + msg.obj);
                    JSONObject jsobj;
                    switch (msg.arg1) {
                        // Pickers only store their choice here; the dialog's sure callback then
                        // copies the name to the label.
                        case FlagChoiceCategory://选择类别
                            choiceCategory = (CheckDetail) msg.obj;
                            break;
                        case FlagChoiceBrand://选择品牌
                            choiceBrand = (CheckDetail) msg.obj;
                            break;
                        case FlagChoiceVendor://选择供应商
                            choiceVendor = (CheckDetail) msg.obj;
                            break;
                        case FlagChoiceUnit:
                            choiceUnit = (CheckDetail) msg.obj;
                            break;
                        case FlagChoiceProType://商品类别
                            proTypeObj = (Obj) msg.obj;
                            break;
                        case FlagChoiceDenominate://计价方式
                            denominateObj = (Obj) msg.obj;
                            break;
                        case FlagChoiceCommisway://提成方式
                            commiswayObj = (Obj) msg.obj;
                            break;
                        case FlagChoiceProStatus://商品状态
                            proStatusObj = (Obj) msg.obj;
                            break;
                        case FlagGetUnitList://获取单位列表
                            try {
                                // Replaces the whole unit list. A reply without Units makes
                                // unitsJsA null, and the loop throws after the clear, so the list
                                // ends up empty and the exception is only printed.
                                jsobj = new JSONObject(msg.obj.toString());
                                JSONArray unitsJsA = jsobj.optJSONArray("Units");
                                checkdetail_unit.clear();
                                for (int i = 0; i < unitsJsA.length(); i++) {
                                    CheckDetail obj = new CheckDetail();
                                    obj.setId(unitsJsA.getJSONObject(i).optLong("Id"));
                                    obj.setName(unitsJsA.getJSONObject(i).optString("Name"));
                                    obj.setCode(unitsJsA.getJSONObject(i).optString("Code"));
                                    checkdetail_unit.add(obj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case FlayInitqueryDetail://初始化查询详细信息
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                // Code 0 means success; any other code shows the server's Message
                                // in a toast and leaves the form as it was.
                                if (jsobj.optInt("Code") == 0) {
                                    JSONObject itemjs = jsobj.optJSONObject("Item");
                                    item = new Item();
                                    item.ItemId = itemjs.optLong("Id");
                                    item.IsDiscount = itemjs.optString("IsDiscount");
                                    item.CategoryId = itemjs.optLong("CategoryId");

                                    item.ImagePath = itemjs.optString("ImagePath");
                                    ImageLoader.getInstance().displayImage(item.ImagePath, ivProPic, defaultDisplayImageOptions);
                                    item.ItemCode = itemjs.optString("ItemCode");
                                    etItemcode.setText(item.ItemCode);//条码
                                    // When the loaded code equals this literal, both save buttons
                                    // are hidden, so the record can only be viewed here.
                                    if ("99999999".equals(item.ItemCode)) {
                                        tvSave.setVisibility(View.GONE);
                                        tvSaveAdd.setVisibility(View.GONE);
                                    }
                                    // The clone keeps all other loaded fields but starts with an
                                    // empty barcode, which Save then insists on.
                                    if (isCreate == AddCLONE) {
                                        etItemcode.setText("");
                                    }
                                    item.ItemName = itemjs.optString("ItemName");
                                    etItemName.setText(item.ItemName);//品名
                                    item.Specification = itemjs.optString("Specification");
                                    etSpecifi.setText(item.Specification);//规格
                                    item.UnitId = itemjs.optLong("UnitId");
                                    item.UnitName = itemjs.optString("UnitName");
                                    tvUnit.setText(item.UnitName);//单位
                                    item.initialstock = itemjs.optDouble("InitialStock");
                                    // optDouble yields NaN for a missing or non-numeric
                                    // InitialStock, and NaN prints as the text NaN, so the field
                                    // shows 0 instead.
                                    if ("NaN".equals(item.initialstock + "")) {
                                        etStork.setText("0");
                                    } else
                                        etStork.setText(item.initialstock + "");//初始库存
                                    item.PurcPrice = itemjs.optDouble("PurcPrice");
                                    etBuyPrice.setText(item.PurcPrice + "");//进货价
                                    item.SalePrice = itemjs.optDouble("SalePrice");
                                    etRetailPrice.setText(item.SalePrice + "");//零售价
                                    item.MinPrice = itemjs.optDouble("MinPrice");
                                    etMinPrice.setText(item.MinPrice + "");//最低售价
                                    item.VipPrice = itemjs.optDouble("VipPrice");
                                    // Posted on this handler, so it runs on the main thread 800 ms
                                    // later. run reads item at that time, not at the time of
                                    // posting.
                                    postDelayed(new Thread() {
                                        @Override
                                        public void run() {
                                            etVipPrice.setText(item.VipPrice + "");//会员价
                                        }
                                    }, 800);
                                    item.VipPrice2 = itemjs.optDouble("VipPrice2");
                                    etVipPrice2.setText(item.VipPrice2 + "");//会员价2
                                    item.VipPrice3 = itemjs.optDouble("VipPrice3");
                                    etVipPrice3.setText(item.VipPrice3 + "");//会员价3
                                    item.VipPrice4 = itemjs.optDouble("VipPrice4");
                                    etVipPrice4.setText(item.VipPrice4 + "");//会员价4
                                    item.VipPrice5 = itemjs.optDouble("VipPrice5");
                                    etVipPrice5.setText(item.VipPrice5 + "");//会员价5
                                    item.Mnemonic = itemjs.optString("Mnemonic");
                                    etMemoric.setText(item.Mnemonic);//助记符
                                    item.PackFactor = itemjs.optDouble("PackFactor");
                                    etGuige.setText(item.PackFactor + "");//独立包装规格
                                    item.ItemType = itemjs.optString("ItemType");//商品类别
                                    if ("G".equals(item.ItemType)) {
                                        tvProType.setText("普通商品");
                                    } else if ("P".equals(item.ItemType)) {
                                        tvProType.setText("组合套餐");
                                    }
                                    item.MeasureFlag = itemjs.optString("MeasureFlag");//计价方式
                                    if ("P".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("普通");
                                    } else if ("Z".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("计重");
                                    } else if ("S".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("计数");
                                    }
                                    item.DeductType = itemjs.optString("DeductType");//提成方式
                                    if ("N".equals(item.DeductType)) {
                                        tvCommisway.setText("不提成");
                                    } else if ("R".equals(item.DeductType)) {
                                        tvCommisway.setText("按比率");
                                    } else if ("M".equals(item.DeductType)) {
                                        tvCommisway.setText("按金额");
                                    }
                                    item.Status = itemjs.optString("Status");//商品状态
                                    item.IsStock = itemjs.optString("IsStock");
                                    if ("0".equals(item.Status)) {
                                        tvProstatus.setText("正常");
                                    } else if ("1".equals(item.Status)) {
                                        tvProstatus.setText("停购");
                                    } else if ("2".equals(item.Status)) {
                                        tvProstatus.setText("停售");
                                    } else if ("3".equals(item.Status)) {
                                        tvProstatus.setText("淘汰");
                                    }
                                    // getString throws when Description is missing, unlike the opt
                                    // calls above. The catch below then skips validity, date,
                                    // category, brand and vendor.
                                    item.Description = itemjs.getString("Description");//描述
                                    etDescription.setText(item.Description);
                                    //生效时间
                                    int valid = itemjs.optInt("ValidityDays");
                                    item.ValidityDays = valid;
                                    etValidityDay.setText(String.valueOf(item.ValidityDays));
                                    // Only the part before T is kept, so a timestamp becomes its
                                    // date part. A JSON null comes back as the text null, which
                                    // the check below ignores; a missing key throws, as with
                                    // Description.
                                    item.ProductionDate = itemjs.getString("ProductionDate").split("T")[0];
                                    if (!"null".equals(item.ProductionDate) && !TextUtils.isEmpty(item.ProductionDate)) {
                                        tvProductionDate.setText(item.ProductionDate);
                                    }

                                    // Category, Brand and Vendor objects are built only to show
                                    // their names. Their ids also go into item, so SavePro keeps
                                    // them in update mode when nothing new is picked.
                                    JSONObject js_category = jsobj.optJSONObject("Category");
                                    if (js_category != null) {
                                        Category category = new Category();
                                        category.setCategoryId(js_category.optLong("Id"));
                                        item.CategoryId = js_category.optLong("Id");
                                        category.setCode(js_category.optString("Code"));
                                        category.setName(js_category.optString("Name"));
                                        category.setParentId(js_category.optLong("ParentId"));
                                        tvCategory.setText(js_category.optString("Name"));
                                    }

                                    JSONObject js_brand = jsobj.optJSONObject("Brand");
                                    if (js_brand != null) {
                                        Brand brand = new Brand();
                                        brand.BrandId = js_brand.optLong("Id");
                                        item.BrandId = js_brand.optLong("Id");
                                        brand.Code = js_brand.optString("Code");
                                        brand.Name = js_brand.optString("Name");
                                        tvBrand.setText(brand.Name);
                                    }

                                    JSONObject js_vendor = jsobj.optJSONObject("Vendor");
                                    if (js_vendor != null) {
                                        Vendor vendor = new Vendor();
                                        vendor.VendorId = js_vendor.optLong("Id");
                                        item.VendorId = js_vendor.optLong("Id");
                                        vendor.Code = js_vendor.optString("Code");
                                        vendor.Name = js_vendor.optString("Name");
                                        vendor.Mnemonic = js_vendor.optString("Mnemonic");
                                        vendor.Type = js_vendor.optString("Type");
                                        vendor.Status = js_vendor.optString("Status");
                                        vendor.Contacts = js_vendor.optString("Contacts");
                                        vendor.Phone = js_vendor.optString("Phone");
                                        vendor.Address = js_vendor.optString("Address");
                                        vendor.Memo = js_vendor.optString("Memo");
                                        tvVendor.setText(vendor.Name);
                                    }
                                } else {
                                    Toast.makeText(mContext, "网络返回失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case FlagSaveCreateItem:
                            try {
                                // Save and add: after storing the result it opens a fresh new-mode
                                // screen and closes this one at once, even when CreateAndSavePic
                                // has just started an image upload.
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    CreateAndSavePic(jsobj);
                                    Intent it = new Intent(mContext, AddGoodsActivity.class);
                                    it.putExtra("isCreate", AddNew);
                                    startActivity(it);
                                    finish();
                                } else {
                                    Toast.makeText(mContext, "网络返回失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case FlagCreateItem:
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    CreateAndSavePic(jsobj);
                                    // The item goes back to the caller only when a record was
                                    // saved with a known id and the caller passed needResult.
                                    if (itemS != null && itemId != -1) {
                                        if (needResult != null && "needResult".equals(needResult)) {
                                            Intent itent = new Intent();
                                            Bundle b = new Bundle();
                                            b.putSerializable("item", itemS);
                                            itent.putExtras(b);
                                            setResult(CREATE_ITEM_RZ, itent);

                                        }
                                    }
                                    // With an image pending, the screen stays open until the
                                    // upload reply closes it.
                                    if (base64Str == null) finish();
                                } else {
                                    Toast.makeText(mContext, "网络返回失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case FLAG_UPLOADIMG:
                            // Cleared first, so the pending image is gone whether the upload
                            // succeeded or failed. Only success closes the screen; a failure shows
                            // the server message and leaves the form open.
                            base64Str = null;
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    Toast.makeText(mContext, "图片保存成功！", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(mContext, "图片保存失败" + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 1001:
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002://网络访问异常
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007://网络访问超时
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };
    /**
     * contentUri is the camera's target, set by the permission callback or by handler_ulimg.
     * newFile is the crop output, used once the crop returns.
     */
    Uri contentUri;
    File newFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddScanRequest && resultCode == ScanstorkActivity.RESULT_CODE) {
            String code = data.getStringExtra("code");
            etItemcode.setText(code);
            searchFromCloud(code);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {//from camera
            newFile = CallSysAppUtils.startPhotoZoom(mContext, contentUri);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {//from pic 裁减后
            Uri2base64Code(newFile.toString());
            ivProPic.setImageURI(Uri.fromFile(newFile));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 0 expects exactly one permission. Only when it is granted does the camera open,
        // and its target Uri is kept in contentUri for the crop step.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                contentUri = CallSysAppUtils.OpenSysCamera(mContext);
            } else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The upload dialog passes the camera's target Uri here as PicUri. The crop step reads it
     * from contentUri.
     */
    Handler handler_ulimg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UploadImgDialog.PicUri:
                    // 额外处理   Uri
                    contentUri = (Uri) msg.obj;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs after a successful save reply. It takes the server id from CreatedItem, stores the
     * saved record locally, and starts the image upload when both an id and a pending image exist.
     * In update mode itemId is set to ItemId, so the upload targets the edited record.
     */
    private void CreateAndSavePic(JSONObject jsobj) {
        JSONObject createItem = jsobj.optJSONObject("CreatedItem");
        if (createItem != null) {
            // Long.parseLong throws NumberFormatException if Id is empty; the caller's catch then
            // skips the rest of the success path, including the screen change.
            itemId = Long.parseLong(createItem.optString("Id"));
        }
        if (isCreate == AddNew || isCreate == AddCLONE || isCreate == AddCLOUD) {
            if (createItem != null) {
                // The server's mnemonic replaces the field, so the form shows what was actually
                // stored.
                String Mnemonic = createItem.optString("Mnemonic");
                etMemoric.setText(Mnemonic);
            }
            Toast.makeText(mContext, "商品新建成功！", Toast.LENGTH_LONG).show();

            // itemS is saved locally only when a server id came back, and it is saved carrying
            // that id.
            if (itemId != -1) {
                itemS.ItemId = itemId;
                itemS.save();
            }
        } else if (isCreate == AddUPDATE) {
            itemId = ItemId;
            // Looks up the local copy by id. With none, it stores itemS; otherwise only the status
            // of the local copy is updated and its other fields stay as they were.
            List<Item> itemList = Item.find(Item.class,
                    "Item_id=?", "" + itemId);
            if (itemList.size() == 0) {
                itemS.save();
            } else {
                Item item = itemList.get(0);
                item.Status = itemS.Status;
                item.save();
            }
            Toast.makeText(mContext, "商品修改成功！", Toast.LENGTH_LONG).show();
        }

        // The upload reads base64Str on the worker thread, and its reply arrives at
        // goodsDetailHandler as FLAG_UPLOADIMG.
        if (itemId != -1 && base64Str != null) {
            ProgressBarUtil.showBar(mContext, "图片上传中...");
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.UploadImage(FLAG_UPLOADIMG, base64Str, itemId);
                }
            }.start();
        }
    }

    /**
     * The placeholder drawable shows while loading, on failure, and for an empty path. Images are
     * cached in memory and on disk.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.propic)
            .showImageOnLoading(R.drawable.propic).showImageOnFail(R.drawable.propic)
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    /**
     * Opens a single-pick gallery with request code 1. The first picked path is shown and encoded
     * into base64Str, so the next successful save uploads it. An empty result or a failure changes
     * nothing.
     */
    public void OpenGalleryFinal() {
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                List<String> imgsPath = new ArrayList<>();
                if (resultList.size() > 0) {
                    imgsPath.clear();
                    for (PhotoInfo p : resultList) {
                        imgsPath.add(p.getPhotoPath());
                    }
                    String urlStr = imgsPath.get(0);
                    ivProPic.setImageURI(Uri.fromFile(new File(urlStr)));
                    Uri2base64Code(urlStr);
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * Decodes the file once to measure it. It computes num as the size in KB divided by 200 and
     * passes num, with the decoded bitmap, to UploadImage.Bitmap2StrByBase64. For a 1000 KB bitmap
     * num is 5; at 200 KB or less num stays 1. inSampleSize is set to 1, so the second decode is
     * also full size.
     */
    private void Uri2base64Code(String urlStr) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap1 = BitmapFactory.decodeFile(urlStr);
        int sizeM = bitmap1.getByteCount() / 1024;
        int num = 1;
        if (sizeM > 200) {
            num = sizeM / 200;
            options.inSampleSize = 1;
        }

        Bitmap bm = BitmapFactory.decodeFile(urlStr, options);
        // Dividing by 1024 twice reports whole megabytes, so anything under 1 MB logs as 0.
        Log.i("wechat", "压缩后图片的大小" + bm.getByteCount() / 1024 / 1024
                + "M宽度为" + bm.getWidth() + "高度为" + bm.getHeight());

        base64Str = UploadImage.Bitmap2StrByBase64(bm, num);
    }

    /**
     * Routes every bound click. The two save buttons differ only in the flag, which decides
     * whether the screen closes or restarts in new mode after saving.
     */
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.iv_proPic, R.id.iv_scan, R.id.iv_delete_code,
            R.id.ly_category_view, R.id.ly_unit_view, R.id.ly_brand_view, R.id.ly_vendor_view,
            R.id.ly_morevipPrice, R.id.ly_more,
            R.id.ly_proType_view, R.id.ly_priceway_view, R.id.ly_commisway_view, R.id.ly_prostatus_view,
            R.id.ly_production_date_view, R.id.tv_save_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_save://save
                Save(FlagCreateItem);
                break;
            case R.id.iv_proPic:
                // Created once and shown again only when not already visible, so repeated taps
                // never stack dialogs.
                if (uploadImgDialog == null) {
                    uploadImgDialog = new UploadImgDialog(mContext, R.style.dialog, handler_ulimg);
                }
                if (!uploadImgDialog.isShowing()) {
                    uploadImgDialog.show();
                }
                break;
            case R.id.iv_scan:
                Intent intent = new Intent(this, ScanstorkActivity.class);
                startActivityForResult(intent, AddScanRequest);
                break;
            case R.id.iv_delete_code:
                etItemcode.setText("");
                break;
            case R.id.ly_category_view:
                // Picker dialogs get a flag and goodsDetailHandler, and a selection is stored
                // through the handler's 1000 branch. sure copies the chosen name to the label;
                // cancel drops the choice so that SavePro falls back.
                ChoiceSingleDialog cdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_categories,
                        FlagChoiceCategory, goodsDetailHandler);
                cdialog.listenner = new ChoiceSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (choiceCategory != null) {
                            tvCategory.setText(choiceCategory.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choiceCategory = null;
                    }
                };
                cdialog.show();
                break;
            case R.id.ly_unit_view:
                // The unit picker lists whatever checkdetail_unit holds at this moment, which is
                // empty before the unit reply arrives.
                ChoiceSingleDialog unitdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_unit,
                        FlagChoiceUnit, goodsDetailHandler);
                unitdialog.listenner = new ChoiceSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (choiceUnit != null) {
                            tvUnit.setText(choiceUnit.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choiceUnit = null;
                    }
                };
                unitdialog.show();
                break;
            case R.id.ly_brand_view:
                ChoiceSingleDialog bdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_brands,
                        FlagChoiceBrand, goodsDetailHandler);
                bdialog.listenner = new ChoiceSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (choiceBrand != null) {
                            tvBrand.setText(choiceBrand.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choiceBrand = null;
                    }
                };
                bdialog.show();
                break;
            case R.id.ly_vendor_view:
                ChoiceSingleDialog vdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_vendors,
                        FlagChoiceVendor, goodsDetailHandler);
                vdialog.listenner = new ChoiceSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (choiceVendor != null) {
                            tvVendor.setText(choiceVendor.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choiceVendor = null;
                    }
                };
                vdialog.show();
                break;
            case R.id.ly_morevipPrice:
                //多会员价格
                String isAllowMultiVipPrice = SysParm.getSystem("IsAllowMultiVipPrice", "");
                if (!"Y".equals(isAllowMultiVipPrice)) {
                    tvMVipText.setTextColor(getResources().getColor(R.color.gray));
                    lyVipMore.setVisibility(View.GONE);
                    ivMvipArrow.setImageResource(R.drawable.arrawright);
                } else {
                    tvMVipText.setTextColor(getResources().getColor(R.color.black_color));
                    if (ifOpenMoreVip) {
                        ifOpenMoreVip = false;
                        lyVipMore.setVisibility(View.VISIBLE);
                        ivMvipArrow.setImageResource(R.drawable.arrawdown);
                    } else {
                        ifOpenMoreVip = true;
                        lyVipMore.setVisibility(View.GONE);
                        ivMvipArrow.setImageResource(R.drawable.arrawright);
                    }
                }
                break;
            case R.id.ly_more:
                // Plain toggle for the extra-fields block, driven by ifOpenMore.
                if (ifOpenMore) {
                    ifOpenMore = false;
                    lyMoreblock.setVisibility(View.VISIBLE);
                    ivMoreArrow.setImageResource(R.drawable.arrawdown);
                } else {
                    ifOpenMore = true;
                    lyMoreblock.setVisibility(View.GONE);
                    ivMoreArrow.setImageResource(R.drawable.arrawright);
                }
                break;
            case R.id.ly_proType_view:
                ChoiceSimpleSingleDialog proType_dialog = new ChoiceSimpleSingleDialog(
                        mContext, R.style.dialog, obj_proType, FlagChoiceProType, goodsDetailHandler);
                proType_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (proTypeObj != null) {
                            tvProType.setText(proTypeObj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        proTypeObj = null;
                    }
                };
                proType_dialog.show();
                break;
            case R.id.ly_priceway_view:
                ChoiceSimpleSingleDialog priceway_dialog = new ChoiceSimpleSingleDialog(
                        mContext, R.style.dialog, obj_denominate, FlagChoiceDenominate, goodsDetailHandler);
                priceway_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (denominateObj != null) {
                            tvPriceway.setText(denominateObj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        denominateObj = null;
                    }
                };
                priceway_dialog.show();
                break;
            case R.id.ly_commisway_view:
                ChoiceSimpleSingleDialog commisway_dialog = new ChoiceSimpleSingleDialog(
                        mContext, R.style.dialog, obj_commisway, FlagChoiceCommisway, goodsDetailHandler);
                commisway_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (commiswayObj != null) {
                            tvCommisway.setText(commiswayObj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        commiswayObj = null;
                    }
                };
                commisway_dialog.show();
                break;
            case R.id.ly_prostatus_view:
                ChoiceSimpleSingleDialog prostatus_dialog = new ChoiceSimpleSingleDialog(
                        mContext, R.style.dialog, obj_proStatus, FlagChoiceProStatus, goodsDetailHandler);
                prostatus_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (proStatusObj != null) {
                            tvProstatus.setText(proStatusObj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        proStatusObj = null;
                    }
                };
                prostatus_dialog.show();
                break;
            case R.id.ly_production_date_view:
                // The dialog gets the root view's height and width and the current label text,
                // which may be the dash placeholder.
                DatePickerDialog diolog = new DatePickerDialog(mContext, llRootView.getHeight(),
                        llRootView.getWidth(), tvProductionDate.getText().toString());
                diolog.listenner = new DatePickerDialog.onTimeChooseListenner() {

                    @Override
                    public void choose(String completedDay) {
                        tvProductionDate.setText(completedDay);
                    }
                };
                diolog.show();
                break;
            case R.id.tv_save_add://save&add
                Save(FlagSaveCreateItem);
                break;
        }
    }

    /**
     * Validates on the UI thread before SavePro. The barcode, name and category label must be
     * non-empty, the name must be under 64 characters, and retail may not be below the minimum
     * price. For example, retail 10 with minimum 12 stops here, while an empty retail or minimum
     * counts as 0.
     */
    private void Save(final int flag) {
        if ("".equals("" + etItemcode.getText())) {
            Toast.makeText(mContext, "条码不能输入为空！", Toast.LENGTH_LONG).show();
        } else {
            String NameStr = "" + etItemName.getText();
            if ("".equals(NameStr)) {
                Toast.makeText(mContext, "品名不能输入为空！", Toast.LENGTH_LONG).show();
            } else if (NameStr.length() >= 64) {
                Toast.makeText(mContext, "取名超过64个文字的长度！", Toast.LENGTH_LONG).show();
            } else if ("".equals("" + tvCategory.getText())) {
                Toast.makeText(mContext, "类别不能选择为空！", Toast.LENGTH_LONG).show();
            } else {
                String buyPriceStr = "" + etBuyPrice.getText();
                String retailPriceStr = "" + etRetailPrice.getText();
                String minPriceStr = "" + etMinPrice.getText();
                double retailDouble = "".equals(retailPriceStr.trim()) ? 0d : Double.parseDouble(retailPriceStr.trim());//零售价
                double minPriceDouble = "".equals(minPriceStr.trim()) ? 0d : Double.parseDouble(minPriceStr.trim());//最低售价
                if (retailDouble < minPriceDouble) {
                    Toast.makeText(mContext, "零售价不允许小于最低售价!", Toast.LENGTH_LONG).show();
                } else if ("".equals(buyPriceStr.trim()) || "".equals(retailPriceStr.trim())) {//进货价或零售价有一个为空都直接跳过此次检查
                    SavePro(flag);
                } else {//进货价 和 零售价都不为空检查
                    double priceBuyNum = Double.parseDouble(buyPriceStr);
                    double priceRetailNum = Double.parseDouble(retailPriceStr);
                    // Purchase above retail is refused in new mode but only needs confirmation in
                    // other modes. For purchase 12 and retail 10, a new item gets a toast while an
                    // update shows the save-or-cancel dialog.
                    if (priceBuyNum > priceRetailNum) {
                        if (isCreate == AddNew) {
                            Toast.makeText(mContext, "进货价不能大于零售价！", Toast.LENGTH_LONG).show();
                        } else {
                            MessageDialog dialog = new MessageDialog(mContext, "零售价小于进货价,是否继续保存？", "保存", "取消", 0);
                            dialog.show();
                            dialog.listenner = new MessageDialog.DialogLiatenner() {

                                @Override
                                public void sure() {
                                    SavePro(flag);
                                }

                                @Override
                                public void cancel() {
                                }
                            };
                        }
                    } else {
                        SavePro(flag);
                    }
                }
            }
        }
    }


    /**
     * Builds itemS from the form on a worker thread and sends it as a create or an update. Empty
     * fields keep the value already in itemS, which in every mode but new is the loaded record.
     * Unpicked choices get defaults, except in update mode, which keeps the loaded values.
     */
    private void SavePro(final int flag) {
        new Thread() {
            public void run() {//保存商品
                itemS = new Item();
                if (isCreate != AddNew) {
                    itemS = item;
                }
                // An IsDiscount that is exactly empty becomes Y.
                if ("".equals(itemS.IsDiscount)) {
                    itemS.IsDiscount = "Y";
                }
                //操作  加载item数据
                itemS.ItemCode = "" + etItemcode.getText();
                itemS.ItemName = "" + etItemName.getText();
                // Category and brand fall back to the defaults found in onCreate unless this is an
                // update, which keeps the loaded ids.
                if (choiceCategory != null) {
                    itemS.CategoryId = choiceCategory.getId();
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.CategoryId = DefaultCategoId;
                    }
                }
                itemS.Specification = "" + etSpecifi.getText();//规格
                if (choiceUnit != null) {
                    itemS.UnitId = choiceUnit.getId();
                    itemS.UnitName = choiceUnit.getName();
                }
                if (choiceBrand != null) {
                    itemS.BrandId = choiceBrand.getId();
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.BrandId = DefaultBrandId;
                    }
                }
                if (!"".equals("" + etStork.getText())) {
                    itemS.initialstock = Double.parseDouble("" + etStork.getText());
                }
                if (!"".equals("" + etBuyPrice.getText())) {
                    itemS.PurcPrice = Double.parseDouble("" + etBuyPrice.getText());
                }
                // Retail sets both SalePrice and OriginalPrice, so the two match after any save
                // with a retail value.
                if (!"".equals("" + etRetailPrice.getText())) {
                    itemS.SalePrice = Double.parseDouble("" + etRetailPrice.getText());
                    itemS.OriginalPrice = Double.parseDouble("" + etRetailPrice.getText());
                }
                if (!"".equals("" + etMinPrice.getText())) {
                    itemS.MinPrice = Double.parseDouble("" + etMinPrice.getText());
                }
                // An empty or zero VIP price falls back to the retail price. For VIP blank and
                // retail 9.5, VipPrice becomes 9.5; with retail blank too, it keeps its previous
                // value.
                if ("".equals("" + etVipPrice.getText()) || Double.parseDouble("" + etVipPrice.getText()) == 0) {
                    if (!"".equals("" + etRetailPrice.getText())) {
                        itemS.VipPrice = Double.parseDouble("" + etRetailPrice.getText());
                    }
                } else {
                    itemS.VipPrice = Double.parseDouble("" + etVipPrice.getText());
                }
                if (!"".equals("" + etVipPrice2.getText())) {
                    itemS.VipPrice2 = Double.parseDouble("" + etVipPrice2.getText());
                }
                if (!"".equals("" + etVipPrice3.getText())) {
                    itemS.VipPrice3 = Double.parseDouble("" + etVipPrice3.getText());
                }
                if (!"".equals(("" + etVipPrice4.getText()))) {
                    itemS.VipPrice4 = Double.parseDouble("" + etVipPrice4.getText());
                }
                if (!"".equals("" + etVipPrice5.getText())) {
                    itemS.VipPrice5 = Double.parseDouble("" + etVipPrice5.getText());
                }

                if (!"".equals("" + etDescription.getText())) {
                    itemS.Description = "" + etDescription.getText();
                }

                //助记符
                if (!"".equals("" + etMemoric.getText()) & !("null".equals("" + etMemoric.getText()))) {
                    String memoric = etMemoric.getText().toString();
                    if (memoric.length() > 10) {
                        itemS.Mnemonic = memoric.substring(0, 10);
                    } else {
                        itemS.Mnemonic = memoric;
                    }

                } else {
                    String memoric = FirstPinyinUtil.getAllFirstLetter("" + etItemName.getText());
                    final String mnemonicStr = memoric.length() > 10 ? memoric.substring(0, 10) : memoric;
                    itemS.Mnemonic = mnemonicStr;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etMemoric.setText(mnemonicStr);
                        }
                    });

                }
                if (!"".equals("" + etGuige.getText())) {
                    itemS.PackFactor = Double.parseDouble("" + etGuige.getText());//独立包装规格
                }
                if (proTypeObj != null) {
                    if ("普通商品".equals(proTypeObj.getName())) {
                        itemS.ItemType = "G";
                    } else if ("组合套餐".equals(proTypeObj.getName())) {
                        itemS.ItemType = "P";
                    }
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.ItemType = "G";
                    }
                }
                // Mapping uses the label text set by the picker's sure callback; the picked object
                // only signals that a choice was made. The same holds for commission and status
                // below.
                if (denominateObj != null) {
                    if ("普通".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "P";
                    } else if ("计重".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "Z";
                    } else if ("计数".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "S";
                    }
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.MeasureFlag = "P";
                    }
                }
                if (commiswayObj != null) {
                    if ("不提成".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "N";
                    } else if ("按比率".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "R";
                    } else if ("按金额".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "M";
                    }
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.DeductType = "N";
                    }
                }
                if (proStatusObj != null) {
                    if ("正常".equals("" + tvProstatus.getText())) {
                        itemS.Status = "0";
                    } else if ("停购".equals("" + tvProstatus.getText())) {
                        itemS.Status = "1";
                    } else if ("停售".equals("" + tvProstatus.getText())) {
                        itemS.Status = "2";
                    } else if ("淘汰".equals("" + tvProstatus.getText())) {
                        itemS.Status = "3";
                    }
                } else {
                    if (isCreate != AddUPDATE) {
                        itemS.Status = "0";
                    }
                }
                //生效天数
                if (!TextUtils.isEmpty(etValidityDay.getText().toString())) {
                    itemS.ValidityDays = Integer.parseInt(etValidityDay.getText().toString());
                }
                //生效日期
                if (!TextUtils.isEmpty(tvProductionDate.getText()) && !"-".equals(tvProductionDate.getText().toString())) {
                    itemS.ProductionDate = tvProductionDate.getText().toString();
                }

                // The vendor goes as a separate ItemVendor: the picked vendor if any, else the
                // default vendor for new records, or the loaded VendorId in update mode.
                ItemVendor itemVendor = new ItemVendor();
                if (choiceVendor != null) {
                    itemVendor.Id = choiceVendor.getId();
                } else {
                    if (isCreate != AddUPDATE) {
                        itemVendor.Id = DefaultVendorId;
                    } else {
                        itemVendor.Id = itemS.VendorId;
                    }
                }
                // Creation modes post to ItemCreate, and update posts to UpdateItems with the
                // edited id. The flag decides how goodsDetailHandler finishes afterwards. Any
                // other isCreate value sends nothing.
                if (isCreate == AddNew | isCreate == AddCLONE | isCreate == AddCLOUD) {
                    goodsMhttp.CreateGoods("client/clientitems/ItemCreate", flag, itemS, itemVendor);
                } else if (isCreate == AddUPDATE) {
                    itemS.ItemId = ItemId;
                    goodsMhttp.CreateGoods("client/clientitems/UpdateItems", flag, itemS, itemVendor);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        checkdetail_categories.clear();
        checkdetail_brands.clear();
        checkdetail_vendors.clear();
        obj_proType.clear();
        obj_denominate.clear();
        obj_commisway.clear();
        obj_proStatus.clear();
    }
}
