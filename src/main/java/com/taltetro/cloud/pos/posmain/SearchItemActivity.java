/*
 * Looks up stock for an item code that is typed, set by a scanner callback or returned from the
 * capture screen, and lists the matching rows. onStockQuery shows a progress bar and posts a JSON
 * request from a background thread. getData turns the reply into StockRemain rows and hands them
 * to stockQueryHandler on the main thread, which either swaps them into the list the adapter shows
 * or dismisses the bar and shows an alert. initView must run before initData, because the adapter
 * is attached to the ListView that initView finds.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltetro.cloud.pos.ScanInitBaseActivity;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockRemain;
import com.taltetro.tdhelper.adapter.SearchItemAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemActivity extends ScanInitBaseActivity implements View.OnClickListener {

    private ListView lvItem;
    private EditText etSearch;
    /**
     * This list is shared with the adapter. It is changed only on the main thread, and the adapter
     * is told to refresh each time it changes.
     */
    private List<StockRemain> list = new ArrayList<StockRemain>();
    private Context mContext;
    private SearchItemAdapter adapter;
    private ImageView ivSearch;

    private static final int MessageStockQuerySuccessed = 0;
    private static final int MessageStockQueryException = -1;

    private CloudUtil mCloudUtil;

    /**
     * Posts the text change through runOnUiThread so it can be called from a thread other than the
     * UI thread; str is a final copy so the anonymous Runnable can capture it.
     */
    @Override
    public void setRzEtSearchTxt(String result) {
        final String str = result;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                etSearch.setText(str);
            }
        });
    }

    /**
     * Unlike setRzEtSearchTxt, this sets the text directly, so the caller must already be on the
     * main thread.
     */
    @Override
    public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
    }

    /**
     * The views are bound before initData builds the adapter, which initData then sets on lvItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchitem);
        setTColor(this, getResources().getColor(R.color.blue_color));
        initView();
        initData();
    }

    private void initData() {
        mContext = this;
        mCloudUtil = new CloudUtil(mContext);
        adapter = new SearchItemAdapter(list, mContext);
        lvItem.setAdapter(adapter);
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvItem = (ListView) findViewById(R.id.lvItem);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);
        findViewById(R.id.ivScan).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 判断是否是回车键
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160) && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // This runs only on key-down, so one press sends one query rather than a
                    // second on key-up; returning false still lets the EditText handle the key as
                    // usual.
                    String itemCode = etSearch.getText().toString().trim();
                    onStockQuery(itemCode);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSearch:
                String itemCode = etSearch.getText().toString().trim();
                onStockQuery(itemCode);
                break;
            case R.id.ivScan:
                // Request code 5 is the one onActivityResult checks, together with result code
                // 856, before it queries the returned code.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
    }

    /**
     * Empty input does nothing and shows no progress bar; input from the field is trimmed first,
     * so a code of only spaces is treated as empty.
     */
    private void onStockQuery(final String itemCode) {
        if (itemCode.length() == 0) {
            return;
        }
        etSearch.setError(null);
        try {
            ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
            // The network call runs off the main thread, and every outcome is reported to
            // stockQueryHandler. A JSONException while building the request becomes
            // MessageStockQueryException, with the exception text as msg.obj.
            Thread queryThread = new Thread() {
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("AppName", mCloudUtil.AppName());
                        param.put("PKV", mCloudUtil.PKV());
                        param.put("TenantCode", mCloudUtil.RequestTenantCode());
                        param.put("SessionKey", mCloudUtil.RequestSessionKey());
                        param.put("ItemCode", itemCode);
                        JSONObject stockQueryGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/stockqty", param, stockQueryHandler);
                        // When the response is null, this thread sends nothing more, so it is up
                        // to HttpHelper, which is given the handler, to report anything.
                        if (stockQueryGetResponse != null) {
                            getData(stockQueryGetResponse);
                        }
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.what = MessageStockQueryException;
                        msg.obj = e.getMessage();
                        stockQueryHandler.sendMessage(msg);
                    }

                }
            };
            queryThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString());
        }
    }

    /**
     * Runs on the query thread. The old rows are cleared on the main thread first, so a failed
     * query leaves an empty list rather than stale results.
     */
    private void getData(JSONObject json) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            List<StockRemain> rows = new ArrayList<StockRemain>();

            // A missing, null or zero Count sends message 25, which shows the "no result" alert.
            // For example, {"Count":0} ends here without reading Stocks.
            if (json.isNull("Count") || json.optInt("Count") == 0) {
                {
                    Message msg = new Message();
                    msg.what = 25;
                    stockQueryHandler.sendMessage(msg);
                }
                return;
            }
            JSONArray stocks = json.optJSONArray("Stocks");
            // A missing Stocks field, or one that is not an array, is reported as an exception
            // with a fixed message.
            if (stocks == null) {
                Message msg = new Message();
                msg.what = MessageStockQueryException;
                msg.obj = "获取Stocks异常";
                stockQueryHandler.sendMessage(msg);
                return;
            }
            // optString gives an empty string for an absent field, and optDouble gives NaN for an
            // absent Qty, so a sparse row still becomes a StockRemain.
            for (int i = 0; i < stocks.length(); i++) {
                StockRemain stockRemain = new StockRemain();
                JSONObject stock = stocks.getJSONObject(i);
                stockRemain.ItemCode = stock.optString("ItemCode");
                stockRemain.ItemName = stock.optString("ItemName");
                stockRemain.UnitName = stock.optString("UnitName");
                stockRemain.catecory = stock.optString("CategoryName");
                stockRemain.vprice = stock.optString("VipPrice");
                stockRemain.vvprice = stock.optString("SpecialPrice");
                stockRemain.salePrice = stock.optString("SalePrice");
                stockRemain.Specification = stock.optString("Specification");
                stockRemain.Qty = stock.optDouble("Qty");
                rows.add(stockRemain);
            }
            // Rows are built in a local list and passed as msg.obj, so the shared list is changed
            // only on the main thread.
            stockQueryHandler.sendMessage(stockQueryHandler.obtainMessage(MessageStockQuerySuccessed, rows));
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MessageStockQueryException;
            msg.obj = e.getMessage();
            stockQueryHandler.sendMessage(msg);
        }
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private final Handler stockQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 25:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.StockQueryResultFailure));
                    break;
                // Codes 1001, 1002 and MessageStockQueryException all show msg.obj as text, so
                // senders of these codes must set obj.
                case 1001:
                case MessageStockQueryException:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                case MessageStockQuerySuccessed:
                    // On success the search field is emptied, the shared list's contents are
                    // replaced, the adapter is notified, and the bar is dismissed.
                    etSearch.setText(null);
                    list.clear();
                    list.addAll((List<StockRemain>) msg.obj);
                    adapter.notifyDataSetChanged();
                    ProgressBarUtil.dismissBar(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply to the scan request (code 5) with result code 856 is handled, and it runs a
        // query with the "code" extra.
        if (requestCode == 5 && resultCode == 856) {
            String code = data.getStringExtra("code");
            onStockQuery(code);
        }
    }
}
