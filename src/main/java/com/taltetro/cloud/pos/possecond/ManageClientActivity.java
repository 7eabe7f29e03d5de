/*
 * Lists POS clients fetched from the server, lets the user filter them by code or name, open one
 * for detail, and delete checked rows in bulk. Alllist holds every fetched client, and Showlist is
 * the subset that backs the adapter. Both search and the text watcher rebuild Showlist from
 * Alllist. Network calls run on plain threads and report back through myMessageHandler, which
 * changes lists and views on the main thread. Because getData only appends, callers clear Alllist
 * before calling it; after the detail screen returns result 0x0004 or a bulk delete succeeds, the
 * list is cleared and fetched again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ClientListAdapter;
import com.taltetro.tdhelper.model.Client;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageClientActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every client from the last fetch. It is only touched on the main thread and only appended to
     * by getData, so it must be cleared before a reload or rows would repeat.
     */
    private List<Client> Alllist = new ArrayList<Client>();
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced, with notifyDataSetChanged after each change.
     */
    private List<Client> Showlist = new ArrayList<>();
    private ListView lvUser;
    private EditText etSearch;
    private ClientListAdapter adapter;
    private Context mContext;
    private LinearLayout llpo;
    private CloudUtil mUtil;
    /**
     * Message code sent when a bulk delete request returns a response.
     */
    private final int CLIENT_DELETE_SUCCESS = 0x0039;

    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1000 goes through the same queue as the Runnable posted just before it,
                // which appended the fetched rows, so Alllist is already complete here. Any active
                // search filter is dropped.
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                    break;
                // 1001 carries a JSON error text. 1002 is handled the same way; this handler is
                // also passed to HttpHelper.
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                // Leaves selection mode and reloads. Clearing Alllist first keeps getData from
                // appending to stale rows.
                case CLIENT_DELETE_SUCCESS:
                    Alllist.clear();
                    llpo.setVisibility(View.GONE);
                    adapter.show=false;
                    getData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manageclient);
        setcolor(this, R.color.blue_color);
        initView();
        getData();
    }

    /**
     * Shows the progress bar, then fetches on a worker thread. Rows are parsed into a local list
     * and appended to Alllist only on the main thread via post. A null response sends no message
     * from here, and a JSON error sends 1001 with the exception text.
     */
    private void getData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/posClientsList", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        JSONArray posClients = jsonObject.getJSONArray("posClients");
                        final List<Client> fetched = new ArrayList<Client>();
                        for (int i = 0; i < posClients.length(); i++) {
                            JSONObject temp = posClients.getJSONObject(i);
                            Client role = new Client();
                            // optInt and optLong give 0 for missing numbers. Text fields go
                            // through optmyString so they are never null, which the contains calls
                            // in search rely on.
                            role.id = temp.optInt("Id");
                            role.name = optmyString(temp, "Name");
                            role.code = optmyString(temp,"PosCode");
                            role.StoreName=optmyString(temp,"BranchName");
                            role.guid=optmyString(temp,"Guid");
                            role.memo= optmyString(temp, "Memo");
                            role.check=false;
                            role.status = temp.optInt("Status");
                            role.branchId=temp.optLong("BranchId");
                            fetched.add(role);
                        }
                        myMessageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Alllist.addAll(fetched);
                            }
                        });
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Returns optString's text but maps the literal string "null", which a JSON null value yields,
     * to an empty string; a missing key already gives "". Example: {"Memo":null} gives "" instead
     * of "null".
     */
    private String optmyString(JSONObject jsonObject, String name) {
        String result = jsonObject.optString(name);
        if (result == null || result.equals("null")) {
            result = "";
        }
        return result;
    }

    /**
     * Collects ids from checked rows of Showlist only, so checked clients hidden by the current
     * filter are not sent. The array is built on the main thread before the worker starts. With
     * nothing checked the array is empty and the request is still sent.
     */
    private void delete(){
        ProgressBarUtil.showBar(mContext, "请稍等");
        final JSONArray ids=new JSONArray();
        for (int i = 0; i < Showlist.size(); i++) {
            if(Showlist.get(i).check){
                ids.put(Showlist.get(i).id);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject putArg = putProtocol();
                    putArg.put("ids",ids);
                    JSONObject jsonObject = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/DeletePosClients", putArg, myMessageHandler);
                    if (jsonObject != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(CLIENT_DELETE_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        lvUser = (ListView) findViewById(R.id.lvUser);
        llpo=(LinearLayout)findViewById(R.id.llpo);
        etSearch = (EditText) findViewById(R.id.etSearch);
        adapter = new ClientListAdapter(Showlist, mContext);
        lvUser.setAdapter(adapter);
        // Passes the tapped client to the detail screen. onActivityResult reloads only when
        // request code 0x0004 comes back with result code 0x0004.
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
                Intent intent=new Intent(mContext,ManageClientInfoActivity.class);
                intent.putExtra("client", (Serializable) Showlist.get(postion));
                startActivityForResult(intent, 0x0004);
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.tvAllChoose).setOnClickListener(this);
        findViewById(R.id.tvDetele).setOnClickListener(this);
        findViewById(R.id.ivSearch).setOnClickListener(this);
        // Returning false lets the editor's default handling of the action run after the search.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Only an emptied box restores the full list. Non-empty text does not filter until the
            // keyboard search action or ivSearch triggers search.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a new request body with the app and session fields that both calls need. Each request
     * gets its own object and adds its own keys.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject put = new JSONObject();
        put.put("AppName", mUtil.AppName());
        put.put("PKV", mUtil.PKV());
        put.put("TenantCode", mUtil.RequestTenantCode());
        put.put("SessionKey", mUtil.RequestSessionKey());
        return put;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the client was saved or deleted in the info screen: reload the list
        if(requestCode==0x0004&&resultCode==0x0004){
            Alllist.clear();
            getData();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Toggles selection mode: the llpo bar and adapter.show flip together.
            case R.id.llDelete:
                 if(llpo.getVisibility()==View.VISIBLE){
                     llpo.setVisibility(View.GONE);
                     adapter.show=false;
                     adapter.notifyDataSetChanged();
                 }else{
                     llpo.setVisibility(View.VISIBLE);
                     adapter.show=true;
                     adapter.notifyDataSetChanged();
                 }
                 break;
            // Checks only the visible rows, matching what delete collects.
            case R.id.tvAllChoose:
                for (Client role:Showlist) {
                    role.check=true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvDetele:
                delete();
                break;
            case R.id.ivSearch:
                search();
                break;
        }
    }

    /**
     * Case-sensitive substring match on code or name, and an empty query matches every client.
     * Example: the query "01" keeps a client with code "P010" whatever its name. Showlist is
     * rebuilt from Alllist each time, so successive searches don't narrow each other.
     */
    public void search() {
        String vag = etSearch.getText().toString();
        Showlist.clear();
        for (int i = 0; i < Alllist.size(); i++) {
            if (Alllist.get(i).code.contains(vag) || Alllist.get(i).name.contains(vag)) {
                Showlist.add(Alllist.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

}
