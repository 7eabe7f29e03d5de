/*
 * Shows the system settings menu and routes each row to its screen. Four rows (store, user, role
 * via rlPlay, and client) open only when ExtFunc.checkGrant passes for Constant.RoleGrant and the
 * matching PosEnumRoleGrant value. Otherwise an alert appears and nothing opens. Tips, service and
 * about open without a check. Logout blanks the saved operator password and finishes the
 * activities held in Constant.listActivity.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.model.PosEnumRoleGrant;

public class ManageSystemActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * This field is reused for every navigation; each click builds a fresh Intent before starting
     * it.
     */
    private Intent intent;
    private ApplicationExt mAppcts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsystem);
        setcolor(this, R.color.blue_color);

        mAppcts = (ApplicationExt) getApplicationContext();
        initView();
    }

    private void initView() {
        mContext = this;
        findViewById(R.id.rlUser).setOnClickListener(this);
        findViewById(R.id.rlPlay).setOnClickListener(this);
        findViewById(R.id.rlStore).setOnClickListener(this);
        findViewById(R.id.rlClient).setOnClickListener(this);
        findViewById(R.id.rlService).setOnClickListener(this);
        findViewById(R.id.rlAbount).setOnClickListener(this);
        findViewById(R.id.rlTips).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        //posType 为 80 时隐藏服务板块
        if (SysParm.getSystem("posType", "").equals("80")) {
            findViewById(R.id.rlService).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlTips:
                intent = new Intent(mContext, TisListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlStore:
                // A denied check shows an alert and stays on this screen; the user, role and
                // client rows follow the same pattern.
                if (ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.BranchManager.getValue())) {
                    intent = new Intent(mContext, ManageStoreActivity.class);
                    startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                }
                break;
            case R.id.rlService:
                intent = new Intent(mContext, ManageServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.rlUser:
                if (ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.OperatorManager.getValue())) {
                    intent = new Intent(mContext, ManageUserActivity.class);
                    startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                }
                break;
            // rlPlay opens the role screen and is gated by RoleManager.
            case R.id.rlPlay:
                if (ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.RoleManager.getValue())) {
                    intent = new Intent(mContext, ManageRoleActivity.class);
                    startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                }
                break;
            case R.id.rlClient:
                if (ExtFunc.checkGrant(Constant.RoleGrant, PosEnumRoleGrant.PosClientManager.getValue())) {
                    intent = new Intent(mContext, ManageClientActivity.class);
                    startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有权限");
                }
                break;
            case R.id.rlAbount:
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tvLogout:
                // The stored OperatorPwd parameter is blanked first. This handler opens no login
                // screen itself.
                SysParm.setSystem("OperatorPwd", "");
                // Two passes are used. The first finishes every listed activity that is not a
                // ManageSystemActivity, and the second finishes those that are, this one included,
                // so this screen is finished after all the others.
                for (BaseActivity item : Constant.listActivity) {
                    if (!(item instanceof ManageSystemActivity)) {
                        item.finish();
                    }
                }
                for (BaseActivity item : Constant.listActivity) {
                    if (item instanceof ManageSystemActivity) {
                        item.finish();
                    }
                }
                break;
        }
    }
}
