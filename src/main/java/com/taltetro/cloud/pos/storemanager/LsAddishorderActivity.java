/*
 * Lets the user choose a batch and go on to the detail screen with it. On creation a worker thread
 * asks LsDishHttp for batches with Status 0. Replies come back through addhandler, which fills the
 * static BatchListDialog.list, or closes the progress bar and shows an alert on error codes.
 * Tapping ly_view opens BatchListDialog, whose pick arrives through the same handler into
 * tempdishbatch. The dialog's sure callback copies that into dishbatch and shows its sheet number
 * and scope. Next passes dishbatch to LsDishDetailActivity and closes this screen.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CheckDetail;
import com.taltetro.tdhelper.LsdishBatch;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.LsDishHttp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsAddishorderActivity extends Activity {
    private Context mContext;
    public final String Tag = getClass().getSimpleName();
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.iv_batch_arrow)
    ImageView ivBatchArrow;
    @BindView(R.id.tv_batchselect)
    TextView tvBatchselect;
    @BindView(R.id.tv_dishscope)
    TextView tvDishscope;

    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.ly_view)
    View lyView;

    /**
     * These are compared with msg.arg1 in addhandler. FlayInitquery is the code sent with the
     * batch query, and FlaySelectBatch is the code given to BatchListDialog.
     */
    public final static int FlayInitquery = 1031;
    public final static int FlaySelectBatch= 1032;// 选择批号
    public final static int FlayDishAdd = 1101;// 新增商品
    /**
     * Holds the request parameters for the batch query. It is filled on the worker thread in
     * onCreate just before the call.
     */
    public HashMap map = new HashMap();
    public LsDishHttp dishhttp;
    /**
     * The confirmed batch. Next refuses to continue while it is null.
     */
    LsdishBatch dishbatch;
    /**
     * The batch last reported by the dialog through addhandler. It becomes dishbatch only when the
     * dialog's sure callback runs.
     */
    LsdishBatch tempdishbatch;
    SharedPreUtil pref;
    /**
     * Created during field initialisation, so it is tied to the looper of the thread that builds
     * the activity. The parsing and UI updates below run on that thread even though the query
     * itself runs on a worker thread.
     */
    public Handler addhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                // 1000 is the success path. msg.arg1 then tells whether msg.obj is a query reply
                // or a dialog selection.
                case 1000:
                    switch (msg.arg1) {
                        case FlayInitquery:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject JSODish = new JSONObject(msg.obj.toString());
                                JSONArray batchsjson = JSODish.getJSONArray("Data");
                                // The dialog's list is static and shared, so it is cleared first.
                                // Each query therefore replaces the earlier results instead of
                                // adding to them.
                                BatchListDialog.list.clear();
                                for (int i = 0; i < batchsjson.length(); i++) {
                                    JSONObject orderjso = batchsjson.getJSONObject(i);
                                    // Entries whose Status is 1 are skipped, so only batches with
                                    // any other status reach the dialog.
                                    if (orderjso.getInt("Status")!=1) {
                                        LsdishBatch batch = new LsdishBatch();
                                        batch.setStatus(orderjso.getInt("Status"));
                                        batch.setId(orderjso.getLong("Id"));
                                        batch.setSheetNo(orderjso.getString("SheetNo"));
                                        batch.setOperDate(orderjso.getString("OperDate"));
                                        batch.setCheckRange(orderjso.getInt("CheckRange"));
                                        batch.setOperName(orderjso.getString("OperName"));
                                        batch.setApproveName(orderjso.getString("ApproverName"));
                                        batch.setMemo(orderjso.getString("Memo"));
                                        // The branch name comes from local system parameters, not
                                        // from the reply. If the parameter is not set, the given
                                        // default is used.
                                        batch.setBranchName(SysParm.getSystem("BranchName", "本门店"));
                                        String jsonArrayStr = orderjso.getString("CheckDetail");
                                        // A JSON null CheckDetail comes back from getString as the
                                        // text "null". Such batches get no detail entries.
                                        if (null != jsonArrayStr && !"null".equals(jsonArrayStr)) {
                                            JSONArray jsonArray = new JSONArray(jsonArrayStr);
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                CheckDetail checkDetail = new CheckDetail();
                                                checkDetail.setId(jsonArray.getJSONObject(j).getLong("Id"));
                                                checkDetail.setCode(jsonArray.getJSONObject(j).getString("Code"));
                                                checkDetail.setName(jsonArray.getJSONObject(j).getString("Name"));
                                                batch.checkDetails.add(checkDetail);
                                            }
                                        }

                                        BatchListDialog.list.add(batch);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse error, such as a missing key, ends the loop. Batches
                                // added before the error stay in the list, and the alert shows the
                                // exception message.
                                Log.e(Tag, "batch parse failed", e);
                                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", e.getMessage() + "", Toast.LENGTH_SHORT);
                                break;
                            }

                            break;
                        case FlaySelectBatch:
                            // The cast expects the dialog to send an LsdishBatch as msg.obj.
                            tempdishbatch = (LsdishBatch) msg.obj;
                            break;

                    }
                    break;


                case 1002://网络访问异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", Toast.LENGTH_SHORT);
                    break;

                case 1007://网络访问超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", Toast.LENGTH_SHORT);
                    break;

                case 1001://操作失败,显示错误消息
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addishorder);
        ButterKnife.bind(this);

        mContext = this;
        pref = new SharedPreUtil(this);
        dishhttp = new LsDishHttp(mContext, addhandler);
        // The query runs off the main thread, and its result comes back through addhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                map.put("Status", "" + 0);
                dishhttp.onQuerryBatch("client/clientbatchno/querybatchno", FlayInitquery, map);
            }
        }).start();
    }

    @OnClick({R.id.tv_next, R.id.iv_wback, R.id.ly_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ly_view:
                final BatchListDialog bldialog = new BatchListDialog(mContext, R.style.dialog, addhandler,FlaySelectBatch);
                bldialog.listenner = new BatchListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        // tempdishbatch is set only after the handler has processed the dialog's
                        // selection message. Pressing sure before any pick therefore shows a
                        // prompt instead of changing the labels.
                        if (tempdishbatch != null) {
                            dishbatch = tempdishbatch;
                            tvBatchselect.setText(dishbatch.getSheetNo());
                            // CheckRange values 0 to 3 map to the four scope labels; for example,
                            // a batch with CheckRange 2 shows the brand label. Any other value
                            // leaves the previous scope text unchanged.
                            switch (dishbatch.getCheckRange()) {
                                case 0:
                                    tvDishscope.setText("单品盘点");
                                    break;
                                case 1:
                                    tvDishscope.setText("类别盘点");
                                    break;
                                case 2:
                                    tvDishscope.setText("品牌盘点");
                                    break;
                                case 3:
                                    tvDishscope.setText("全场盘点");
                                    break;
                            }
                            // Once both labels are filled they are left-aligned and vertically
                            // centred.
                            tvBatchselect.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            tvDishscope.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                        } else {
                            Toast.makeText(mContext, "请选择一个批号!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void cancel() {
                        // Cancel clears the pending pick and both labels, but dishbatch keeps any
                        // earlier confirmed value.
                        tempdishbatch = null;
                        tvBatchselect.setText("");
                        tvDishscope.setText("");
                    }
                };
                bldialog.show();
                break;

            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_next:
                // dishbatch is set only through a confirmed dialog choice, so Next stays blocked
                // until sure has accepted a batch.
                if (dishbatch != null) {
                    Intent it_detail = new Intent(this, LsDishDetailActivity.class);
                    Bundle bd = new Bundle();
                    // The batch travels as a Serializable extra under the key
                    // LsDishDetailActivity.Dishbatch, and addorder=1 is sent with it. finish()
                    // removes this screen, so Back from the detail screen does not return here.
                    bd.putSerializable(LsDishDetailActivity.Dishbatch, dishbatch);
                    it_detail.putExtras(bd);
                    it_detail.putExtra("addorder", 1);
                    startActivity(it_detail);
                    finish();
                } else {
                    Toast.makeText(mContext, "请选择一个批号！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
