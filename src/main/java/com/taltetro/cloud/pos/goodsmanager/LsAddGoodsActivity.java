/*
 * Screen for creating, cloning, editing or importing a product record in the point-of-sale app.
 * onCreate reads the "isCreate" mode from the launching intent and builds pick lists from stored
 * categories, brands and vendors and from fixed code/label tables. It then starts background
 * requests through GoodsManagerHttp, whose replies reach goodsDetailHandler on the main thread:
 * msg.what 1000 carries a reply and msg.arg1 names the request, while 1001, 1002 and 1007 report
 * failures. Choice dialogs post their picks to the same handler, which keeps them in fields that
 * SavePro reads later. Save checks the form, SavePro builds the record on a worker thread and
 * sends it, and the success reply stores it locally and may upload a Base64 image taken from the
 * camera or gallery. A second handler, myMessageHandler, runs the barcode lookup and auto-code
 * flow.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.taltetro.cloud.pos.util.CommonUtil;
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
 * Two scan callbacks inherited from ScanInitActivity are overridden below; both put a scanned code
 * into the item code field.
 */
public class LsAddGoodsActivity extends ScanInitActivity {
    private static final String TAG = LsAddGoodsActivity.class.getSimpleName();
    /**
     * Tag is the log tag that the Log calls in this screen pass.
     */
    public String Tag = getClass().getSimpleName();
    /**
     * Built in onCreate with goodsDetailHandler, so every request sent through it replies to that
     * handler.
     */
    public GoodsManagerHttp goodsMhttp;
    /**
     * The fields below are bound by ButterKnife.bind in onCreate, after setContentView. They are
     * null before that call.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_autoCode)
    TextView tvAutoCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_itemcode)
    EditText etItemcode;
    @BindView(R.id.iv_delete_code)
    ImageView ivDeleteCode;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_Name)
    TextView tvName;
    @BindView(R.id.et_itemName)
    EditText etItemName;
    @BindView(R.id.ly_category_view)
    LinearLayout lyCategoryView;
    @BindView(R.id.tv_category)
    TextView tvCategory;
    @BindView(R.id.tv_categoryHead)
    TextView tvCategoryHead;
    @BindView(R.id.iv_category_arrow)
    ImageView ivCategoryArrow;
    @BindView(R.id.et_specifi)
    EditText etSpecifi;
    @BindView(R.id.ly_unit_view)
    LinearLayout lyUnitView;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.iv_unit_arrow)
    ImageView ivUnitArrow;
    @BindView(R.id.ly_brand_view)
    LinearLayout lyBrandView;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.iv_brand_arrow)
    ImageView ivBrandArrow;
    @BindView(R.id.ly_vendor_view)
    LinearLayout lyVendorView;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.ly_stork_view)
    LinearLayout lyStorkView;
    @BindView(R.id.et_stork)
    EditText etStork;
    @BindView(R.id.ly_buyPrice_view)
    LinearLayout lyBuyPriceView;
    @BindView(R.id.tv_buyPrice)
    TextView tvBuyPrice;
    @BindView(R.id.et_buyPrice)
    EditText etBuyPrice;
    @BindView(R.id.ly_retailPrice_view)
    LinearLayout lyRetailPriceView;
    @BindView(R.id.tv_retailprice)
    TextView tvRetailprice;
    @BindView(R.id.et_retailPrice)
    EditText etRetailPrice;
    @BindView(R.id.ly_minPrice_view)
    LinearLayout lyMinPriceView;
    @BindView(R.id.tv_minPrice)
    TextView tvMinPrice;
    @BindView(R.id.et_minPrice)
    EditText etMinPrice;
    @BindView(R.id.tv_vipPrice)
    TextView tvVipPrice;
    @BindView(R.id.et_vipPrice)
    EditText etVipPrice;



    /**
     * VIP price tiers 2 to 5. They sit inside lyVipMore, which ly_morevipPrice opens only when the
     * system parameter IsAllowMultiVipPrice is "Y".
     */
    @BindView(R.id.et_vipPrice2)
    EditText etVipPrice2;
    @BindView(R.id.et_vipPrice3)
    EditText etVipPrice3;
    @BindView(R.id.et_vipPrice4)
    EditText etVipPrice4;
    @BindView(R.id.et_vipPrice5)
    EditText etVipPrice5;

    /**
     * Trade price fields. Tiers 2 to 5 sit inside lytradeMore, which opens only when
     * IsAllowMultiTradePrice is "Y".
     */
    @BindView(R.id.tv_tradePrice)
    TextView tvtradePrice;
    @BindView(R.id.et_tradePrice)
    EditText ettradePrice;
    @BindView(R.id.et_tradePrice2)
    EditText ettradePrice2;
    @BindView(R.id.et_tradePrice3)
    EditText ettradePrice3;
    @BindView(R.id.et_tradePrice4)
    EditText ettradePrice4;
    @BindView(R.id.et_tradePrice5)
    EditText ettradePrice5;


    @BindView(R.id.et_memoric)
    EditText etMemoric;
    @BindView(R.id.tv_guige)
    TextView tvGuige;
    @BindView(R.id.et_guige)
    EditText etGuige;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_more_arrow)
    ImageView ivMoreArrow;
    @BindView(R.id.ly_more)
    LinearLayout lyMore;
    @BindView(R.id.ly_moretradePrice)
    LinearLayout lyMoretradePrice;
    @BindView(R.id.ly_morevipPrice)
    LinearLayout lyMorevipPrice;
    @BindView(R.id.lltrade)
    LinearLayout lltrade;
    @BindView(R.id.ly_vipMore)
    LinearLayout lyVipMore;
    @BindView(R.id.ly_tradeMore)
    LinearLayout lytradeMore;
    @BindView(R.id.ly_moreblock)
    LinearLayout lyMoreblock;
    @BindView(R.id.ly_root_view)
    LinearLayout llRootView;
    @BindView(R.id.et_description)
    EditText etDescription;
    @BindView(R.id.tv_memoSize)
    TextView tvMemoSize;
    @BindView(R.id.iv_proPic)
    ImageView ivProPic;
    @BindView(R.id.iv_mvip_arrow)
    ImageView ivMvipArrow;
    @BindView(R.id.iv_mtrade_arrow)
    ImageView ivMtradeArrow;
    @BindView(R.id.tv_mvip_text)
    TextView tvMVipText;
    @BindView(R.id.tv_mtrade_text)
    TextView tvMTradeText;
    @BindView(R.id.tv_save_add)
    TextView tvSaveAdd;
    @BindView(R.id.ly_priceway_view)
    LinearLayout lyPricewayView;
    @BindView(R.id.ly_commisway_view)
    LinearLayout lyCommiswayView;
    @BindView(R.id.ly_proType_view)
    LinearLayout lyProTypeView;
    @BindView(R.id.ly_prostatus_view)
    LinearLayout lyProstatusView;
    @BindView(R.id.iv_priceway_arrow)
    ImageView ivPricewayArrow;
    @BindView(R.id.iv_commisway_arrow)
    ImageView ivCommiswayArrow;
    @BindView(R.id.iv_proType_arrow)
    ImageView ivProTypeArrow;
    @BindView(R.id.iv_prostatus_arrow)
    ImageView ivProstatusArrow;
    @BindView(R.id.tv_priceway)
    TextView tvPriceway;
    @BindView(R.id.tv_commisway)
    TextView tvCommisway;
    @BindView(R.id.tv_proType)
    TextView tvProType;
    @BindView(R.id.tv_prostatus)
    TextView tvProstatus;
    /**
     * SavePro parses this with Integer.parseInt, so a non-empty value must be a whole number.
     */
    @BindView(R.id.et_validity_days)
    EditText etValidityDay;
    @BindView(R.id.tv_production_date)
    TextView tvProductionDate;
    @BindView(R.id.ly_allowDiscount_view)
    LinearLayout lyAllowDiscount_view;
    @BindView(R.id.llDes)
    View llDes;
    @BindView(R.id.tv_allowDiscount)
    TextView tvAllowDiscount;
    @BindView(R.id.v_allowDiscount)
    View vAllowDiscount;



    /**
     * Screen mode taken from the "isCreate" intent extra and compared with AddNew, AddCLONE,
     * AddUPDATE and AddCLOUD. It defaults to 0 when the extra is absent. In that case onCreate
     * loads nothing, and SavePro builds itemS but sends no request, because neither its create
     * branch nor its update branch matches.
     */
    int isCreate;
    public static final int AddNew = 101;
    public static final int AddCLONE = 102;
    public static final int AddUPDATE = 103;
    public static final int AddCLOUD = 104;
    /**
     * Request code for the barcode scanner; onActivityResult pairs it with
     * ScanstorkActivity.RESULT_CODE.
     */
    public static final int AddScanRequest = 0x6;
    /**
     * Both lookup outcome codes are posted to myMessageHandler, and both end in showIfAdd with the
     * searched code as msg.obj.
     */
    public static final int ADD_ITEM_ACTION_MSG2 = 0xc;                //可创建商品
    public static final int ADD_ITEM_ACTION_MSG3 = 0xd;                //未找到商品
    /**
     * item holds the record loaded from the server, the cloud lookup or the defaults reply.
     * SavePro sets itemS to that same object when it is non-null, so field edits also change item,
     * and values the form does not touch keep what was loaded.
     */
    Item item, itemS;
    List<Category> categories;
    List<Vendor> vendors;
    List<Brand> brands;
    /**
     * Picks stored by goodsDetailHandler when a choice dialog posts. Null means no pick was made
     * or the dialog was cancelled. SavePro then keeps the loaded value (update mode) or falls back
     * to the Default ids (other modes).
     */
    CheckDetail choiceCategory, choiceVendor, choiceBrand, choiceUnit;
    Obj proTypeObj, denominateObj, commiswayObj, proStatusObj, proAllowDiscountObj;
    /**
     * CheckDetail lists backing the category, brand, vendor and unit dialogs. The unit list is
     * filled by the FlagGetUnitList reply; the others are filled from local storage in onCreate.
     */
    List<CheckDetail> checkdetail_categories = new ArrayList<>();
    List<CheckDetail> checkdetail_brands = new ArrayList<>();
    List<CheckDetail> checkdetail_vendors = new ArrayList<>();
    List<CheckDetail> checkdetail_unit = new ArrayList<>();
    /**
     * Label and code arrays are paired by index when onCreate builds the obj_ lists for the simple
     * choice dialogs. SavePro maps a chosen label back to its code with its own if-chains, not
     * with these arrays.
     */
    public String[] proType = {"普通商品", "捆绑商品", "制单拆分", "制单组合", "自动转货", "按个销售", "商品混售"};
    public String[] proTypeCode = {"G", "P", "D", "C", "U", "Z", "W", "M"};
    public String[] denominate = {"普通", "计重", "计数",};
    public String[] denominateCode = {"P", "Z", "S"};
    public String[] commisway = {"不提成", "按比率", "按金额",};
    public String[] commiswayCode = {"N", "R", "M"};
    public String[] proStatus = {"正常", "停购", "停售", "淘汰",};
    public String[] proStatusCode = {"0", "1", "2", "3"};
    public String[] allowDiscounts = {"是", "否",};
    public String[] allowDiscountsCode = {"true", "false"};
    public List<Obj> obj_proType = new ArrayList<>();
    public List<Obj> obj_denominate = new ArrayList<>();
    public List<Obj> obj_commisway = new ArrayList<>();
    public List<Obj> obj_proStatus = new ArrayList<>();
    public List<Obj> obj_allowDiscounts = new ArrayList<>();
    /**
     * Fallback ids that SavePro uses when the user picked nothing. onCreate first sets them by
     * matching fixed names in local data, and the AddNew defaults reply overwrites category,
     * vendor and brand with server values. ItemId is the id of the record being edited in update
     * mode.
     */
    long DefaultCategoId, DefaultVendorId, DefaultBrandId,ItemId;
    /**
     * base64Str holds the encoded picture waiting for upload; null means nothing is waiting.
     * needResult is an intent extra; only the exact text "needResult" makes the create reply
     * return the new item to the caller.
     */
    String DefaultCategoCode, base64Str,needResult;
    /**
     * -1 means no saved id is known yet. CreateAndSavePic sets it from the server's CreatedItem,
     * or to ItemId in update mode.
     */
    long itemId = -1L;
    /**
     * Request ids passed to GoodsManagerHttp and to the choice dialogs. goodsDetailHandler reads
     * them from msg.arg1 inside its 1000 case, so each value must stay distinct from the others.
     */
    public final static int FlayInitqueryDetail = 10012;
    public final static int FlagChoiceCategory = 10013;
    public final static int FlagChoiceBrand = 10014;
    public final static int FlagChoiceVendor = 10015;
    public final static int FlagChoiceProType = 10016;
    public final static int FlagChoiceDenominate = 10017;
    public final static int FlagChoiceCommisway = 10018;
    public final static int FlagChoiceProStatus = 10019;
    public final static int FlagGetUnitList = 10020;
    public final static int FlagChoiceUnit = 10021;
    public final static int FlagCreateItem = 10022;
    public final static int FlagSaveCreateItem = 10023;
    public final static int FLAG_UPLOADIMG = 10024;     //上传图片
    public final static int FlagChoiceAllowDiscount = 1001912;     //选择是否允许折扣
    public final static int FlagGetNewDefaultItem = 10020231;     //获取默认值
    /**
     * Result code set with the created item when the caller asked for a result through needResult.
     */
    public static int CREATE_ITEM_RZ = 12435;        //需要返回结果时使用的resultCode
    private CloudUtil mUtil=null;
    public Context mContext;
    /**
     * Uri of the camera photo, set when the camera permission is granted or by the upload dialog
     * through handler_ulimg. The crop step in onActivityResult reads it.
     */
    Uri contentUri;
    /**
     * Set when the camera returns. Read again when the crop returns, to encode and preview the
     * cropped picture.
     */
    File newFile;                  //裁剪后的图片文件
    /**
     * Each flag is true while its section is collapsed; the matching click flips it and shows or
     * hides the section.
     */
    boolean ifOpenMore = true;
    boolean ifOpenMoreVip = true;
    boolean ifOpenMoretrade = true;

    /**
     * Posts to the UI thread, so this callback may arrive from another thread. Setting the text
     * fires mTextWatcher_Code, which toggles only the scan and delete icons; it does not start a
     * lookup.
     */
    @Override
    public void setRzEtSearchTxt(String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etItemcode.setText(result);
            }
        });

    }


    /**
     * Sets the text directly, so this callback is expected on the main thread.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etItemcode.setText(result);
    }



    /**
     * Binds the views, wires the listeners, reads the mode extras, builds every pick list and
     * starts the requests for the chosen mode. Server replies are handled after this method
     * returns, since they are posted to the main-thread handler.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addgoods);
        ButterKnife.bind(this);
        lyMoretradePrice.setVisibility(View.VISIBLE);
        lltrade.setVisibility(View.VISIBLE);
        mUtil = new CloudUtil(mContext);
        // The auto-code button asks the server for a generated item code on a worker thread. The
        // request uses the chosen category's code (or the default category code) and a measure
        // flag taken from the price-way label. The returned AutoCode is written into the code
        // field on the UI thread.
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
                            String CategoryCode = DefaultCategoCode;
                            if (choiceCategory != null){
                                CategoryCode = choiceCategory.getCode();
                            }
                            param.put("CategoryCode",CategoryCode);
                            // Maps the price-way label back to its code. Any other text, for
                            // example an empty label, leaves the default "P".
                            String MeasureFlag ="P";
                            if("普通".equals("" + tvPriceway.getText())){
                                MeasureFlag = "P";
                            }else if("计重".equals("" + tvPriceway.getText())){
                                MeasureFlag = "Z";
                            }else if("计数".equals("" + tvPriceway.getText())){
                                MeasureFlag = "S";
                            }
                            param.put("MeasureFlag",MeasureFlag);
                            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/queryitemautocode", param, myMessageHandler);
                            // A null reply posts 1001 with a failure message; myMessageHandler
                            // dismisses the progress bar and shows that text in a MessageDialog.
                            if (jsonResponse ==null)
                            {
                                Message msg= new Message();
                                msg.what = 1001;
                                msg.obj="操作失败";
                                myMessageHandler.sendMessage(msg);
                                return;
                            }
                            // getString throws JSONException when AutoCode is absent, which goes
                            // to the catch below and posts 1002.
                            final String ItemCode = jsonResponse.getString("AutoCode");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    etItemcode.setText(ItemCode);
                                }
                            });
                        } catch (Exception ex) {
                            Message msg= new Message();
                            msg.what = 1002;
                            msg.obj=ex.getMessage();
                            myMessageHandler.sendMessage(msg);
                            ex.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        // goodsMhttp and every dialog below take mContext, so it has to be set before they are
        // created.
        mContext = this;
        goodsMhttp = new GoodsManagerHttp(mContext, goodsDetailHandler);
        // The description field and its row are hidden on this screen.
        etDescription.setVisibility(View.GONE);
        llDes.setVisibility(View.GONE);
        etItemcode.addTextChangedListener(mTextWatcher_Code);
        // With focus, an empty code shows the scan icon and a non-empty code shows the delete
        // icon. Without focus the scan icon always shows.
        etItemcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String itemCode=etItemcode.getText().toString();
                if(hasFocus){
                    if(TextUtils.isEmpty(itemCode)){
                        ivScan.setVisibility(View.VISIBLE);
                        ivDeleteCode.setVisibility(View.GONE);
                    }else{
                        ivScan.setVisibility(View.GONE);
                        ivDeleteCode.setVisibility(View.VISIBLE);
                    }
                }else{
                    ivScan.setVisibility(View.VISIBLE);
                    ivDeleteCode.setVisibility(View.GONE);
                }
            }
        });
        // Pressing Go with a non-empty code starts the cloud lookup. Returning true consumes every
        // editor action, including ones other than Go.
        etItemcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO){
                    String itemCode = etItemcode.getText().toString();
                    if(!TextUtils.isEmpty(itemCode)){
                        searchFromCloud(itemCode);
                    }
                }
                return true;
            }
        });
        isCreate = getIntent().getIntExtra("isCreate", 0);
        needResult = getIntent().getStringExtra("needResult");
        // Copies each stored category into a CheckDetail. The category named "未分类" becomes the
        // default. If several share that name the last one wins; if none does, the default id
        // stays 0 and the default code stays null.
        categories = Category.listAll(Category.class);
        for (int i = 0; i < categories.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(categories.get(i).getCategoryId());
            cd_c.setCode(categories.get(i).getCode());
            cd_c.setName(categories.get(i).getName());
            if("未分类".equals(categories.get(i).Name)){
                DefaultCategoId = categories.get(i).CategoryId;
                DefaultCategoCode = categories.get(i).Code;
            }
            checkdetail_categories.add(cd_c);
        }
        // Same as categories: the brand named "无品牌" becomes DefaultBrandId, with the last match
        // winning.
        brands = Brand.listAll(Brand.class);
        for (int i = 0; i < brands.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(brands.get(i).BrandId);
            cd_c.setCode(brands.get(i).Code);
            cd_c.setName(brands.get(i).Name);
            if("无品牌".equals(brands.get(i).Name)){
                DefaultBrandId = brands.get(i).BrandId;
            }
            checkdetail_brands.add(cd_c);
        }
        // The vendor named "自采供应商" becomes DefaultVendorId, with the last match winning.
        vendors = Vendor.listAll(Vendor.class);
        for (int i = 0; i < vendors.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(vendors.get(i).VendorId);
            cd_c.setCode(vendors.get(i).Code);
            cd_c.setName(vendors.get(i).Name);
            if("自采供应商".equals(vendors.get(i).Name)){
                DefaultVendorId = vendors.get(i).VendorId;
            }
            checkdetail_vendors.add(cd_c);
        }
        // Builds the fixed choice lists for the simple dialogs. Each Obj carries the label shown
        // and the code at the same index.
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
        for (int i = 0; i < allowDiscounts.length; i++) {
            Obj obj = new Obj();
            obj.setCode(allowDiscountsCode[i]);
            obj.setName(allowDiscounts[i]);
            obj_allowDiscounts.add(obj);
        }
        // The unit list is fetched in every mode. A unit dialog opened before the reply arrives
        // shows an empty list, because checkdetail_unit starts empty.
        new Thread() {
            @Override
            public void run() {
                goodsMhttp.GetUnitList(FlagGetUnitList, "client/clientitemunit/all");
            }
        }.start();

        // New item: the defaults reply fills the form. Only in this mode does the retail price
        // watcher copy the retail price into the VIP price, 200 ms after the last edit.
        if (isCreate == AddNew) {          //新建
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.GetNewDefaultItem(FlagGetNewDefaultItem, "client/clientitems/defaultvalues");
                }
            }.start();
            etRetailPrice.addTextChangedListener(mTextWatcher);
        } else if (isCreate == AddCLONE) {          //克隆
            tvTitle.setText("克隆商品");
            long ItemId = getIntent().getLongExtra("ItemId", 0);
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.QueryGoodsDetail("client/clientitems/iteminfo", FlayInitqueryDetail, ItemId);
                }
            }.start();


        } else if (isCreate == AddUPDATE) {         //修改
            lyStorkView.setVisibility(View.GONE);
            tvTitle.setText("商品详情");
            ItemId = getIntent().getLongExtra("ItemId", 0);
            ProgressBarUtil.showBar(mContext, "稍等..");
            //进货价是否有查看权限
            if("Y".equals(Constant.HasInPriceCreateGrant)){
                lyBuyPriceView.setVisibility(View.VISIBLE);
            }else{
                lyBuyPriceView.setVisibility(View.GONE);
            }
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.QueryGoodsDetail("client/clientitems/iteminfo", FlayInitqueryDetail, ItemId);
                }
            }.start();
        } else if (isCreate == AddCLOUD) {          //云端查询到的商品
            item = (Item) getIntent().getExtras().getSerializable("item");
            refreshCloud();
        }

        // On focus the mnemonic is rebuilt from the first letters of the trimmed name and cut to
        // 10 characters, which overwrites anything typed. For example, a name giving 12 letters
        // keeps the first 10. An empty name leaves the field as it is.
        etMemoric.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = etItemName.getText().toString().trim();
                if (hasFocus) {
                    if (!"".equals(name)) {
                        String memoric = FirstPinyinUtil.getAllFirstLetter(name);
                        if (memoric.length() > 10) {
                            etMemoric.setText(memoric.substring(0, 10));
                        } else {
                            etMemoric.setText(memoric);
                        }
                    }
                }
            }
        });
        // "-" stands for no date picked; SavePro sends no ProductionDate for it.
        tvProductionDate.setText("-");
    }

    /**
     * Copies item into the form for cloud import and for the "建档" choice in showIfAdd; in the
     * second case item may hold little more than its code. Numbers are shown through string
     * concatenation, so 0 appears as "0.0". A code with no matching label leaves that label's
     * current text.
     */
    private void refreshCloud(){
        ImageLoader.getInstance().displayImage(item.ImagePath, ivProPic, defaultDisplayImageOptions);
        etItemcode.setText(item.ItemCode);
        etItemName.setText(item.ItemName);
        etSpecifi.setText(item.Specification);
        tvUnit.setText(item.UnitName);
        // The imported record is shown with an initial stock of 0, whatever stock it came with.
        item.initialstock = 0d;
        etStork.setText("" + item.initialstock);
        etBuyPrice.setText("" + item.PurcPrice);
        etRetailPrice.setText("" + item.SalePrice);
        etMinPrice.setText("" + item.MinPrice);
        etVipPrice.setText("" + item.VipPrice);
        etVipPrice2.setText("" + item.VipPrice2);
        etVipPrice3.setText("" + item.VipPrice3);
        etVipPrice4.setText("" + item.VipPrice4);
        etVipPrice5.setText("" + item.VipPrice5);
        ettradePrice.setText("" + item.TradePrice);
        ettradePrice2.setText("" + item.TradePrice2);
        ettradePrice3.setText("" + item.TradePrice3);
        ettradePrice4.setText("" + item.TradePrice4);
        ettradePrice5.setText("" + item.TradePrice5);
        etMemoric.setText(item.Mnemonic);
        etGuige.setText("" + item.PackFactor);
        if ("G".equals(item.ItemType)) {
            tvProType.setText("普通商品");
        } else if ("P".equals(item.ItemType)) {
            tvProType.setText("捆绑商品");
        } else if ("C".equals(item.ItemType)) {
            tvProType.setText("制单拆分");
        } else if ("U".equals(item.ItemType)) {
            tvProType.setText("制单组合");
        } else if ("Z".equals(item.ItemType)) {
            tvProType.setText("自动转货");
        } else if ("W".equals(item.ItemType)) {
            tvProType.setText("按个销售");
        } else if ("M".equals(item.ItemType)) {
            tvProType.setText("商品混售");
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
        if (item.AllowDiscount) {
            tvAllowDiscount.setText("是");
        }else{
            tvAllowDiscount.setText("否");
        }
    }
    /**
     * 分别获得商户后台商品,云端商品
     *
     * @param searchStr
     */
    public void searchFromCloud(final String searchStr) {
        // Looks up the code on the server on a worker thread. ItemType "0" means the merchant back
        // office already has the item, and the user is only told so. "1" means the cloud has it:
        // the record is parsed into item and ADD_ITEM_ACTION_MSG2 is posted. Any other value posts
        // ADD_ITEM_ACTION_MSG3 after a toast. item is created first so later steps never see null.
        if(item == null){
            item = new Item();
        }
        ProgressBarUtil.showBar(mContext,R.string.PosAddSaleDialog_query);

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/CloudItemQuery", param,myMessageHandler);
                    if (jsonResponse != null) {
                        // getString throws when ItemType is absent. That reaches the catch, which
                        // posts 1001 with "查询错误".
                        if (jsonResponse.getString("ItemType").equalsIgnoreCase("0")) {
                            //提示：“商户后台已有商品”
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(LsAddGoodsActivity.this.mContext, "商户后台已有商品,无需创建", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (jsonResponse.getString("ItemType").equalsIgnoreCase("1")) {
                            Gson gson = new Gson();
                            // Gson fills item from CreatedItem, matching fields by name. The JSON
                            // key "Id" differs from the field ItemId, so it is copied separately.
                            // If that copy fails, ItemId keeps whatever Gson gave it.
                            JSONObject obj = new JSONObject(jsonResponse.get("CreatedItem").toString());
                            item = gson.fromJson(obj.toString(), Item.class);
                            try {
                                item.ItemId = obj.getLong("Id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // OriginalPrice starts equal to the cloud sale price.
                            item.OriginalPrice = item.SalePrice;
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what=ADD_ITEM_ACTION_MSG2;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);

                        } else {
                            //提示：“商户后台和云端未找到商品！”->弹框“该商品不存在，是否立即建档？”
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar();
                                    Toast.makeText(LsAddGoodsActivity.this.mContext, "商户后台和云端未找到商品！", Toast.LENGTH_LONG).show();
                                }
                            });
                            // A cloud hit and a miss both lead to showIfAdd. On a hit, item is
                            // already filled, so choosing "建档" shows the cloud values through
                            // refreshCloud.
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what=ADD_ITEM_ACTION_MSG3;
                            msg.obj = searchStr;
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001,"查询错误"));
                }
            }
        }.start();
    }

    /**
     * Asks whether to create a record for the searched code. "建档" stores the code in item and
     * refills the form from item; "不建档" clears the code field. isCreate is not changed, so the
     * later save still follows the screen's mode.
     */
    public void showIfAdd(String SearchStr) {
        final String searchStr = SearchStr;
        MessageDialog dialog = new MessageDialog(mContext, "货号为" + SearchStr + "的商品不存在，是否立即建档？", "建档", "不建档", 0);
        dialog.show();
        dialog.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                if(item == null){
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
     * Debounces code edits. Each change records the time and reposts webthread3 delaytime ms
     * later, cancelling the pending post. For example, edits at 0 ms and 150 ms leave a single run
     * at 350 ms.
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
                //如果两次编辑时间差小于delaytime，则取消上一次的延时任务
                //让handler重新开始倒计时
                handler3.postDelayed(webthread3, delaytime);
            }
        }
    };
    private Handler handler3 = new Handler();
    long cur_time3;
    /**
     * Used only as a Runnable posted to handler3, so run() executes on the main thread and may
     * touch views; start() is never called on it. The elapsed-time check passes once no newer edit
     * moved cur_time3.
     */
    private Thread webthread3 = new Thread(new Runnable() {
        @Override
        public void run() {
            long count = System.currentTimeMillis();
            if (count - cur_time3 >= delaytime) {
                String CodeStr = (etItemcode.getText() + "").trim();
                if ("".equals(CodeStr)){
                    ivScan.setVisibility(View.VISIBLE);
                    ivDeleteCode.setVisibility(View.GONE);
                }else{
                    ivScan.setVisibility(View.GONE);
                    ivDeleteCode.setVisibility(View.VISIBLE);
                }
            }
        }
    });

    /**
     * Same debounce pattern for the description: it shows the length out of 30 and cuts longer
     * text to 30 characters. With 35 characters the counter first reads "35/30". The cut calls
     * setText, which fires the field's watchers again.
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
                //如果两次编辑时间差小于delaytime，则取消上一次的延时任务
                //让handler重新开始倒计时
                handler2.postDelayed(webthread2, delaytime);
            }
        }
    };
    private Handler handler2 = new Handler();
    long cur_time2;
    private Thread webthread2 = new Thread(new Runnable() {
        @Override
        public void run() {
            long count = System.currentTimeMillis();
            if (count - cur_time2 >= delaytime) {
                String etDesStr = "" + etDescription.getText();
                tvMemoSize.setText(etDesStr.length() + "/30");
                if (etDesStr.length() > 30) {
                    etDescription.setText(etDesStr.substring(0, 30));
                }
            }
        }
    });

    /**
     * Debounces retail price edits so the VIP price follows the retail price once typing pauses
     * for delaytime ms. onCreate attaches it only for new items.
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
                //如果两次编辑时间差小于delaytime，则取消上一次的延时任务
                //让handler重新开始倒计时
                handler.postDelayed(webthread, delaytime);
            }
        }
    };
    /**
     * Debounce delay in milliseconds, shared by all three watchers.
     */
    int delaytime = 200;
    private Handler handler = new Handler();
    long cur_time;
    /**
     * Runs on the main thread through handler.postDelayed. It copies the retail text into the VIP
     * field and replaces anything typed there.
     */
    private Thread webthread = new Thread(new Runnable() {
        @Override
        public void run() {
            long count = System.currentTimeMillis();
            Log.i(Tag, (count - cur_time) + "<------------------" + "Thread id " + Thread.currentThread().getId());
            if (count - cur_time >= delaytime) {
                etVipPrice.setText(etRetailPrice.getText());
            }
        }
    });
    /**
     * Main-thread handler for the lookup and auto-code flows. Both lookup outcomes dismiss the
     * progress bar and ask the user through showIfAdd; 1001 and 1002 show msg.obj as text in a
     * MessageDialog.
     */
    private Handler myMessageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_ITEM_ACTION_MSG2:                    //云端查到商品
                    ProgressBarUtil.dismissBar();
                    showIfAdd("" + msg.obj);
                    break;
                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    //弹框提示：“该商品不存在，是否立即建档？”
                    showIfAdd("" + msg.obj);
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    MessageDialog dDialog = new MessageDialog(mContext, msg.obj.toString());
                    dDialog.show();
                    break;
            }
        }
    };

    /**
     * The propic drawable stands in for an empty, loading or failed product image; loaded images
     * are cached in memory and on disk.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.propic).showImageOnLoading(R.drawable.propic).showImageOnFail(R.drawable.propic)
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Receives every GoodsManagerHttp reply and every choice dialog pick. Case 1000 dispatches on
     * msg.arg1 to the request or pick that produced it. The failure cases 1001, 1002 and 1007
     * clear base64Str, so a waiting image is dropped, then dismiss the progress bar and show an
     * alert.
     */
    @SuppressLint("HandlerLeak")
    private final Handler goodsDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    ProgressBarUtil.dismissBar(mContext);
                    Log.i(Tag, "msg.obj_OK=" + msg.obj);
                    JSONObject jsobj;

                    switch (msg.arg1) {
                        case FlayInitqueryDetail: {
                            try {
                                // Detail reply for update and clone. When Code is 0, each field is
                                // copied from the Item object into item and into the matching
                                // view; otherwise the server Message is toasted.
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    JSONObject itemjs = jsobj.optJSONObject("Item");
                                    if (item == null) {
                                        item = new Item();
                                    }
                                    item.ItemId = itemjs.optLong("Id");
                                    item.CategoryId = itemjs.optLong("CategoryId");
                                    item.ImagePath = itemjs.optString("ImagePath");
                                    ImageLoader.getInstance().displayImage(item.ImagePath, ivProPic, defaultDisplayImageOptions);
                                    item.ItemCode = itemjs.optString("ItemCode");
                                    etItemcode.setText(item.ItemCode);
                                    etItemcode.setSelection(etItemcode.getText().length());
                                    // For an item whose code is exactly 99999999, both save
                                    // buttons are hidden, so that record cannot be saved from this
                                    // screen.
                                    if ("99999999".equals(item.ItemCode)){
                                        tvSave.setVisibility(View.GONE);
                                        tvSaveAdd.setVisibility(View.GONE);
                                    }
                                    // Clone clears only the field. item.ItemCode still holds the
                                    // source code, but SavePro takes the code from the field.
                                    if (isCreate == AddCLONE) {
                                        etItemcode.setText("");
                                    }

                                    item.ItemName = itemjs.optString("ItemName");
                                    etItemName.setText(item.ItemName);
                                    item.Specification = itemjs.optString("Specification");
                                    etSpecifi.setText(item.Specification);
                                    item.UnitId = itemjs.optLong("UnitId");
                                    item.UnitName = itemjs.optString("UnitName");
                                    tvUnit.setText(item.UnitName);
                                    // optDouble returns NaN when InitialStock is missing or not
                                    // numeric; NaN prints as "NaN", which this check shows as 0
                                    // instead.
                                    item.initialstock = itemjs.optDouble("InitialStock");
                                    if("NaN".equals(""+item.initialstock)){
                                        etStork.setText("0");
                                    }else{
                                        etStork.setText("" + item.initialstock);
                                    }
                                    item.PurcPrice = itemjs.optDouble("PurcPrice");
                                    etBuyPrice.setText("" + item.PurcPrice);
                                    item.SalePrice = itemjs.optDouble("SalePrice");
                                    etRetailPrice.setText("" + item.SalePrice);
                                    item.MinPrice = itemjs.optDouble("MinPrice");
                                    etMinPrice.setText("" + item.MinPrice);
                                    item.VipPrice = itemjs.optDouble("VipPrice");
                                    // The VIP price is set 800 ms later on this handler, which
                                    // runs the Thread object as a plain Runnable on the main
                                    // thread. The delay lets the VIP value land after any 200 ms
                                    // retail-to-VIP copy triggered by the retail price set just
                                    // above.
                                    postDelayed(new Thread() {
                                        @Override
                                        public void run() {
                                            etVipPrice.setText("" + item.VipPrice);
                                        }
                                    }, 800L);

                                    item.VipPrice2 = itemjs.optDouble("VipPrice2");
                                    etVipPrice2.setText("" + item.VipPrice2);
                                    item.VipPrice3 = itemjs.optDouble("VipPrice3");
                                    etVipPrice3.setText("" + item.VipPrice3);
                                    item.VipPrice4 = itemjs.optDouble("VipPrice4");
                                    etVipPrice4.setText("" + item.VipPrice4);
                                    item.VipPrice5 = itemjs.optDouble("VipPrice5");
                                    etVipPrice5.setText("" + item.VipPrice5);

                                    item.TradePrice = itemjs.optDouble("TradePrice");
                                    ettradePrice.setText("" + item.TradePrice);
                                    item.TradePrice2 = itemjs.optDouble("TradePrice2");
                                    ettradePrice2.setText("" + item.TradePrice2);
                                    item.TradePrice3 = itemjs.optDouble("TradePrice3");
                                    ettradePrice3.setText("" + item.TradePrice3);
                                    item.TradePrice4 = itemjs.optDouble("TradePrice4");
                                    ettradePrice4.setText("" + item.TradePrice4);
                                    item.TradePrice5 = itemjs.optDouble("TradePrice5");
                                    ettradePrice5.setText("" + item.TradePrice5);


                                    item.Mnemonic = itemjs.optString("Mnemonic");
                                    etMemoric.setText(item.Mnemonic);
                                    item.PackFactor = itemjs.optDouble("PackFactor");
                                    etGuige.setText("" + item.PackFactor);
                                    item.ItemType = itemjs.optString("ItemType");
                                    if ("G".equals(item.ItemType)) {
                                        tvProType.setText("普通商品");
                                    } else if ("P".equals(item.ItemType)) {
                                        tvProType.setText("捆绑商品");
                                    } else if ("C".equals(item.ItemType)) {
                                        tvProType.setText("制单拆分");
                                    } else if ("U".equals(item.ItemType)) {
                                        tvProType.setText("制单组合");
                                    } else if ("Z".equals(item.ItemType)) {
                                        tvProType.setText("自动转货");
                                    } else if ("W".equals(item.ItemType)) {
                                        tvProType.setText("按个销售");
                                    } else if ("M".equals(item.ItemType)) {
                                        tvProType.setText("商品混售");
                                    }
                                    item.MeasureFlag = itemjs.optString("MeasureFlag");
                                    if ("P".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("普通");
                                    } else if ("Z".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("计重");
                                    } else if ("S".equals(item.MeasureFlag)) {
                                        tvPriceway.setText("计数");
                                    }
                                    item.DeductType = itemjs.optString("DeductType");
                                    if ("N".equals(item.DeductType)) {
                                        tvCommisway.setText("不提成");
                                    } else if ("R".equals(item.DeductType)) {
                                        tvCommisway.setText("按比率");
                                    } else if ("M".equals(item.DeductType)) {
                                        tvCommisway.setText("按金额");
                                    }
                                    item.Status = itemjs.optString("Status");
                                    if ("0".equals(item.Status)) {
                                        tvProstatus.setText("正常");
                                    } else if ("1".equals(item.Status)) {
                                        tvProstatus.setText("停购");
                                    } else if ("2".equals(item.Status)) {
                                        tvProstatus.setText("停售");
                                    } else if ("3".equals(item.Status)) {
                                        tvProstatus.setText("淘汰");
                                    }

                                    item.AllowDiscount = itemjs.optBoolean("AllowDiscount");
                                    if (item.AllowDiscount) {
                                        tvAllowDiscount.setText("是");
                                    }else{
                                        tvAllowDiscount.setText("否");
                                    }
                                    item.AllowchangePrice = itemjs.optBoolean("AllowChangePrice");
                                    item.AllowGive = itemjs.optBoolean("AllowGive");
                                    // getString throws when Description or ProductionDate is
                                    // missing. The catch then skips the rest, so the category,
                                    // brand and vendor labels stay unset.
                                    item.Description = itemjs.getString("Description");
                                    item.ValidityDays = itemjs.optInt("ValidityDays");
                                    etValidityDay.setText(String.valueOf(item.ValidityDays));
                                    // Keeps only the part before "T", so a value of the form
                                    // yyyy-MM-ddThh:mm:ss shows as yyyy-MM-dd. A JSON null comes
                                    // back as the text "null" and leaves the "-" placeholder.
                                    item.ProductionDate = itemjs.getString("ProductionDate").split("T")[0];
                                    if(!"null".equals(item.ProductionDate) && !TextUtils.isEmpty(item.ProductionDate) ){
                                        tvProductionDate.setText(item.ProductionDate);
                                    }

                                    // From each nested object, only the name reaches the form and
                                    // the id reaches item. That id is what SavePro sends in update
                                    // mode when the user picks nothing.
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
                                    Toast.makeText(mContext,
                                            "网络返回失败"
                                                    + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        // The image upload reply. base64Str is cleared before parsing, and success
                        // closes the screen; this is the close path when a create reply started an
                        // upload.
                        case FLAG_UPLOADIMG: {
                            base64Str = null;
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    Toast.makeText(mContext, "图片保存成功！", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(mContext,
                                            "图片保存失败"
                                                    + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        // Reply to Save(FlagCreateItem). CreateAndSavePic must run first, since it
                        // sets itemId and may start the upload. The result is returned to the
                        // caller only when needResult asked for it and an id is known. The screen
                        // closes here only when no image is waiting; otherwise the upload reply
                        // closes it.
                        case FlagCreateItem: {
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    CreateAndSavePic(jsobj);
                                    // itemId is also set in update mode (to ItemId), so an update
                                    // can return a result too.
                                    if(itemS != null && itemId != -1 && needResult !=null && "needResult".equals(needResult)){
                                        Intent itent =new Intent();
                                        Bundle b =new Bundle();
                                        b.putSerializable("item",itemS);
                                        itent.putExtras(b);
                                        setResult(CREATE_ITEM_RZ,itent);
                                    }
                                    if (base64Str == null) {
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(mContext,
                                            "网络返回失败"
                                                    + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        // Reply to Save(FlagSaveCreateItem). After saving, it opens a fresh
                        // new-item screen and closes this one, without waiting for any image
                        // upload it started.
                        case FlagSaveCreateItem:    {
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                if (jsobj.optInt("Code") == 0) {
                                    CreateAndSavePic(jsobj);
                                    Intent it = new Intent(mContext, LsAddGoodsActivity.class);
                                    it.putExtra("isCreate", AddNew);
                                    startActivity(it);
                                    finish();
                                } else {
                                    Toast.makeText(mContext,
                                            "网络返回失败"
                                                    + jsobj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        // Rebuilds the unit list from ItemUnits. If that array is missing,
                        // optJSONArray gives null, the loop throws, and the list stays empty after
                        // the clear.
                        case FlagGetUnitList: {
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                JSONArray unitsJsA = jsobj.optJSONArray("ItemUnits");
                                checkdetail_unit.clear();
                                for (int i = 0; i < unitsJsA.length(); i++) {
                                    CheckDetail obj = new CheckDetail();
                                    obj.setId(unitsJsA.getJSONObject(i).optLong("Id"));
                                    obj.setName(unitsJsA.getJSONObject(i).optString("Name"));
                                    obj.setCode(unitsJsA.getJSONObject(i).optString("Code"));
                                    checkdetail_unit.add(obj);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        // The pick cases only store the chosen object. The dialog listener's
                        // sure() copies its name into the label, and SavePro reads the stored pick
                        // later.
                        case FlagChoiceCategory: {
                            choiceCategory = (CheckDetail) msg.obj;
                        }
                        break;
                        case FlagChoiceBrand: {
                            choiceBrand = (CheckDetail) msg.obj;
                        }
                        break;
                        case FlagChoiceVendor: {
                            choiceVendor = (CheckDetail) msg.obj;
                        }
                        break;
                        case FlagChoiceProType: {
                            proTypeObj = (Obj) msg.obj;
                        }
                        break;
                        case FlagChoiceDenominate: {
                            denominateObj = (Obj) msg.obj;
                        }
                        break;
                        case FlagChoiceCommisway: {
                            commiswayObj = (Obj) msg.obj;
                        }
                        break;
                        case FlagChoiceProStatus: {
                            proStatusObj = (Obj) msg.obj;
                        }
                        break;
                        case FlagChoiceUnit: {
                            choiceUnit = (CheckDetail) msg.obj;
                        }
                        break;
                        case FlagChoiceAllowDiscount: {
                            proAllowDiscountObj = (Obj) msg.obj;
                        }
                        break;
                        // Defaults reply for new items. It overwrites the Default ids, fills the
                        // labels and prices, and stores the switch-like flags in item for SavePro
                        // to send. A non-zero Code dismisses the progress bar and shows the server
                        // Message.
                        case FlagGetNewDefaultItem: {        //获取默认值
                                    try {
                                        jsobj = new JSONObject(msg.obj.toString());
                                        if (jsobj.getInt("Code") == 0) {
                                            JSONObject jsobj_itemDefault = jsobj.getJSONObject("Item");
                                            if (jsobj_itemDefault != null) {
                                                if (item == null) {
                                                    item = new Item();
                                                }
                                                DefaultCategoId = jsobj_itemDefault.optLong("CategoryId");
                                                tvCategory.setText(CommonUtil.Null2emptyStr(jsobj_itemDefault.optString("CategoryName")));
                                                DefaultVendorId = jsobj_itemDefault.optLong("VendorId");
                                                tvVendor.setText(CommonUtil.Null2emptyStr(jsobj_itemDefault.optString("VendorName")));
                                                item.UnitId= jsobj_itemDefault.optLong("UnitId");
                                                tvUnit.setText(CommonUtil.Null2emptyStr(jsobj_itemDefault.optString("UnitName")));
                                                DefaultBrandId = jsobj_itemDefault.optLong("BrandId");
                                                tvBrand.setText(CommonUtil.Null2emptyStr(jsobj_itemDefault.optString("BrandName")));
                                                item.Specification =jsobj_itemDefault.optString("Specification");
                                                etSpecifi.setText(CommonUtil.Null2emptyStr(item.Specification));
                                                item.ItemType = jsobj_itemDefault.optString("ItemType");
                                                if ("G".equals(item.ItemType)) {
                                                    tvProType.setText("普通商品");
                                                } else if ("P".equals(item.ItemType)) {
                                                    tvProType.setText("捆绑商品");
                                                } else if ("C".equals(item.ItemType)) {
                                                    tvProType.setText("制单拆分");
                                                } else if ("U".equals(item.ItemType)) {
                                                    tvProType.setText("制单组合");
                                                } else if ("Z".equals(item.ItemType)) {
                                                    tvProType.setText("自动转货");
                                                } else if ("W".equals(item.ItemType)) {
                                                    tvProType.setText("按个销售");
                                                } else if ("M".equals(item.ItemType)) {
                                                    tvProType.setText("商品混售");
                                                }
                                                item.Mnemonic =jsobj_itemDefault.optString("Mnemonic");
                                                etMemoric.setText(CommonUtil.Null2emptyStr(item.Mnemonic));
                                                item.PurcPrice = jsobj_itemDefault.optDouble("PurcPrice");
                                                etBuyPrice .setText(""+ item.PurcPrice);
                                                item.SalePrice = jsobj_itemDefault.optDouble("SalePrice");
                                                etRetailPrice.setText(""+item.SalePrice);
                                                item.MinPrice= jsobj_itemDefault.optDouble("MinPrice");
                                                 etMinPrice.setText(""+item.MinPrice);
                                                item.VipPrice= jsobj_itemDefault.optDouble("VipPrice");
                                                // Same 800 ms delay as the detail reply. Setting the
                                                // retail price above fires the retail watcher
                                                // attached in new mode, whose 200 ms copy would
                                                // otherwise leave the VIP field equal to the retail
                                                // price.
                                                postDelayed(new Thread() {
                                                    @Override
                                                    public void run() {
                                                        etVipPrice.setText("" + item.VipPrice);
                                                    }
                                                }, 800L);
                                                item.TradePrice= jsobj_itemDefault.optDouble("TradePrice");
                                                ettradePrice.setText(""+item.TradePrice);
                                                item.DeductType = jsobj_itemDefault.optString("DeductType");
                                                if ("N".equals(item.DeductType)) {
                                                    tvCommisway.setText("不提成");
                                                } else if ("R".equals(item.DeductType)) {
                                                    tvCommisway.setText("按比率");
                                                } else if ("M".equals(item.DeductType)) {
                                                    tvCommisway.setText("按金额");
                                                }
                                                item.IsStock = jsobj_itemDefault.optString("IsStock");
                                                // A missing DeductValue or the text "null" gives 0;
                                                // any other value goes through optDouble.
                                                if (jsobj_itemDefault.isNull("DeductValue") || "null".equals(jsobj_itemDefault.getString("DeductValue"))) {
                                                    item.DeductValue = 0d;
                                                }else{
                                                    item.DeductValue =jsobj_itemDefault.optDouble("DeductValue");
                                                }
                                                // optInt gives 0 when PurchaseCycle is missing. The
                                                // int passes to Short.parseShort through its text,
                                                // so a value outside the short range throws and ends
                                                // this parse in the catch.
                                                if( !"".equals(CommonUtil.Null2emptyStr(jsobj_itemDefault.optInt("PurchaseCycle"))) ){
                                                    item.PurchaseCycle = Short.parseShort(jsobj_itemDefault.optInt("PurchaseCycle")+"");
                                                }
                                                item.DistributionPrice = jsobj_itemDefault.optDouble("DistributionPrice");
                                                item.AllowchangePrice=jsobj_itemDefault.optBoolean("AllowChangePrice");
                                                item.IsScore = jsobj_itemDefault.optBoolean("IsScore");
                                                item.AllowGive=jsobj_itemDefault.optBoolean("AllowGive");
                                                item.AllowDiscount= jsobj_itemDefault.optBoolean("AllowDiscount");
                                                item.AllowPromotion= jsobj_itemDefault.optBoolean("AllowPromotion");
                                                if (item.AllowDiscount) {
                                                    tvAllowDiscount.setText("是");
                                                }else{
                                                    tvAllowDiscount.setText("否");
                                                }
                                                item.AllowMemberDiscount= jsobj_itemDefault.optBoolean("AllowMemberDiscount");
                                            }
                                        } else {
                                            ProgressBarUtil.dismissBar(mContext);
                                            ShowAlertMessage.ShowAlertTipDialog(mContext, "接口返回失败", jsobj.getString("Message"), 0);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                            }
                            break;
                    }
                    break;
                }
                // For all three failure cases, base64Str is cleared first, so a later save does
                // not upload an image chosen before the failure.
                case 1001: {
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                }
                break;
                case 1002: {
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                }
                break;
                case 1007: {
                    base64Str = null;
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                }
                break;
            }
        }
    };

    /**
     * Runs on a successful create or update reply. In the create modes it shows the server's
     * mnemonic, toasts, and saves itemS locally under the new id. In update mode it uses ItemId
     * and either saves itemS as a new local row or copies only Status onto the existing one. Last,
     * it starts the image upload when both an id and an encoded picture exist.
     */
    private void CreateAndSavePic(JSONObject jsobj) {
        JSONObject createItem;
        createItem = jsobj.optJSONObject("CreatedItem");
        if (createItem != null) {
            // Long.parseLong throws when Id is not numeric. The caller's catch then skips the
            // result and finish steps.
            itemId = Long.parseLong(createItem.optString("Id"));
        }
        // The single | evaluates every comparison, but the result is the same as with ||.
        if(isCreate == AddNew | isCreate == AddCLONE | isCreate == AddCLOUD){
            if (createItem != null) {
                String Mnemonic = createItem.optString("Mnemonic");
                etMemoric.setText(Mnemonic);
            }
            Toast.makeText(mContext, "商品新建成功！", Toast.LENGTH_LONG).show();
            if (itemId != -1) {
                itemS.ItemId = itemId;
                itemS.save();
            }
        }else if(isCreate == AddUPDATE){
            itemId = ItemId;
            // Looks up local rows whose Item_id column matches; when there are several, only the
            // first is updated.
            List<Item> itemList = Item.find(Item.class, "Item_id=?",itemId+"");
            if (itemList.size() == 0) {
                itemS.save();
            }else{
                Item item = itemList.get(0);
                item.Status = itemS.Status;
                item.save();
            }
            Toast.makeText(mContext, "商品修改成功！", Toast.LENGTH_LONG).show();
        }
        // The upload reply arrives under FLAG_UPLOADIMG, which clears base64Str and closes the
        // screen on success.
        if (itemId != -1 && base64Str != null) {
            ProgressBarUtil.showBar(mContext, "图片上传中...");
            new Thread() {
                @Override
                public void run() {
                    goodsMhttp.LsUploadImage(FLAG_UPLOADIMG, base64Str, itemId);
                }
            }.start();
        }
    }

    private void copyValue(Item fromServer, Item localDb) {
    }

    /**
     * Three results are handled here. A scan fills the code field and starts the cloud lookup;
     * data must be non-null. Request 200 means the camera has finished and cropping of contentUri
     * starts, with its output file kept in newFile. Request 201 means cropping has finished, so
     * the cropped file is encoded and previewed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描条码结果回调
        if (requestCode == AddScanRequest && resultCode == ScanstorkActivity.RESULT_CODE) {
            String code = data.getStringExtra("code");
            etItemcode.setText(code);
            searchFromCloud(code);

        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {       //拍照完成后
                 newFile = CallSysAppUtils.startPhotoZoom(mContext,contentUri);
        }else if(requestCode == 201 && resultCode == Activity.RESULT_OK){      //裁剪完成后
                Uri2base64Code(newFile.toString());
           ivProPic.setImageURI(Uri.fromFile(newFile));
         }
    }

    //请求Android系统相关权限的回调方法
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 0 is the camera permission. Only when it is granted is the camera opened and its
        // Uri kept for cropping.
        switch (requestCode) {
            case 0:
                // The check needs exactly one result, so a request covering several permissions
                // counts as refused.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                    contentUri = CallSysAppUtils.OpenSysCamera(mContext);
                } else {
                    Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Created on the first picture click with handler_ulimg and reused after that; a click while
     * it is showing does nothing.
     */
    UploadImgDialog uploadImgDialog;
    Handler handler_ulimg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The upload dialog sends the camera Uri as PicUri. The crop step at request 200
                // needs it.
                case UploadImgDialog.PicUri:
                    contentUri = (Uri) msg.obj;
                    break;
            }
        }
    };

    /**
     * 从相册选择打开GalleryFinal
     */
    public void OpenGalleryFinal() {
        // Opens a single-photo gallery pick with request code 1. The first path is previewed and
        // encoded into base64Str for upload after the next save. A failure leaves the current
        // picture and base64Str as they were.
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
     * Decodes the file once to measure it and computes a factor num from that size. The size is
     * the decoded bitmap's byte count in KB, not the file size, and num is that size divided by
     * 200 in integer steps. For example, 1000 KB gives 5 and 399 KB gives 1, while 200 KB or less
     * keeps 1. inSampleSize stays 1, so the second decode is full size. num goes to
     * Bitmap2StrByBase64 together with the bitmap.
     */
    private void Uri2base64Code(String stringUri) {
        String urlStr = stringUri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sizeM = BitmapFactory.decodeFile(urlStr).getByteCount() / 1024;
        int num = 1;
        if (sizeM > 200) {
            num = sizeM / 200;
            options.inSampleSize = 1;
        }
        Bitmap bm = BitmapFactory.decodeFile(urlStr, options);
        Log.i("wechat", "压缩后图片的大小" + (bm.getByteCount()) / 1024 / 1024 + "M" + "宽度为" + bm.getWidth() + "高度为" + bm.getHeight());
        base64Str = UploadImage.Bitmap2StrByBase64(bm, num);
    }

    /**
     * Single click handler for every bound control; view.getId() selects the action.
     */
    @OnClick({R.id.iv_wback, R.id.tv_save, R.id.ly_category_view, R.id.iv_proPic, R.id.ly_unit_view,
            R.id.ly_brand_view, R.id.ly_vendor_view, R.id.iv_scan, R.id.iv_delete_code, R.id.ly_morevipPrice, R.id.ly_more, R.id.ly_proType_view
            , R.id.ly_priceway_view, R.id.ly_commisway_view, R.id.ly_prostatus_view, R.id.ly_production_date_view, R.id.ly_allowDiscount_view,
            R.id.ly_moretradePrice,R.id.tv_save_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                    onBackPressed();
                break;
            // The flag goes through to the save request and picks the reply branch: this button
            // closes the screen after saving, while tv_save_add reopens a blank form.
            case R.id.tv_save:
                    Save(FlagCreateItem);
                break;
            case R.id.iv_proPic:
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
            // Each list dialog gets its list, a pick flag and goodsDetailHandler, which stores the
            // pick. sure() then shows the picked name. cancel() clears only the stored pick, not
            // the label, so SavePro falls back to the default or loaded value.
            case R.id.ly_category_view: {
                ChoiceSingleDialog cdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_categories, FlagChoiceCategory, goodsDetailHandler);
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
            }
            break;
            case R.id.ly_unit_view: {
                ChoiceSingleDialog unitdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_unit, FlagChoiceUnit, goodsDetailHandler);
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
            }
            break;
            case R.id.ly_brand_view: {
                ChoiceSingleDialog bdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_brands, FlagChoiceBrand, goodsDetailHandler);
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
            }
            break;
            case R.id.ly_vendor_view: {
                ChoiceSingleDialog vdialog = new ChoiceSingleDialog(mContext, R.style.dialog, checkdetail_vendors, FlagChoiceVendor, goodsDetailHandler);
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
            }
            break;
            // The VIP tier section opens only when IsAllowMultiVipPrice is "Y". With any other
            // value the header turns gray and the section is forced closed; otherwise each click
            // toggles it.
            case R.id.ly_morevipPrice:
                //判断是否允许使用多级会员价
                String isAllowMultiVipPrice  =SysParm.getSystem("IsAllowMultiVipPrice","");
                if(!"Y".equals(isAllowMultiVipPrice)) {
                    tvMVipText.setTextColor(getResources().getColor(R.color.gray));
                    lyVipMore.setVisibility(View.GONE);
                    ivMvipArrow.setImageResource(R.drawable.arrawright);
                }else{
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
            case R.id.ly_moretradePrice:
                //判断是否允许使用多级批发价
                String isAllowMultiTradePrice  =SysParm.getSystem("IsAllowMultiTradePrice","");
                if(!"Y".equals(isAllowMultiTradePrice)) {
                    tvMTradeText.setTextColor(getResources().getColor(R.color.gray));
                    lytradeMore.setVisibility(View.GONE);
                    ivMtradeArrow.setImageResource(R.drawable.arrawright);
                }else{
                    tvMTradeText.setTextColor(getResources().getColor(R.color.black_color));
                    if (ifOpenMoretrade) {
                        ifOpenMoretrade = false;
                        lytradeMore.setVisibility(View.VISIBLE);
                        ivMtradeArrow.setImageResource(R.drawable.arrawdown);
                    } else {
                        ifOpenMoretrade = true;
                        lytradeMore.setVisibility(View.GONE);
                        ivMtradeArrow.setImageResource(R.drawable.arrawright);
                    }
                }
                break;
            // Toggles the extra fields. The allow-discount row and its divider follow the section
            // only when Constant.isLsPro is set.
            case R.id.ly_more:
                if (ifOpenMore) {
                    ifOpenMore = false;
                    lyMoreblock.setVisibility(View.VISIBLE);
                    ivMoreArrow.setImageResource(R.drawable.arrawdown);
                    if(Constant.isLsPro){
                        lyAllowDiscount_view.setVisibility(View.VISIBLE);
                        vAllowDiscount.setVisibility(View.VISIBLE);
                    }
                } else {
                    ifOpenMore = true;
                    lyMoreblock.setVisibility(View.GONE);
                    ivMoreArrow.setImageResource(R.drawable.arrawright);
                    if(Constant.isLsPro){
                        lyAllowDiscount_view.setVisibility(View.GONE);
                        vAllowDiscount.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ly_proType_view: {
                ChoiceSimpleSingleDialog proType_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, obj_proType, FlagChoiceProType, goodsDetailHandler);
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
            }
            break;
            // The stored pick only marks that a choice was made; SavePro maps the label text back
            // to a code.
            case R.id.ly_priceway_view: {
                ChoiceSimpleSingleDialog priceway_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, obj_denominate, FlagChoiceDenominate, goodsDetailHandler);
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
            }
            break;
            case R.id.ly_commisway_view: {
                ChoiceSimpleSingleDialog commisway_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, obj_commisway, FlagChoiceCommisway, goodsDetailHandler);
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
            }
            break;
            case R.id.ly_prostatus_view: {
                ChoiceSimpleSingleDialog prostatus_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, obj_proStatus, FlagChoiceProStatus, goodsDetailHandler);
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
            }
            break;
            // The date picker is sized from the root view and starts from the current label, "-"
            // or a date. The chosen text becomes the label that SavePro sends.
            case R.id.ly_production_date_view:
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
            case R.id.ly_allowDiscount_view: {
                ChoiceSimpleSingleDialog allowDiscount_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, obj_allowDiscounts, FlagChoiceAllowDiscount, goodsDetailHandler);
                allowDiscount_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (proAllowDiscountObj != null) {
                            tvAllowDiscount.setText(proAllowDiscountObj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        proAllowDiscountObj = null;
                    }
                };
                allowDiscount_dialog.show();
            }
                break;
            case R.id.tv_save_add:
                Save(FlagSaveCreateItem);
                break;
        }
    }

    /**
     * 对输入的字符段进行非空判断
     * @param flag
     */
    private void Save(final int flag){
        //非空验证
        if ("".equals("" + etItemcode.getText())) {
            // Checks run in a fixed order and stop at the first failure: code, name, name length,
            // category label, retail against minimum price, then buy against retail. Only when all
            // pass does SavePro run.
            Toast.makeText(mContext, "条码不能输入为空！", Toast.LENGTH_LONG).show();
        } else {
            // The name must be non-empty and shorter than 64 characters: 63 passes and 64 is
            // rejected. The category check reads the label, which the defaults reply or a pick
            // fills in.
            String NameStr = "" + etItemName.getText();
            if ("".equals(NameStr)) {
                Toast.makeText(mContext, "品名不能输入为空！", Toast.LENGTH_LONG).show();
                } else if (NameStr.length() >= 64) {
                    Toast.makeText(mContext, "取名超过64个文字的长度！", Toast.LENGTH_LONG).show();
                }
                else if ("".equals("" + tvCategory.getText())) {
                Toast.makeText(mContext, "类别不能选择为空！", Toast.LENGTH_LONG).show();
            } else{
                String buyPriceStr= ""+etBuyPrice.getText();
                String retailPriceStr= ""+etRetailPrice.getText();
                String minPriceStr = "" + etMinPrice.getText();
                // Blank minimum or retail text counts as 0, so a blank retail price with a minimum
                // of 6 is rejected. Non-numeric text throws on the main thread, so these fields
                // must hold numbers.
                double minPriceDou = Double.parseDouble("".equals(minPriceStr.trim())?"0":minPriceStr.trim());
                double retailPriceDou= Double.parseDouble("".equals(retailPriceStr.trim())?"0":retailPriceStr.trim());
                if(retailPriceDou < minPriceDou){
                    Toast.makeText(mContext, "零售价不允许小于最低售价!", Toast.LENGTH_LONG).show();
                }else {
                    // If the buy or retail price is blank the comparison is skipped and the save
                    // goes ahead.
                    if (("".equals(buyPriceStr.trim())) || ("".equals(retailPriceStr.trim()))) {             //进货价或零售价为空
                        SavePro(flag);
                    } else {
                        double buyPriceDou = Double.parseDouble(buyPriceStr);
                        // Buy price above retail price, for example 12 against 10. A new item is
                        // refused outright; in the other modes a dialog asks, and "保存" continues
                        // with SavePro.
                        if(buyPriceDou > Double.parseDouble(retailPriceStr)){                               //进货价大于零售价
                            if(isCreate ==  AddNew){
                                Toast.makeText(mContext, "进货价不能大于零售价！", Toast.LENGTH_LONG).show();
                            }else{
                                MessageDialog dialog = new MessageDialog(mContext, "零售价小于进货价,是否继续保存？","保存","取消",0);
                                dialog.show();
                                dialog.listenner=new MessageDialog.DialogLiatenner() {
                                    @Override
                                    public void sure() {
                                        SavePro(flag);
                                    }
                                    @Override
                                    public void cancel() {
                                    }
                                };
                            }
                        }else{
                            SavePro(flag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the record on a worker thread and sends it. itemS reuses item when one was loaded, so
     * fields left blank or unpicked keep their loaded values. The category and brand fall back to
     * the defaults except in update mode.
     */
    private void SavePro(final int flag) {
        new Thread() {
            @Override
            public void run() {
                itemS = new Item();
                if (item != null) {
                    itemS = item;
                }
                itemS.ItemCode = "" + etItemcode.getText();
                itemS.ItemName = "" + etItemName.getText();
                if(choiceCategory != null){
                    itemS.CategoryId = choiceCategory.getId();
                }else{
                    if(isCreate != AddUPDATE )
                     itemS.CategoryId = DefaultCategoId;
                }
                itemS.Specification = "" + etSpecifi.getText();
                if(choiceUnit != null){
                    itemS.UnitId = choiceUnit.getId();
                    itemS.UnitName = choiceUnit.getName();
                }
                if(choiceBrand != null){
                    itemS.BrandId = choiceBrand.getId();
                }else{
                    if(isCreate != AddUPDATE )
                    itemS.BrandId = DefaultBrandId;
                }

                // Each numeric field overwrites itemS only when non-empty and must parse as a
                // double; blank keeps the value itemS already had.
                if (!"".equals("" + etStork.getText())) {
                    itemS.initialstock = Double.parseDouble("" + etStork.getText());
                }
                if (!"".equals("" + etBuyPrice.getText())) {
                    itemS.PurcPrice = Double.parseDouble("" + etBuyPrice.getText());
                }
                if (!"".equals("" + etRetailPrice.getText())) {
                    itemS.SalePrice = Double.parseDouble("" + etRetailPrice.getText());
                    itemS.OriginalPrice = Double.parseDouble("" + etRetailPrice.getText());
                }
                if (!"".equals("" + etMinPrice.getText())) {
                    itemS.MinPrice = Double.parseDouble("" + etMinPrice.getText());
                }

                //会员价:有输入且不为0时用输入的vipPrice,否则用零售价
                if (!"".equals("" + etVipPrice.getText()) && Double.parseDouble("" + etVipPrice.getText()) != 0) {
                    // For example, VIP text "0" with a retail price of 9.5 sends a VipPrice of
                    // 9.5.
                    itemS.VipPrice = Double.parseDouble("" + etVipPrice.getText());
                } else {
                    itemS.VipPrice = itemS.SalePrice;
                }
                if (!"".equals("" + etVipPrice2.getText())) {
                    itemS.VipPrice2 = Double.parseDouble("" + etVipPrice2.getText());
                }
                if (!"".equals("" + etVipPrice3.getText())) {
                    itemS.VipPrice3 = Double.parseDouble("" + etVipPrice3.getText());
                }
                if (!"".equals("" + etVipPrice4.getText())) {
                    itemS.VipPrice4 = Double.parseDouble("" + etVipPrice4.getText());
                }
                if (!"".equals("" + etVipPrice5.getText())) {
                    itemS.VipPrice5 = Double.parseDouble("" + etVipPrice5.getText());
                }

                if (!"".equals("" + ettradePrice.getText())) {
                    itemS.TradePrice = Double.parseDouble("" + ettradePrice.getText());
                }
                if (!"".equals("" + ettradePrice2.getText())) {
                    itemS.TradePrice2 = Double.parseDouble("" + ettradePrice2.getText());
                }
                if (!"".equals("" + ettradePrice3.getText())) {
                    itemS.TradePrice3 = Double.parseDouble("" + ettradePrice3.getText());
                }
                if (!"".equals("" + ettradePrice4.getText())) {
                    itemS.TradePrice4 = Double.parseDouble("" + ettradePrice4.getText());
                }
                if (!"".equals("" + ettradePrice5.getText())) {
                    itemS.TradePrice5 = Double.parseDouble("" + ettradePrice5.getText());
                }


                // An empty mnemonic or the literal text "null" is rebuilt from the name's first
                // letters and cut to 10 characters. It is written back to the field on the UI
                // thread because this code runs on a worker thread. A typed mnemonic is cut to 10
                // characters for the record only; the field keeps the full text.
                if ("".equals("" + etMemoric.getText()) | "null".equals("" + etMemoric.getText())) {
                    //根据品名生成助记码,在主线程中显示
                    String memoric = FirstPinyinUtil.getAllFirstLetter(etItemName.getText().toString());
                    final String genMemoric = memoric.length() > 10 ? memoric.substring(0, 10) : memoric;
                    itemS.Mnemonic = genMemoric;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etMemoric.setText(genMemoric);
                        }
                    });
                } else {
                    String memoric = etMemoric.getText().toString();
                    if (memoric.length() > 10) {
                        itemS.Mnemonic = memoric.substring(0, 10);
                    } else {
                        itemS.Mnemonic = memoric;
                    }
                }

                if (!"".equals("" + etGuige.getText())) {
                    itemS.PackFactor = Double.parseDouble("" + etGuige.getText());
                }
                // Maps the chosen label to its code. With no pick, only a non-update record whose
                // ItemType is an empty string becomes "G"; a null ItemType stays null because
                // "".equals(null) is false.
                if (proTypeObj != null) {
                    if ("普通商品".equals(proTypeObj.getName())) {
                        itemS.ItemType = "G";
                    } else if ("捆绑商品".equals(proTypeObj.getName())) {
                        itemS.ItemType = "P";
                    } else if ("制单拆分".equals(proTypeObj.getName())) {
                        itemS.ItemType = "C";
                    } else if ("制单组合".equals(proTypeObj.getName())) {
                        itemS.ItemType = "U";
                    } else if ("自动转货".equals(proTypeObj.getName())) {
                        itemS.ItemType = "Z";
                    } else if ("按个销售".equals(proTypeObj.getName())) {
                        itemS.ItemType = "W";
                    } else if ("商品混售".equals(proTypeObj.getName())) {
                        itemS.ItemType = "M";
                    }
                }else{
                    if(isCreate != AddUPDATE && "".equals(itemS.ItemType)){
                        itemS.ItemType  = "G";
                    }
                }
                // With a pick, the code comes from the current label text. The defaults for
                // measure flag, commission type and status follow the same empty-string rule as
                // ItemType.
                if (denominateObj != null) {
                    if ("普通".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "P";
                    } else if ("计重".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "Z";
                    } else if ("计数".equals("" + tvPriceway.getText())) {
                        itemS.MeasureFlag = "S";
                    }
                }else{
                    if(isCreate != AddUPDATE && "".equals(itemS.MeasureFlag))
                    itemS.MeasureFlag = "P";
                }
                if (commiswayObj != null) {
                    if ("不提成".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "N";
                    } else if ("按比率".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "R";
                    } else if ("按金额".equals("" + tvCommisway.getText())) {
                        itemS.DeductType = "M";
                    }
                }else{
                    if(isCreate != AddUPDATE && "".equals(itemS.DeductType))
                    itemS.DeductType = "N";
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
                }else{
                    if(isCreate != AddUPDATE && "".equals(itemS.Status))
                    itemS.Status = "0";
                }
                if (!TextUtils.isEmpty(etValidityDay.getText().toString())) {
                    itemS.ValidityDays = Integer.parseInt(etValidityDay.getText().toString());
                }
                // Without a picked date, itemS keeps the ProductionDate it already held, for
                // example the one loaded in update mode.
                if (!TextUtils.isEmpty(tvProductionDate.getText()) && !"-".equals(tvProductionDate.getText().toString())) {
                    itemS.ProductionDate = tvProductionDate.getText().toString();
                }
                // The discount flag changes only after a pick; otherwise the loaded or default
                // value is sent.
                if(proAllowDiscountObj !=null){
                    if ("是".equals("" + tvAllowDiscount.getText())) {
                        itemS.AllowDiscount = true;
                    } else if ("否".equals("" + tvAllowDiscount.getText())) {
                        itemS.AllowDiscount = false;
                    }
                }

                // Create requests carry the vendor as a separate ItemVendor. Its id comes from the
                // pick, then DefaultVendorId, or in update mode from the loaded VendorId.
                // itemS.VendorId changes only on a pick.
                ItemVendor itemVendor = new ItemVendor();
                if(choiceVendor != null){
                    itemVendor.Id = choiceVendor.getId();
                    itemS.VendorId =choiceVendor.getId();
                }else{
                    if(isCreate != AddUPDATE )
                        itemVendor.Id = DefaultVendorId;
                    else
                        itemVendor.Id = itemS.VendorId;
                }
                // The create modes post to itemcreate with the vendor, and update posts to
                // updateitem with ItemId set. flag comes back as msg.arg1 on goodsDetailHandler
                // and selects the reply branch.
                if (isCreate == AddNew | isCreate == AddCLONE | isCreate == AddCLOUD) {
                    goodsMhttp.CreateGoods("client/clientitems/itemcreate", flag, itemS, itemVendor);
                } else if (isCreate == AddUPDATE) {
                    itemS.ItemId = ItemId;
                    goodsMhttp.LsCreateGoods("client/clientitems/updateitem", flag, itemS);
                }
            }


        }.start();
    }

    /**
     * Clears the pick lists filled in onCreate when the screen is destroyed.
     */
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
        obj_allowDiscounts.clear();
    }
}
