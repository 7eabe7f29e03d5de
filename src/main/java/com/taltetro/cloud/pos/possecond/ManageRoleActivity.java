/*
 * Shows the tenant's roles in a searchable list and opens a detail or creation screen for them.
 * getData runs the request on a worker thread, turns each returned entry into a Role and posts the
 * batch to myMessageHandler. On the UI thread, the handler replaces Alllist and copies it into
 * Showlist, the list the adapter displays. search narrows Showlist from Alllist, and emptying the
 * search box restores the full list. Returning from a child screen with request and result code 3
 * clears Alllist and reloads it from the server.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.RoleListAdapter;
import com.taltetro.tdhelper.model.Role;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理角色列表页面
 */

public class ManageRoleActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvUser;
    private RoleListAdapter adapter;
    /**
     * Alllist holds every role from the last successful load, and Showlist is the list passed to
     * the adapter. Showlist is therefore only changed in place with clear and addAll, each time
     * followed by notifyDataSetChanged.
     */
    private List<Role> Alllist = new ArrayList<Role>();
    private List<Role> Showlist = new ArrayList<Role>();
    private EditText etSearch;
    private Context mContext;
    private CloudUtil mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managerole);
        setcolor(this, R.color.blue_color);
        // initView must run before getData, because it sets mContext and mUtil, which getData and
        // putProtocol use.
        initView();
        getData();
    }

    /**
     * 获取所有的角色
     */
    private void getData() {
        // In this class the bar is dismissed only by the handler, on a 1000, 1001 or 1002 message.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pinfo = putProtocol();
                    List<Role> fetched = new ArrayList<Role>();
                    // The handler is also given to the request helper. When the helper returns
                    // null, this thread posts nothing and Alllist keeps its current contents.
                    JSONObject objReturn = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/RoleList", pinfo, myMessageHandler);
                    if (objReturn != null) {
                        // getJSONArray throws if "Role" is missing or is not an array, and the
                        // catch below turns that into a 1001 alert.
                        JSONArray Rolelist = objReturn.getJSONArray("Role");
                        for (int i = 0; i < Rolelist.length(); i++) {
                            JSONObject RoleListObj = Rolelist.getJSONObject(i);
                            Role role = new Role();
                            role.id = RoleListObj.optInt("Id");
                            role.name = RoleListObj.optString("Name");
                            role.code = RoleListObj.optString("Code");
                            // A Branch of "Z", in any letter case, maps to the headquarters label.
                            // Every other value maps to the branch-store label, including a
                            // missing key, for which optString yields "".
                            if(RoleListObj.optString("Branch").equalsIgnoreCase("Z")){
                                role.roleStore ="总部";
                            }else{
                                role.roleStore ="分店";
                            }
                            role.roleType = RoleListObj.optString("RoleTypeName");
                            role.check = true;
                            // Entries are collected here and handed to Alllist on the UI thread
                            // by the handler, which replaces the previous contents.
                            fetched.add(role);

                        }
                        // Message 1000 carries the fetched list, so Alllist is only modified on
                        // the UI thread.
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, fetched));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }

            }
        }).start();

    }

    /**
     * 初始化页面
     */
    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        lvUser = (ListView) findViewById(R.id.lvUser);
        etSearch = (EditText) findViewById(R.id.etSearch);
        adapter = new RoleListAdapter(Showlist, mContext);
        lvUser.setAdapter(adapter);
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ManageRoleInfoActivity.class);
                // position indexes Showlist, not Alllist, so a tap on a filtered list opens the
                // role that is actually shown. The id is sent as a string.
                intent.putExtra("RoleId", Showlist.get(position).id + "");
                // Request code 3 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent, 3);
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivAdd).setOnClickListener(this);
        findViewById(R.id.ivSearch).setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box restores the full list. Other text filters nothing until
                // search runs, either from the keyboard search action or from the search icon.
                if (s.toString().equals("")) {
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    // The instanceof check guards the cast. If obj is not a list, Showlist is
                    // still rebuilt from the current Alllist.
                    if (msg.obj instanceof List) {
                        Alllist.clear();
                        Alllist.addAll((List<Role>) msg.obj);
                    }
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    // Both error codes expect obj to hold the error text, which is shown in the
                    // alert.
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the request body common to every call: app name, PKV, tenant code and session key.
     * Callers add their own fields afterwards.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject pinfo = new JSONObject();
        pinfo.put("AppName", mUtil.AppName());
        pinfo.put("PKV", mUtil.PKV());
        pinfo.put("TenantCode", mUtil.RequestTenantCode());
        pinfo.put("SessionKey", mUtil.RequestSessionKey());
        return pinfo;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 from a screen started with request code 3 triggers a reload. Alllist
        // is emptied before the new request starts.
        if (requestCode == 3 && resultCode == 3) {
            Alllist.clear();
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSearch:
                search();
                break;
            case R.id.ivAdd:
                Intent intent = new Intent(mContext, NewRoleActivity.class);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public void search() {
        // Matching is a case-sensitive substring test on code or name, and an empty query matches
        // every role. For example, "adm" keeps a role with code "admin" but not one named only
        // "Admin". code and name are never null here, because getData fills them with optString.
        String str = etSearch.getText().toString();
        Showlist.clear();
        for (Role user : Alllist) {
            if (user.code.contains(str) || user.name.contains(str)) {
                Showlist.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
