/*
 * Reuses the add-staff screen to edit one staff member, hooking in after the base class has loaded
 * the role and store lists. onListsLoaded sets operatorId, shows the delete button and fetches the
 * operator. The base handler's 1000 case hands that reply to onInfoLoaded, which fills the fields.
 * Saving runs through the base save, which now sends the Id; delete posts its own request and
 * finishes through the base GET_DELETE_SUCCESS case.
 */
package com.taltetro.cloud.pos.possecond;

import android.view.View;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows, edits or deletes the staff member named by the "OperatorId" extra. A blank password keeps
 * the old one. A successful save or delete finishes with result code 1 so the staff list reloads.
 */
public class ManageUserInfoActivity extends NewUserFirstActivity {

    /**
     * Does not call super, so the progress bar shown by getLists stays up through this second
     * request until the 1000 or an error case dismisses it.
     */
    @Override
    protected void onListsLoaded() {
        // Set only here, after the lists have arrived, so the base save treats the screen as an
        // edit and the spinner lookups in onInfoLoaded search filled lists.
        operatorId = getIntent().getStringExtra("OperatorId");
        View delete = findViewById(R.id.llDelete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    param.put("OperatorId", operatorId);
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/OperatorInfo", param, myMessageHandler);
                    if (result != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, result));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    @Override
    protected void onInfoLoaded(JSONObject info) {
        etCode.setText(info.optString("Code"));
        etName.setText(info.optString("Name"));
        // indexOf gives -1 for an id that is not in the list; Math.max turns that into the first
        // entry.
        spRole.setSelection(Math.max(roleIds.indexOf(info.optString("RoleId")), 0));
        spStore.setSelection(Math.max(storeIds.indexOf(info.optString("BranchId")), 0));
    }

    @Override
    public void onClick(View view) {
        // Only the delete view is handled here, with its own double-click check; back and save
        // fall through to the base, which applies the same guard.
        if (view.getId() != R.id.llDelete) {
            super.onClick(view);
        } else if (!ButtonUtil.isFastDoubleClick()) {
            ProgressBarUtil.showBar(mContext, "请稍等");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject param = putProtocol();
                        param.put("OperatorId", operatorId);
                        JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/DeleteOperator", param, myMessageHandler);
                        if (result != null) {
                            myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_DELETE_SUCCESS));
                        }
                    } catch (JSONException e) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                    }
                }
            }).start();
        }
    }
}
