/*
 * Shows a menu of rows that open account info, purchase, binding, head image, password,
 * management, settings and about screens, plus a logout row. Rows are shown or hidden once from
 * Constant view flags, and several clicks must pass a Constant.RoleGrant or Constant.PosGrant
 * check before an activity starts. The tips row runs onPreloginTis on a new thread, which posts
 * the HTTP reply to handler. On the thread whose looper handler is bound to, handler reads the
 * status and opens TisListActivity with the token that onPreloginTis stored. The password screen
 * is started for a result, which onActivityResult reads.
 */
package com.taltetro.cloud.pos.notifymsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.posmain.SetActivity;
import com.taltetro.cloud.pos.possecond.AboutActivity;
import com.taltetro.cloud.pos.possecond.BindActivity;
import com.taltetro.cloud.pos.possecond.BuyActivity;
import com.taltetro.cloud.pos.possecond.ChangePasswordActivity;
import com.taltetro.cloud.pos.possecond.LoginUserInfoActivity;
import com.taltetro.cloud.pos.possecond.ManageClientActivity;
import com.taltetro.cloud.pos.possecond.ManageRoleActivity;
import com.taltetro.cloud.pos.possecond.ManageStoreActivity;
import com.taltetro.cloud.pos.possecond.ManageSystemActivity;
import com.taltetro.cloud.pos.possecond.ManageUserActivity;
import com.taltetro.cloud.pos.possecond.SetHeadActivity;
import com.taltetro.cloud.pos.possecond.TisListActivity;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.model.PosEnumRoleGrant;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONObject;

import java.security.SecureRandom;

public class AboutMyFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach. Every intent, dialog and the CloudUtil in this class use
     * it, so it is null until the fragment is attached.
     */
    public Activity mContext;
    private CloudUtil mCloudUtil;
    /**
     * Shared by every navigation click and by handler, it holds only the most recent intent and
     * carries nothing between clicks.
     */
    private Intent intent;
    private ApplicationExt mAppcts;
    View llusermanager, llrolemanager, llbranchmanager, llterminalmanager;
    View rlInfo, rlPosSet;
    /**
     * Tag that onPreloginTis puts in Message.arg1 so handler's 1000 branch can recognise the
     * prelogin reply; a 1000 message with any other arg1 is ignored.
     */
    public static final int FlayPreloginTis = 213143234;
    /**
     * Set on the worker thread in onPreloginTis before the request is sent, and read later on the
     * handler's thread. It is passed to TisListActivity only on success.
     */
    String token;

    /**
     * Stores the host here because onCreateView and initView read mContext and need it already
     * set.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allinfo, container, false);
        initView(view);
        mCloudUtil = new CloudUtil(mContext);
        return view;
    }

    /**
     * Registers this fragment as the click listener for every row, then hides each management row
     * and the info row whose Constant flag is false. A hidden row keeps its listener but cannot be
     * tapped while it is GONE.
     */
    private void initView(View view) {
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        view.findViewById(R.id.rlBuy).setOnClickListener(this);
        rlInfo = view.findViewById(R.id.rlInfo);
        view.findViewById(R.id.rlBind).setOnClickListener(this);
        view.findViewById(R.id.rlChangeHead).setOnClickListener(this);
        view.findViewById(R.id.rlChangePwd).setOnClickListener(this);
        view.findViewById(R.id.rlAbout).setOnClickListener(this);
        view.findViewById(R.id.rlTips).setOnClickListener(this);
        rlPosSet = view.findViewById(R.id.rlPosSet);
        rlPosSet.setOnClickListener(this);
        llusermanager = view.findViewById(R.id.llusermanager);
        llrolemanager = view.findViewById(R.id.llrolemanager);
        llbranchmanager = view.findViewById(R.id.llbranchmanager);
        llterminalmanager = view.findViewById(R.id.llterminalmanager);
        llusermanager.setOnClickListener(this);
        llrolemanager.setOnClickListener(this);
        llbranchmanager.setOnClickListener(this);
        llterminalmanager.setOnClickListener(this);
        rlInfo.setOnClickListener(this);
        view.findViewById(R.id.tvLogout).setOnClickListener(this);
        if (!Constant.UserMsgView) {
            llusermanager.setVisibility(View.GONE);
        }
        if (!Constant.RoleMsgView) {
            llrolemanager.setVisibility(View.GONE);
        }
        if (!Constant.BranchInfoView) {
            llbranchmanager.setVisibility(View.GONE);
        }
        if (!Constant.TerminalView) {
            llterminalmanager.setVisibility(View.GONE);
        }
        if (!Constant.TendorInfoView) {
            rlInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Opens SetActivity when isGrant is true. Otherwise it asks ExtFunc.grantOperation for the
     * PosSetting grant, and when that dialog confirms through sure() it calls itself with true, so
     * the second call always opens the screen.
     */
    private void onSet(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_017,
                    PosEnumOperatorGrant.PosSetting, new PosGrantCheckUtil.DialogLiatenner() {
                        @Override
                        public void sure() {
                            onSet(true);
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, SetActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlTips:
                // The request runs off the UI thread, and its outcome comes back only as handler
                // messages.
                new Thread() {
                    @Override
                    public void run() {
                        onPreloginTis("platform/api/Account/BeforeLogin", FlayPreloginTis);
                    }
                }.start();
                break;
            case R.id.rlInfo:
                intent = new Intent(mContext, LoginUserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rlBuy:
                intent = new Intent(mContext, BuyActivity.class);
                startActivity(intent);
                break;
            case R.id.rlBind:

                // A role-gated row checks Constant.RoleGrant against one PosEnumRoleGrant value;
                // if the check fails it shows a no-permission alert instead of opening the screen.
                // The branch, terminal, info, buy and about rows open with no check.
                if (!ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.OperatorBindAccount.getValue())) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                    break;
                }
                intent = new Intent(mContext, BindActivity.class);
                startActivity(intent);
                break;

            case R.id.rlChangeHead:
                if (!ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.UploadHeadPortrait.getValue())) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                    break;
                }
                intent = new Intent(mContext, SetHeadActivity.class);
                startActivity(intent);
                break;

            case R.id.rlChangePwd:
                if (!ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.ModifyPassword.getValue())) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                    break;
                }
                intent = new Intent(mContext, ChangePasswordActivity.class);
                // Started for a result with request code 65 so that onActivityResult can report a
                // successful change.
                startActivityForResult(intent, 65);
                break;

            case R.id.tvLogout:

                // Logout clears the stored operator password, then finishes the tracked activities
                // in two passes: first every one that is not a ManageSystemActivity, then the
                // ManageSystemActivity instances.
                SysParm.setSystem("OperatorPwd", "");

                for (BaseActivity activity : Constant.listActivity) {
                    if (!(activity instanceof ManageSystemActivity)) {
                        activity.finish();
                    }
                }
                for (BaseActivity activity : Constant.listActivity) {
                    if (activity instanceof ManageSystemActivity) {
                        activity.finish();
                    }
                }
                break;
            case R.id.llusermanager:

                if (!ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.OperatorManager.getValue())) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                    break;
                }
                intent = new Intent(mContext, ManageUserActivity.class);
                startActivity(intent);
                break;
            case R.id.llrolemanager:

                if (!ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.RoleManager.getValue())) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                    break;
                }

                intent = new Intent(mContext, ManageRoleActivity.class);
                startActivity(intent);
                break;
            case R.id.llbranchmanager:
                intent = new Intent(mContext, ManageStoreActivity.class);
                startActivity(intent);
                break;
            case R.id.llterminalmanager:
                intent = new Intent(mContext, ManageClientActivity.class);
                startActivity(intent);
                break;


            case R.id.rlPosSet:
                // Settings are checked against the operator table Constant.PosGrant, not
                // RoleGrant. A false result goes through onSet's grant dialog.
                onSet(ExtFunc.checkGrant(Constant.PosGrant,
                        PosEnumOperatorGrant.PosSetting.getValue()));
                break;

            case R.id.rlAbout:
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is tested. Since 65 is the only request started for a result here, a 1
        // means the password screen reported success.
        if (resultCode == 1) {
            ShowAlertMessage.ShowAlertDialog(mContext, "修改密码成功");
        }
    }


    /**
     * Handler() binds to the looper of the thread that creates the fragment, so messages sent from
     * onPreloginTis's worker thread are handled there. Codes 1001, 1002 and 1007 each dismiss the
     * progress bar and show msg.obj as text in a failure dialog; a null obj shows as "null"
     * because of the string concatenation.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayPreloginTis: {
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                // msg.obj is the JSONObject sent by onPreloginTis, and re-parsing
                                // its string gives a fresh object. A reply without "status"
                                // throws, and the catch only prints it, so the user sees nothing
                                // beyond the dismissed progress bar.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                String Status = jsobj.getString("status");
                                if ("success".equals(Status)) {
                                    intent = new Intent(mContext, TisListActivity.class);
                                    // This is the same token field value that onPreloginTis sent
                                    // as "Token" in the request.
                                    intent.putExtra("token", token);
                                    startActivity(intent);
                                    break;
                                } else {
                                    String Message = "";
                                    // A failure response without a "Message" object or "msg" key
                                    // still shows the dialog, with an empty message.
                                    JSONObject messageJO = jsobj.optJSONObject("Message");
                                    Message = messageJO != null ? messageJO.optString("msg") : "";
                                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", Message, 0);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    break;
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
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread. It builds a fresh token and posts TenantId, the OperatorId (as
     * UserId) and the token to the relative URL. When a response returns, it sends a 1000 message
     * tagged with flag. HttpHelper is also given handler; a null response sends nothing from here,
     * and any exception sends 1002 with the exception's message.
     */
    public void onPreloginTis(String relatedurl, int flag) {
        try {
            // The token is the millisecond clock as text, then the literal "abcd321", then a
            // SecureRandom double in [0,1). For example, 1000 ms and 0.25 give "1000abcd3210.25".
            token = System.currentTimeMillis() + "abcd321" + new SecureRandom().nextDouble();
            JSONObject param = new JSONObject();
            param.put("TenantId", SysParm.getSystem("TenantId", ""));
            param.put("UserId", SysParm.getSystem("OperatorId", ""));
            param.put("Token", token);
            JSONObject infoResponse = HttpHelper.RequestWithReturnPlatform(mContext, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }
}
