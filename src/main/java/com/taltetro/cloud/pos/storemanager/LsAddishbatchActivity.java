/*
 * Creates a new stock-check batch. The user picks a scope (single item, category, brand or whole
 * store) with four radio buttons, can add a memo, and then saves. Saving runs on a worker thread,
 * which maps the scope label shown on screen to a CheckRange number, collects ticked categories or
 * brands from RangeItemAdapter's static selection state, and sends the request through LsDishHttp.
 * The reply comes back on addhandler as what 1000 with arg1 FlayDishAdd, or as what 1001, 1002 or
 * 1007 for failures, and each of these closes the progress bar. A success reply carrying one
 * specific message about unapproved batches opens a confirmation dialog that can resend the
 * request with ValidNoApproved false.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Brand;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.RangeItemAdapter;
import com.taltetro.tdhelper.net.LsDishHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsAddishbatchActivity extends Activity {


    public final String Tag = this.getClass().getSimpleName();
    public Context mContext;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_batchno)
    TextView tvBatchno;
    @BindView(R.id.tv_dishbranch)
    TextView tvDishbranch;
    @BindView(R.id.rb_singledish)
    RadioButton rbSingledish;
    @BindView(R.id.rb_categorydish)
    RadioButton rbCategorydish;
    @BindView(R.id.rb_brandish)
    RadioButton rbBrandish;
    @BindView(R.id.rb_alldish)
    RadioButton rbAlldish;
    @BindView(R.id.rg_scope)
    RadioGroup rgScope;
    @BindView(R.id.tv_dishscope)
    TextView tvDishscope;
    @BindView(R.id.iv_scope_arrow)
    ImageView ivScopeArrow;
    @BindView(R.id.et_memo)
    EditText eTmemo;
    @BindView(R.id.tv_save)
    TextView tvSave;
    /**
     * The arg1 value that tags the add-batch reply. save passes it to onAddBatchNo, and addhandler
     * looks for it in arg1 of a what-1000 message.
     */
    public static final int FlayDishAdd = 110;
    public LsDishHttp dishhttp;
    List<Category> categories;
    List<Brand> brands;
    /**
     * CheckDetail copies of the stored categories and brands, built in onCreate and passed to the
     * range dialogs as their choice lists.
     */
    List<CheckDetail> checkdetail_categories = new ArrayList<>();
    List<CheckDetail> checkdetail_brands = new ArrayList<>();
    SharedPreUtil pref;
    MessageDialog dialog;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * can touch views and dialogs. LsDishHttp is given this handler in onCreate.
     */
    public Handler addhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayDishAdd:{
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                // Code, Message, SheetNo and SheetId are all read before any
                                // branch. If one of them is missing, the JSONException is only
                                // printed, so the user sees neither a toast nor a dialog.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String message = jsobj.getString("Message");
                                String SheetNo = jsobj.getString("SheetNo");
                                String SheetId = jsobj.getString("SheetId");
                                // A success code together with this exact message is treated as a
                                // request for confirmation. sure() resends through save(false).
                                if (code == 0 && "存在未审核的批号是否继续新增,请确认?".equals(message)) {
                                    // If the dialog is already showing it is left as it is, so
                                    // repeated replies do not stack dialogs.
                                    if (dialog != null && dialog.isShowing()) {

                                    } else {
                                        dialog = new MessageDialog(mContext, message, "确定", "取消", 0);
                                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                                            @Override
                                            public void sure() {
                                                if (!ProgressBarUtil.isShowing()) {
                                                    ProgressBarUtil.showBar(mContext, "请稍等");
                                                }
                                                save(false);
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        };
                                        dialog.show();
                                    }
                                } else if (code == 0 && SheetId != null) {
                                    // On success the sheet number is shown on screen and also
                                    // stored in the static SharedPreUtil.BatchNo.
                                    tvBatchno.setText(SheetNo);
                                    SharedPreUtil.BatchNo = SheetNo;
                                    ToastUtils.ToastMessage(LsAddishbatchActivity.this, "保存成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                        default:
                            break;

                    }
                    break;
                case 1001:
                    // Each failure case closes the progress bar first, then shows an alert with
                    // the text carried in obj.
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
                default:
                    break;

            }
        }

        ;
    };
    HashMap m_add = new HashMap();

    @Override
    protected void onDestroy() {
        // Empties the category and brand lists and the CheckDetail copies that onCreate built from
        // them.
        super.onDestroy();
        categories.clear();
        brands.clear();
        checkdetail_categories.clear();
        checkdetail_brands.clear();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addbatchnum);
        mContext = this;
        ButterKnife.bind(this);
        tvDishbranch.setText(SysParm.getSystem("BranchName", "本门店"));
        pref = new SharedPreUtil(this);
        dishhttp = new LsDishHttp(this, addhandler);
        // Wires the four scope buttons. The value strings 0 to 3 are the scope numbers that the
        // listener switches on.
        setRb(rbSingledish, SharedPreUtil.dishscope, "0");
        setRb(rbCategorydish, SharedPreUtil.dishscope, "1");
        setRb(rbBrandish, SharedPreUtil.dishscope, "2");
        setRb(rbAlldish, SharedPreUtil.dishscope, "3");

        categories = Category.listAll(Category.class);
        //循环插入类别
        for (int i = 0; i < categories.size(); i++) {
            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(categories.get(i).getCategoryId());
            cd_c.setCode(categories.get(i).getCode());
            cd_c.setName(categories.get(i).getName());
            checkdetail_categories.add(cd_c);
        }
        brands = Brand.listAll(Brand.class);
        //循环插入品牌
        for (int i = 0; i < brands.size(); i++) {

            CheckDetail cd_c = new CheckDetail();
            cd_c.setId(brands.get(i).BrandId);
            cd_c.setCode(brands.get(i).Code);
            cd_c.setName(brands.get(i).Name);
            checkdetail_brands.add(cd_c);
        }
    }

    //设置盘点范围
    public void setRb(RadioButton rb, String flag, final String value) {

        // When the button becomes checked, the listener writes its scope label into tvDishscope,
        // and save later reads that label back. For category or brand scope it also opens the
        // range picker over the matching CheckDetail list. The checked button turns blue with
        // white text; when the RadioGroup unchecks the previous button, that one runs the gray
        // branch.
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中的radioButton设置蓝色背景,未选中的设置灰色背景
                    switch (Integer.parseInt(value)) {
                        case 0://单品盘点
                            tvDishscope.setText("单品盘点");
                            break;
                        case 1://类别盘点
                            tvDishscope.setText("类别盘点");
                            // save reads the selection from RangeItemAdapter's static SelectedItem
                            // and list. sure() leaves them in place, while cancel() clears both,
                            // so a cancelled pick leaves save nothing to send.
                            CheckRangeListDialog cdialog = new CheckRangeListDialog(mContext, R.style.dialog, checkdetail_categories, 1);
                            cdialog.listenner = new CheckRangeListDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                }

                                @Override
                                public void cancel() {
                                    RangeItemAdapter.SelectedItem.clear();
                                    RangeItemAdapter.list.clear();

                                }
                            };
                            cdialog.show();
                            break;
                        case 2://品牌盘点
                            tvDishscope.setText("品牌盘点");
                            // Same flow as the category picker, but over the brand copies and with
                            // mode 2.
                            CheckRangeListDialog bdialog = new CheckRangeListDialog(mContext, R.style.dialog, checkdetail_brands, 2);
                            bdialog.listenner = new CheckRangeListDialog.DialogLiatenner() {
                                @Override
                                public void sure() {

                                }

                                @Override
                                public void cancel() {
                                    RangeItemAdapter.SelectedItem.clear();
                                    RangeItemAdapter.list.clear();

                                }
                            };
                            bdialog.show();
                            break;
                        case 3://全场盘点
                            tvDishscope.setText("全场盘点");
                            break;
                    }
                    buttonView.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    buttonView.setTextColor(getResources().getColor(R.color.white));


                } else {
                    buttonView.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    buttonView.setTextColor(getResources().getColor(R.color.text_gray));

                }
            }
        });
    }

    @OnClick({R.id.iv_wback, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_save:
                //点击保存直接校验所有信息是否合法
                if (!ButtonUtil.isFastDoubleClick()) {
                    // The progress bar is shown only if it is not already up. save(true) sends
                    // ValidNoApproved true on this first attempt, and only the confirmation dialog
                    // resends with false.
                    if (!ProgressBarUtil.isShowing()) {
                        ProgressBarUtil.showBar(mContext, "请稍等");
                    }
                    save(true);
                }
                break;


        }
    }

    private void save(boolean validNoApproved) {
        // Builds the request on a worker thread. Every early exit goes back to the UI thread to
        // close the progress bar shown before the call and to show a toast.
        new Thread() {
            public void run() {
                // m_add is a shared field and is cleared on every run. Without this, keys from an
                // earlier attempt, such as CheckDetail after switching to whole-store scope, would
                // be sent with this request.
                m_add.clear();
                String tvdishscope;
                //盘点范围需要分开传参
                if (tvDishscope != null) {
                    tvdishscope = tvDishscope.getText().toString();
                    //如果没选择盘点范围,则不进行下一步
                    if ("请选择".equals(tvdishscope)) {
                        LsAddishbatchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBarUtil.dismissBar(mContext);
                                Toast.makeText(LsAddishbatchActivity.this, "请选择盘点范围", Toast.LENGTH_LONG).show();
                            }
                        });

                        return;
                    }
                    // The labels compared here come from setRb. Text that matches none of the four
                    // adds no CheckRange key.
                    if ("单品盘点".equals(tvdishscope)) {
                        m_add.put("CheckRange", 0);
                    } else if ("类别盘点".equals(tvdishscope)) {
                        m_add.put("CheckRange", 1);
                        JSONArray jsArray = new JSONArray();

                        // SelectedItem and list are read in parallel by index, and entry j is sent
                        // when SelectedItem.get(j) is true. For example, flags [true, false, true]
                        // send list items 0 and 2 as JSON.
                        for (int j = 0; j < RangeItemAdapter.SelectedItem.size(); j++) {

                            if (RangeItemAdapter.SelectedItem.get(j)) {
                                jsArray.put(JSONUtils.toJSON(RangeItemAdapter.list.get(j)));
                            }
                        }

                        //如果类别盘点,不选择类别则不进行下一步
                        if (jsArray.length() <= 0) {
                            LsAddishbatchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar(mContext);
                                    Toast.makeText(mContext, "类别盘点需要选择类别", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        m_add.put("CheckDetail", jsArray);
                    } else if ("品牌盘点".equals(tvdishscope)) {
                        m_add.put("CheckRange", 2);
                        JSONArray jsArray = new JSONArray();

                        for (int j = 0; j < RangeItemAdapter.SelectedItem.size(); j++) {

                            if (RangeItemAdapter.SelectedItem.get(j)) {
                                jsArray.put(JSONUtils.toJSON(RangeItemAdapter.list.get(j)));
                            }
                        }
                        // This is the same empty-selection guard as for categories, applied to
                        // brands.
                        if (jsArray.length() <= 0) {
                            LsAddishbatchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar(mContext);
                                    Toast.makeText(mContext, "品牌盘点需要选择品牌", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        m_add.put("CheckDetail", jsArray);
                    } else if ("全场盘点".equals(tvdishscope)) {
                        m_add.put("CheckRange", 3);
                    }
                }

                // Memo is added only when the field text is neither empty nor the literal word
                // null.
                if (eTmemo != null && !"null".equals("" + eTmemo.getText()) & !"".equals("" + eTmemo.getText())) {
                    m_add.put("Memo", "" + eTmemo.getText());
                }
                // This key is always sent: true on the first save, and false when the request is
                // resent from the confirmation dialog.
                m_add.put("ValidNoApproved", validNoApproved);


                // The reply arrives on addhandler, and FlayDishAdd tags it as the answer to this
                // request.
                dishhttp.onAddBatchNo("client/clientbatchno/createbatchno", FlayDishAdd, m_add);

            }
        }.start();
    }
}
