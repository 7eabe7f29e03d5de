/*
 * Shows the branch list fetched from the BranchList endpoint and lets the user filter it, open a
 * branch or add one. getData sends the request on a worker thread, which parses the Branchs array
 * into User objects and passes them to myMessageHandler. On the main thread the handler fills
 * Alllist with the full result and copies it into Showlist, the list the adapter was built with.
 * search and the text watcher rebuild Showlist from Alllist, so filtering shows nothing until
 * Alllist is loaded. Coming back from a detail or add screen with result code 2 clears Alllist and
 * fetches again.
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
import com.taltetro.tdhelper.adapter.StorelistAdapter;
import com.taltetro.tdhelper.model.User;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageStoreActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ListView lvUser;
    private StorelistAdapter adapter;
    /**
     * Every branch from the last fetch. Only the handler adds to it and only onActivityResult
     * clears it.
     */
    private List<User> Alllist = new ArrayList<>();
    /**
     * The filtered subset the adapter displays; item clicks index into this list, not into
     * Alllist.
     */
    private List<User> Showlist = new ArrayList<>();
    private CloudUtil mUtil;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managestore);
        setcolor(this, R.color.blue_color);
        initView();
        getData();
    }

    /**
     * The handler appends to Alllist without clearing it, so a refetch must clear Alllist first or
     * every branch appears twice.
     */
    private void getData() {
        // The bar is dismissed only in the handler, on code 1000, 1001 or 1002.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    JSONObject result = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/BranchList", param, myMessageHandler);
                    // A null result sends no message from this thread.
                    if (result != null) {
                        JSONArray ProjectItems = result.getJSONArray("Branchs");
                        List<User> fetched = new ArrayList<>();
                        for (int i = 0; i < ProjectItems.length(); i++) {
                            JSONObject curr = ProjectItems.getJSONObject(i);
                            User curritem = new User();
                            // optString gives "" for a missing key, so name and code are never
                            // null here, which search relies on when it calls contains on them.
                            curritem.operatorid = curr.optString("Id");
                            curritem.name = curr.optString("Name");
                            curritem.code = curr.optString("Code");
                            fetched.add(curritem);
                        }
                        // The worker thread never touches Alllist or the adapter. The branches are
                        // added to Alllist and copied into Showlist on the main thread when
                        // message 1000 arrives.
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000, fetched));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1000 carries the parsed List<User> in msg.obj; codes 1001 and 1002 carry text
            // to show in an alert.
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    Alllist.addAll((List<User>) msg.obj);
                    // Showlist is cleared before the copy so that it matches Alllist exactly
                    // instead of growing.
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };

    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        lvUser = (ListView) findViewById(R.id.lvUser);
        etSearch = (EditText) findViewById(R.id.etSearch);
        adapter = new StorelistAdapter(Showlist, mContext);
        lvUser.setAdapter(adapter);
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                Intent intent = new Intent(mContext, ManageStoreInfoActivity.class);
                // postion indexes Showlist, the list the adapter was built with, so after a filter
                // the tapped row still maps to the right branch.
                intent.putExtra("OperatorId", Showlist.get(postion).operatorid);
                // Request code 2 pairs with onActivityResult, which refetches when the detail
                // screen returns result code 2 after a save or delete.
                startActivityForResult(intent, 2);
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
                // Returning false leaves the IME action unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box restores the full list right away. Any other edit does not
                // filter until the search action or the search button.
                if (s.toString().equals("")) {
                    Showlist.clear();
                    Showlist.addAll(Alllist);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the session fields that requests start from; getData sends them unchanged.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("AppName", mUtil.AppName());
        result.put("PKV", mUtil.PKV());
        result.put("TenantCode", mUtil.RequestTenantCode());
        result.put("SessionKey", mUtil.RequestSessionKey());
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == 2) {
            // Result code 2 comes from a save or delete on the detail screen. Any other result,
            // such as backing out, keeps the current list.
            Alllist.clear();
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSearch:
                search();
                break;
            case R.id.ivAdd:
                Intent intent = new Intent(mContext, NewStoreActivity.class);
                // This uses the same request code 2, so a result code 2 from the add screen also
                // triggers a refetch.
                startActivityForResult(intent, 2);
                break;
        }
    }

    public void search() {
        // An empty query matches every branch, since contains("") is true, so searching with an
        // empty box shows all of Alllist.
        String value = etSearch.getText().toString();
        Showlist.clear();
        for (User curritem : Alllist) {
            // Matching is a case-sensitive substring test on code or name. For example, query "01"
            // keeps a branch with code "B012" or name "Shop 01" and drops one with code "B02" and
            // name "Main".
            if (curritem.code.contains(value) || curritem.name.contains(value)) {
                Showlist.add(curritem);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
