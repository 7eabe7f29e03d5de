/*
 * Collects a new member's code, name, phone, birthday and category, then posts them to the server.
 * initView loads the stored member categories into listName, which backs the drop-down picker. The
 * picker writes the chosen index into postion, and onUpdateMemberInfo later uses that index to
 * look up the category. Saving checks the input on the UI thread. updateMemberInfo then builds and
 * sends the request on a background thread and reports back through memberQueryHandler. The
 * handler dismisses the progress bar and either closes the screen or shows an error dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.report.ChooseTimeDialog;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.MemberCategory;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.enm.OverViewTimeType;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMemberActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etCode, etPhone;
    private TextView tvSave, tvType;
    private LinearLayout ll_dialog_newmember;
    private TextView etBirth;
    private JSONObject param;
    private CloudUtil mUtil;
    private ChooseTimeDialog chooseTimeDialog;
    private Context mContext;
    private SpinnerMoreFuncMenu menu;
    private List<MemberCategory> list;
    private int postion = 0;
    private String[] listName;

    @SuppressLint("HandlerLeak")
    private final Handler memberQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case UPDATE_SUCCESS://保存成功
                    ShowToast.Showtoast(mContext, "新会员保存成功");
                    finish();
                    break;
                // handleException sends 1002. Both codes expect msg.obj to hold the text shown in
                // the dialog.
                case 1001:
                case 1002:
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message code for a saved member. It must stay different from 1001 and 1002 so the handler's
     * switch can tell success from error.
     */
    private final int UPDATE_SUCCESS = 15623;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newmember);
        setTColor(this, getResources().getColor(R.color.white_color));
        initView();
    }

    private void initView() {
        mContext = this;
        // listName keeps the same order as list, so an index picked from the names maps straight
        // back to its MemberCategory.
        list = MemberCategory.listAll(MemberCategory.class);
        listName = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            listName[i] = list.get(i).Name;
        }
        mUtil = new CloudUtil(mContext);
        etName = (EditText) findViewById(R.id.etName);
        etBirth = (TextView) findViewById(R.id.etBirth);
        etCode = (EditText) findViewById(R.id.etCode);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvType = (TextView) findViewById(R.id.tvType);
        ll_dialog_newmember = (LinearLayout) findViewById(R.id.ll_dialog_newmember);
        // With no categories the type label stays unset, and onUpdateMemberInfo refuses to save.
        if (listName.length == 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "当前会员类别为空");
        } else {
            tvType.setText(listName[0]);
        }
        RelativeLayout rlType = (RelativeLayout) findViewById(R.id.rlType);
        rlType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final TextView t = (TextView) findViewById(R.id.tvType);
                // The drop-down's x offset is the label width minus the dip2px value of 145. For
                // example, a 400 px label and a 290 px converted value shift the menu 110 px
                // right.
                int width = t.getWidth();
                menu = new SpinnerMoreFuncMenu(mContext, listName, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        // Stores the picked index for saving. The menu is cleared so that the next
                        // tap builds a fresh one.
                        postion = pos;
                        menu.dismiss();
                        menu = null;
                        tvType.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                menu.showAsDropDown(arg0, width - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        tvSave.setOnClickListener(this);
        etBirth.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    private void onUpdateMemberInfo() {
        // Guards list.get(postion) below, which would fail on an empty list.
        if (listName.length == 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "没有选择会员类别");
        } else {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.Code = etCode.getText().toString().trim();
            memberInfo.Birthday = etBirth.getText().toString().trim();
            memberInfo.Name = etName.getText().toString().trim();
            memberInfo.Phone = etPhone.getText().toString().trim();
            // postion starts at 0, so without a pick the first category is used, matching the
            // label set in initView.
            memberInfo.category.Name = list.get(postion).Name;
            memberInfo.category.CategoryId = list.get(postion).CategoryId;

            // The member code is required first. The phone is also required: an empty phone falls
            // through to the last branch. A valid phone is 11 digits, starting with 1 and then 3
            // to 9, so 13812345678 passes while 12812345678 and 1381234567 fail.
            if (TextUtils.isEmpty(memberInfo.Code)) {
                ShowAlertMessage.ShowAlertDialog(mContext, "请输入会员号");
            } else if (!TextUtils.isEmpty(memberInfo.Phone)
                    && Pattern.matches("^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9]|16[0-9]|19[0-9])\\d{8}$", memberInfo.Phone)) {
                // The progress bar is shown only when a request is actually started;
                // memberQueryHandler dismisses it.
                ProgressBarUtil.showBar(mContext, "正在保存,请稍等");
                updateMemberInfo("client/clientmember/memberupdate", memberInfo);
            } else {
                ShowAlertMessage.ShowAlertDialog(mContext, "请输入正确的手机号");
            }
        }
    }

    /**
     * Size of the root layout, passed to ChooseTimeDialog when the birthday picker opens.
     */
    public int getHeight() {
        return ll_dialog_newmember.getHeight();
    }

    public int getWidth() {
        return ll_dialog_newmember.getWidth();
    }

    /**
     * Runs the request off the UI thread. Fields not filled by onUpdateMemberInfo, such as Id,
     * Sex, Email, AccountScore and Status, are sent as a fresh MemberInfo holds them.
     */
    public void updateMemberInfo(final String api, final MemberInfo memberInfo) {
        Thread registerThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Rebuilds param on each save, so a repeated save never reuses a previous
                    // request object.
                    putProtocol();
                    JSONObject member = new JSONObject();
                    member.put("Id", memberInfo.Id);
                    member.put("Code", memberInfo.Code);
                    member.put("Name", memberInfo.Name);
                    member.put("MemberCategoryId", memberInfo.category.CategoryId);
                    member.put("Sex", memberInfo.Sex);
                    member.put("Birthday", memberInfo.Birthday);
                    member.put("Phone", memberInfo.Phone);
                    member.put("Email", memberInfo.Email);
                    member.put("AccountScore", memberInfo.AccountScore);
                    member.put("Status", memberInfo.Status);
                    param.put("Member", member);
                    // memberQueryHandler is handed to HttpHelper as well. Only a non-null result
                    // posts UPDATE_SUCCESS from here.
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, api, param, memberQueryHandler);
                    if (result != null) {
                        // MemberId, Code and IsSaving travel as arg1, arg2 and obj, but the
                        // handler reads only msg.what.
                        memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(UPDATE_SUCCESS, result.optInt("MemberId"),
                                result.optInt("Code"), result.optString("IsSaving")));
                    }
                } catch (JSONException e) {
                    // JSON build errors reach the UI as code 1002, which shows their message in a
                    // dialog.
                    handleException(e.getMessage());
                }
            }
        };
        registerThread.start();
    }

    private void handleException(String e) {
        memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(1002, e));
    }

    /**
     * Session and tenant fields come from CloudUtil and are put into every request before the
     * Member object.
     */
    private void putProtocol() throws JSONException {
        this.param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }

    @Override
    public void onClick(View v) {
        // Taps that ButtonUtil.isFastDoubleClick flags are dropped for all three buttons,
        // including save.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.tvSave:
                    onUpdateMemberInfo();
                    break;
                case R.id.etBirth:
                    // The picker is sized from the root layout. Only beginDate from its callback
                    // is used as the birthday text.
                    chooseTimeDialog = new ChooseTimeDialog(mContext, getHeight(), getWidth(), 1);
                    chooseTimeDialog.show();
                    // The listener is attached after show(); it takes effect for any choice the
                    // user makes afterwards.
                    chooseTimeDialog.listenner = new ChooseTimeDialog.onTimeChooseListenner() {
                        @Override
                        public void choose(String beginDate, String endDate, OverViewTimeType type) {
                            etBirth.setText(beginDate);
                        }
                    };
                    break;
                default:
                    break;
            }
        }
    }
}
