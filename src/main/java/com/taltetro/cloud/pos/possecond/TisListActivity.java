/*
 * Shows a list of suggestions fetched from the server and lets the user open one or add a new one.
 * onCreate builds the list and adapter, then getData shows a progress bar and starts a background
 * thread. That thread builds the request with putProtocol, parses the "suggest" array into Store
 * rows and posts them to myMessageHandler. The handler runs on the main thread, swaps the rows
 * into listTips and tells TipsAdapter to redraw. A child screen that finishes with result code 885
 * triggers the same reload.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TisListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The rows TipsAdapter and the row click both read; starts empty so the list shows no rows
     * until the first response, and is only replaced, never edited, by the handler on the main
     * thread.
     */
    private List<Store> listTips = new ArrayList<Store>();
    private CloudUtil mUtil;
    private ListView lvTips;
    private TipsAdapter adapter;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tipslist);
        setcolor(this, R.color.blue_color);

        // Set first because CloudUtil, the adapter's inflater and the background request all use
        // it.
        mContext=this;
        mUtil = new CloudUtil(mContext);

        // initView creates the adapter that the handler later notifies, so it runs before any data
        // is requested.
        initView();
        getData();
    }

    private void getData() {
        // The bar stays up until the handler gets message 1000, 1001 or 1002, each of which
        // dismisses it.
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built inside the try because putProtocol can throw JSONException, which is
                    // then reported as message 1001 like a parse error.
                    JSONObject param = putProtocol();

                    // The handler is passed to the request helper as well; when the call returns
                    // null this thread sends nothing, so the shown list is left as it was.
                    JSONObject response = HttpHelper.RequestWithReturn(mContext,"client/clientsystem/SuggestList", param, myMessageHandler);
                    if (response != null) {
                        // A new list is built rather than clearing the shown one, because the
                        // adapter reads the field on every call. The handler swaps it in and
                        // redraws the rows once message 1000 arrives.
                        List<Store> newTips=new ArrayList<>();
                        // getJSONArray throws when "suggest" is missing or not an array; the catch
                        // below turns that into message 1001 carrying the exception text.
                        JSONArray array = response.getJSONArray("suggest");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object=array.getJSONObject(i);
                            Store tips = new Store();
                            // optString gives an empty string for a missing key, so a row without
                            // Title or OperDate shows blank text instead of failing; Id goes into
                            // branchId, which the row click passes on as "id".
                            tips.branchId = object.optString("Id");
                            tips.name = object.optString("Title");
                            tips.time = object.optString("OperDate");
                            newTips.add(tips);
                        }
                        myMessageHandler.sendMessage( myMessageHandler.obtainMessage(1000, newTips));
                    }

                } catch (JSONException e) {
                    myMessageHandler.sendMessage( myMessageHandler.obtainMessage(1001, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Every request carries the same four values taken from CloudUtil: app name, PKV, tenant code
     * and session key.
     */
    private JSONObject putProtocol() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }

    private void initView() {
        lvTips=(ListView) findViewById(R.id.lvTips);
        findViewById(R.id.rlAdd).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        adapter=new TipsAdapter();
        lvTips.setAdapter(adapter);
        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // position indexes listTips directly, the same list getView draws from, so the id
                // matches the tapped row; request code 25 lets a reload come back through
                // onActivityResult.
                intent.putExtra("id",listTips.get(position).branchId);
                intent.setClass(mContext,TipsDetailActivity.class);
                startActivityForResult(intent,25);
            }
        });
    }



    /**
     * Every method reads the outer listTips field at call time, so after the handler replaces that
     * field notifyDataSetChanged alone is enough to show the new rows.
     */
    public class TipsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listTips == null ? 0 : listTips.size();
        }

        @Override
        public Object getItem(int position) {
            return listTips == null ? 0 : listTips.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; no stable id from the data is used.
            return position;
        }

        @Override
        public View getView(int postion, View view, ViewGroup parent) {
            ViewHoder viewHoder;

            // Inflates a row only when the list offers no recycled view, and caches its two
            // TextViews in a ViewHoder stored as the tag so recycled rows skip the lookups.
            if (view == null) {
                viewHoder = new ViewHoder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_tips, null);
                viewHoder.tvName = (TextView) view.findViewById(R.id.tvATitle);
                viewHoder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                view.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) view.getTag();
            }

            Store user = listTips.get(postion);
            viewHoder.tvName.setText(user.name);
            viewHoder.tvTime.setText(user.time);

            return view;
        }

        public class ViewHoder {
            TextView tvName;
            TextView tvTime;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlAdd:
                // Opens the add screen with suggestType 0; request code 2 lets a result of 885
                // bring the user back to a refreshed list.
                Intent intent=new Intent(mContext,AddTipsActivity.class);
                intent.putExtra("suggestType",0);
                startActivityForResult(intent,2);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a return of 885 from either the detail screen (25)
        // or the add screen (2) reloads the list.
        if (resultCode==885){
            getData();
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and listTips is only written on that thread.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    // obj is the ArrayList built in getData; the unchecked cast relies on message
                    // 1000 being sent only from there.
                    listTips = (List<Store>) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    // For these codes obj carries the error text, such as the exception message
                    // sent from getData.
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }
    };
}
