/*
 * Runs one vendor screen that creates, shows, edits or deletes a vendor record. When the launching
 * intent carries extras, the "item" vendor fills the form and the delete button appears; otherwise
 * the form starts empty. Save and delete build a JSON body on a worker thread and pass it to
 * vendorHttp.saveVendor with an endpoint and two int tags, and the reply comes back through
 * addvendorhandler, which picks a toast or alert from msg.what, arg1 and arg2. The phone icon
 * dials the entered number, asking for the call permission first when needed. When
 * Constant.isLsPro is set, the form becomes read-only.
 */
package com.taltetro.cloud.pos.purcharse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CommonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.net.VendorHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVendorActivity extends Activity {

    private Context mContext;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_momerycode)
    EditText etMomerycode;

    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.rb_normal)
    RadioButton rbNormal;
    @BindView(R.id.rb_lock)
    RadioButton rbLock;
    @BindView(R.id.rg_bt)
    RadioGroup rgBt;
    @BindView(R.id.et_contactperson)
    EditText etContactperson;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_memo)
    EditText etMemo;

    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.iv_phone)
    ImageView ivPhone;
    @BindView(R.id.ly_status)
    View lyStatus;


    private String TAG = getClass().getSimpleName();
    VendorHttp vendorHttp;
    /**
     * Status value sent on save: "Y" when the normal radio is checked and "N" for the lock radio,
     * kept in step by the radio group listener set up in onCreate.
     */
    public String checked="Y";
    /**
     * Stays null when the screen opens without extras; when set, save adds its VendorId as "Id"
     * and delete uses it as the target.
     */
    Vendor vendor;
    /**
     * Tags handed to saveVendor; the handler's result branch reacts only when arg1 equals FlaySave
     * and then checks arg2 against these two to word the toast.
     */
    public static final int FlaySave=102;
    public static final int FlayDelete=103;

    /**
     * ButterKnife routes clicks on the back arrow, save, delete and phone views here.
     */
    @OnClick({R.id.iv_back, R.id.tv_save,R.id.tv_delete, R.id.iv_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_delete:
                // Nothing is sent until the user confirms; cancel() does nothing, so the dialog
                // just closes.
                MessageDialog dialog = new MessageDialog(mContext, "您将删除此供应商，是否确定？", "确定", "取消", 0);
                dialog.listenner = new MessageDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        // The request runs on its own thread, so the handler is the only place the
                        // outcome is seen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsobj = new JSONObject();
                                    // vendor is assigned only in the extras branch of onCreate,
                                    // the same branch that makes the delete button visible.
                                    jsobj.put("Id", vendor.VendorId );
                                    // The save path passes FlaySave twice, so the handler's arg2
                                    // check is what tells the two results apart.
                                    vendorHttp.saveVendor("client/ClinentVendor/DelVendor", FlaySave, FlayDelete, jsobj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void cancel() {

                    }
                };
                dialog.show();


                break;
            case R.id.tv_save:
                // Reads the form and calls the network on a worker thread, so any UI feedback must
                // go back through runOnUiThread or the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsobj = new JSONObject();
                            // Prefixing "" turns the Editable into a String, so an empty field
                            // gives "" and is rejected by the check below.
                            String name = "" + etName.getText();
                            if (name == null || "null".equals(name) || "".equals(name)) {
                                // Toast must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "名称不能为空！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Returning here ends the worker thread without any request, so no
                                // reply reaches the handler.
                                return;
                            }
                            jsobj.put("Name", name);
                            // Create and edit share the EditVendor endpoint; the only difference
                            // in the payload is whether "Id" is present.
                            if(vendor!=null){
                                jsobj.put("Id", vendor.VendorId );
                            }


                            String MomeryStr = "" + etMomerycode.getText();
                            if (MomeryStr == null || "null".equals(name) || "".equals(name)) {
                            } else
                                jsobj.put("Mnemonic", MomeryStr);

                            // "Type" and "VendorType" are fixed constants on every save,
                            // independent of any input.
                            jsobj.put("Type", "G");
                            jsobj.put("Status", checked);
                            // Optional fields are always sent, as "" when left blank, so clearing
                            // a field in the form also clears it in the payload.
                            jsobj.put("Contacts", "" + etContactperson.getText());
                            jsobj.put("Phone", "" + etPhone.getText());
                            jsobj.put("Address", "" + etAddress.getText());
                            jsobj.put("Memo", "" + etMemo.getText());
                            jsobj.put("VendorType", "C");

                            vendorHttp.saveVendor("client/ClinentVendor/EditVendor", FlaySave, FlaySave, jsobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case R.id.iv_phone:
                // Kept in a field because, when permission must be requested, the dial happens
                // later in onRequestPermissionsResult and needs the number then.
                phonestr = "" + etPhone.getText();
                Log.i(TAG,phonestr);
                if (phonestr == null || "null".equals(phonestr) || "".equals(phonestr)) {

                    Toast.makeText(mContext, "电话号码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }else {
                    // Either dials at once or opens the permission prompt; the returned flag is
                    // not used here.
                    checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_add_vendor);
        // Binding must come before any view field is touched below, or those fields are still
        // null.
        ButterKnife.bind(this);
        if (Constant.isLsPro) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        mContext = this;
        // The handler is passed in here, so every saveVendor reply for this screen is delivered to
        // addvendorhandler.
        vendorHttp = new VendorHttp(this, addvendorhandler);
        tvName.setText(Html.fromHtml("名称 <font color='#fc403d'>*</font>"));
        // The listener is registered before the setChecked calls below, so the initial selection
        // also applies the colours and sets checked.
        rgBt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbNormal.getId()) {
                    rbNormal.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    rbNormal.setTextColor(getResources().getColor(R.color.white));
                    rbLock.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    rbLock.setTextColor(getResources().getColor(R.color.text_gray));
                    checked="Y";
                } else if (checkedId == rbLock.getId()) {
                    rbLock.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    rbLock.setTextColor(getResources().getColor(R.color.white));
                    rbNormal.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    rbNormal.setTextColor(getResources().getColor(R.color.text_gray));
                    checked="N";
                }
            }
        });
        // No extras means a new vendor: Normal is preselected, giving Status "Y".
        Bundle bd = getIntent().getExtras();
        if (bd == null) {
            rbNormal.setChecked(true);
        } else {
            tvTitle.setText("供应商详情");
            // Optional fields go through Null2emptyStr before display, while Name is set directly.
            vendor=(Vendor) bd.getSerializable("item");
            tvCode.setText(CommonUtil.Null2emptyStr(vendor.Code));
            etName.setText(vendor.Name);
            etMomerycode.setText(CommonUtil.Null2emptyStr(vendor.Mnemonic));
            etContactperson.setText(CommonUtil.Null2emptyStr(vendor.Contacts));
            etPhone.setText(CommonUtil.Null2emptyStr(vendor.Phone));
           etAddress.setText(CommonUtil.Null2emptyStr(vendor.Address));
            // A Status other than "Y" or "N" leaves both radios unchecked, and checked keeps its
            // default "Y", so saving would send "Y".
            if("N".equals(vendor.Status)){
                rbLock.setChecked(true);
            }else if("Y".equals(vendor.Status)){
                rbNormal.setChecked(true);
            }
            etMemo.setText(CommonUtil.Null2emptyStr(vendor.Memo));
            tvDelete.setVisibility(View.VISIBLE);
        }

        // Runs after the extras branch, so in this mode it overrides the delete button shown there
        // and the title for a new vendor.
        if (Constant.isLsPro) {
            tvSave.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            lyStatus.setVisibility(View.GONE);

            tvTitle.setText("供应商详情");
            tvCode.setEnabled(false);
            etName.setHint("");
            etName.setEnabled(false);
            HideInputMethod(etName);
            etMomerycode.setHint("");
            etMomerycode.setEnabled(false);
            HideInputMethod(etMomerycode);
            etContactperson.setHint("");
            etContactperson.setEnabled(false);
            HideInputMethod(etContactperson);
            etPhone.setHint("");
            etPhone.setEnabled(false);
            HideInputMethod(etPhone);
            etAddress.setHint("");
            etAddress.setEnabled(false);
            HideInputMethod(etAddress);
            etMemo.setHint("");
            etMemo.setEnabled(false);
            HideInputMethod(etMemo);
        }

    }

    /**
     * Posts a task to the field's queue that runs 500 ms later, hides the soft keyboard from that
     * field's window and clears its focus; any exception is only printed.
     */
    private void HideInputMethod(EditText et) {
        final EditText editText = et;
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    editText.clearFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * thread's Looper and can touch views directly.
     */
    public Handler addvendorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "msg.obj_OK=" + msg.obj);
            JSONObject jsobj;
            switch (msg.what) {
                // A what of 1000 carries the reply body in msg.obj; it is parsed as JSON, and a
                // Code of 0 counts as success.
                case 1000:
                    switch (msg.arg1) {
                        case FlaySave:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                jsobj = new JSONObject(msg.obj.toString());
                                // optInt gives 0 when "Code" is absent, so a reply such as
                                // {"Message":"x"} takes the success branch.
                                int code = jsobj.optInt("Code");
                                String ms = jsobj.optString("Message");
                                // Example: Code 0 with arg2 FlayDelete shows the delete toast and
                                // closes the screen; Code 5 with arg2 FlaySave keeps the screen
                                // open and appends Message to the failure toast.
                                if (code == 0) {
                                    if (msg.arg2 == FlaySave) {
                                        ToastUtils.ToastMessage(AddVendorActivity.this, "保存成功");
                                        finish();
                                    }else if(msg.arg2 == FlayDelete){
                                        ToastUtils.ToastMessage(AddVendorActivity.this, "删除成功");
                                        finish();
                                    }

                                } else {
                                    if (msg.arg2 == FlaySave) {
                                        Toast.makeText(AddVendorActivity.this, "保存失败," + ms, Toast.LENGTH_LONG).show();
                                    }else if(msg.arg2 == FlayDelete){
                                        Toast.makeText(AddVendorActivity.this, "删除失败," + ms, Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                // The three error codes each dismiss the progress bar and show msg.obj in an alert
                // titled operation failed, network error or network timeout.
                case 1001:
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
            }

        }
    };

    String phonestr;
    /**
     * Returns true only when the permission was already granted and the ACTION_CALL intent was
     * started; otherwise it asks for the permission and returns false.
     */
    public boolean checkReadPermission(String string_permission, int request_code) {
        boolean flag = false;
        //如果拥有权限
        if (ContextCompat.checkSelfPermission(this, string_permission) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
            // ACTION_CALL places the call straight away rather than opening the dialer, which is
            // why CALL_PERMISSION is required.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonestr));

            startActivity(intent);
        } else {
            // 弹出对话框请求授权
            ActivityCompat.requestPermissions(this, new String[]{string_permission}, request_code);
        }
        return flag;
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the code used in checkReadPermission is handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                //如果用户取消，permissions可能为空，视为未授权
                if (permissions.length == 0 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //提示用户权限被拒绝
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                } else {
                    // Dials the number saved in phonestr when the icon was tapped, not the field's
                    // current text.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonestr));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Request code for the call permission; it is compared only in onRequestPermissionsResult and
     * is unrelated to the handler's what values.
     */
    public static final int REQUEST_CALL_PERMISSION = 1002;

}
