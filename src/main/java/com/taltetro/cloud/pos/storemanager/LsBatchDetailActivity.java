/*
 * Shows one stocktake batch with its difference rows, and lets the user delete the batch, generate
 * its differences or approve it. onCreate reads the batch id and status from the intent, sets
 * which action buttons are visible, and starts the first detail query. Each request runs through
 * LsDishHttp on its own worker thread, and each reply comes back as a Message to
 * batchdetailhandler. The handler parses the JSON and updates the state that the click handlers
 * check: detailStatus, batchSheetNoFeild and dishdifflist. So audit can only go ahead after a
 * detail load has succeeded, and generate needs the LsDishHttp that onCreate creates.
 */
package com.taltetro.cloud.pos.storemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Dishdiffobj;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.BatchItemDetailAdapter;
import com.taltetro.tdhelper.net.LsDishHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点批号详情
 */
public class LsBatchDetailActivity extends Activity {
    HashMap m_query = new HashMap();
    public LsDishHttp dishhttp;

    /**
     * Log tag; the handler logs every incoming message object under it.
     */
    public String Tag = getClass().getSimpleName();
    /**
     * Intent extra keys for the batch id (a long) and the approval status (an int); onCreate reads
     * both with -1 as the value when absent.
     */
    public static String Batchsheetid = "batchsheetid";
    public static String Status = "status";
    /**
     * Request codes passed to LsDishHttp; for a reply with what 1000 the handler matches msg.arg1
     * against them. FlayInitqueryDetail and FlayDelete share the values 1001 and 1002 with the
     * error what codes, but those are compared on msg.what, a different field, so they do not
     * clash.
     */
    public static final int FlayInitqueryDetail = 1001;
    public static final int FlayDelete = 1002;
    public static final int FlayAudit = 1003;
    public static final int FlayCreate = 1004;
    //接收表头传过来的参数
    public long batchsheetid;
    /**
     * Status from the intent; it is only used in onCreate to choose button visibility.
     */
    public int status;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_sheetno)
    TextView tvSheetno;
    @BindView(R.id.tv_dishtime)
    TextView tvDishtime;
    @BindView(R.id.tv_dishrange)
    TextView tvDishrange;
    @BindView(R.id.lv_batchcontent)
    ListView lvBatchcontent;
    private Context mContext;
    /**
     * Difference rows from the last successful detail load, with a blank Dishdiffobj at index 0;
     * this same list object goes to the adapter and is sent with the audit request.
     */
    private List<Dishdiffobj> dishdifflist = new ArrayList<>();
    @BindView(R.id.tv_create)
    TextView tvCreate;
    @BindView(R.id.tv_audit)
    TextView tvAudit;
    /**
     * Reused one-element list for the delete request; it is cleared and refilled with the current
     * id before each send.
     */
    private List<Long> deletelist = new ArrayList<>();
    /**
     * Status string from the last detail reply, null until one succeeds; going by the toasts, "0"
     * means differences are generated and waiting for audit and "1" means already audited. A
     * successful generate reply also sets "0".
     */
    private String detailStatus;
    /**
     * Sheet number from the last successful detail load; audit is refused while it is still null.
     */
    public String batchSheetNoFeild;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_batchdetial);
        ButterKnife.bind(this);
        batchsheetid = getIntent().getLongExtra(Batchsheetid, -1);
        status = getIntent().getIntExtra(Status, -1);
        mContext = this;
        // Without a status nothing is queried, and the buttons keep their layout visibility.
        if (status == -1) {
            Toast.makeText(this, "未传审核状态", Toast.LENGTH_LONG).show();
        } else {
            // Status 0 shows delete, audit and generate, and 1 hides all three; any other value
            // leaves the layout's own visibility in place.
            if (status == 0) {
                ivDelete.setVisibility(View.VISIBLE);
                tvAudit.setVisibility(View.VISIBLE);
                tvCreate.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                ivDelete.setVisibility(View.GONE);
                tvAudit.setVisibility(View.GONE);
                tvCreate.setVisibility(View.GONE);
            }
            mContext = this;
            // dishhttp is only assigned here, so it stays null when either the status or the id is
            // missing.
            if (batchsheetid != -1) {
                dishhttp = new LsDishHttp(this, batchdetailhandler);
                // The query runs on a worker thread, and its reply reaches batchdetailhandler,
                // which runs on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        dishhttp.onQuerryBatchDetail("client/clientbatchno/querybatchnodetail", FlayInitqueryDetail, batchsheetid);
                    }
                }.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dishdifflist.clear();
        // Stops LsDishHttp from going on with queries and drops any replies already queued on the
        // handler, so those are not handled after the activity is gone.
        if (dishhttp != null) {
            dishhttp.setStartQuery(false);
        }
        if (batchdetailhandler != null) {
            batchdetailhandler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick({R.id.iv_wback, R.id.iv_delete, R.id.tv_audit, R.id.tv_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //返回键
            case R.id.iv_wback:
                onBackPressed();
                break;
            //删除盘点批号
            case R.id.iv_delete:
                MessageDialog dialog = new MessageDialog(mContext, "注意：您将删除此盘点批号及盘点单，确定吗？", "确定", "取消", 0);
                dialog.listenner = new MessageDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        // The delete is sent only after confirmation; its reply is handled under
                        // FlayDelete, which closes the screen on Code 0.
                        if (batchsheetid != -1) {
                            deletelist.clear();
                            deletelist.add(batchsheetid);
                            new Thread() {
                                public void run() {
                                    dishhttp.onDeleteBatchNos("client/clientbatchno/deletebatchno", FlayDelete, deletelist);
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                };
                dialog.show();
                break;
            //审核盘点批号
            case R.id.tv_audit:
                if (!ButtonUtil.isFastDoubleClick()) {
                    // Audit needs status "0"; "1" reports that the batch is already audited, and
                    // any other value, including null before a load, asks the user to generate
                    // differences first.
                    if ("0".equals(detailStatus)) {
                        if (batchsheetid != -1 && batchSheetNoFeild != null) {
                            // After any detail load the list holds at least the blank entry at
                            // index 0, so one entry or fewer means there are no difference rows.
                            if (dishdifflist == null || dishdifflist.size() <= 1) {
                                Toast.makeText(mContext, "盘点差异不存在，无法审核！", Toast.LENGTH_LONG).show();
                            } else {
                                // The bar is dismissed when the FlayAudit reply or an error reply
                                // arrives.
                                ProgressBarUtil.showBar(mContext, "请稍等...");
                                new Thread() {
                                    @Override
                                    public void run() {
                                        dishhttp.onAuditBatch("client/clientbatchno/ApproveBatchNo", FlayAudit, batchsheetid, batchSheetNoFeild, dishdifflist);
                                    }
                                }.start();
                            }
                        } else {
                            Toast.makeText(mContext, "盘点批号或批号ID为空，无法审核！", Toast.LENGTH_LONG).show();
                        }
                    } else if ("1".equals(detailStatus)) {
                        Toast.makeText(mContext, "已审核完毕!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "请先生成盘点差异,再审核!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            //生成盘点差异
            case R.id.tv_create:

                // Generation is refused for "0" and when no request can be sent. Otherwise both
                // "1" and an unloaded (null) status go on to the request.
                if ("0".equals(detailStatus)) {
                    Toast.makeText(mContext, "已生成盘点差异,审核即可!", Toast.LENGTH_LONG).show();
                } else if (dishhttp == null) {
                    Toast.makeText(mContext, "盘点批号或审核状态为空，无法生成盘点差异！", Toast.LENGTH_LONG).show();
                } else {
                    // Two requests follow on this thread, and each reply dismisses the bar, so the
                    // bar closes on whichever reply is handled first.
                    ProgressBarUtil.showBar(mContext, "审核中...");
                    new Thread() {
                        @Override
                        public void run() {
                            dishhttp.createBatchDiff("client/clientbatchno/GenerateDetail", FlayCreate, batchsheetid);
                            // Reloaded on this thread, so the generated rows are there as soon as
                            // the reply is, and an audit tap right after it is not refused.
                            dishhttp.onQuerryBatchDetail("client/clientbatchno/querybatchnodetail", FlayInitqueryDetail, batchsheetid);
                        }
                    }.start();
                }
                break;
        }

    }


    /**
     * Created in a field initializer, so the handler uses the looper of the thread that constructs
     * the activity, the main thread, and it may touch views. what 1000 carries a JSON reply in
     * obj, with the request code in arg1; 1001, 1002 and 1007 carry error text that is shown in a
     * dialog titled operation failed, network error or network timeout.
     */
    public Handler batchdetailhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(Tag, "msg.obj_OK=" + msg.obj);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlayAudit:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject objAudit = new JSONObject(msg.obj.toString());
                                String approveFlag = objAudit.getString("ApproveFlag");
                                // Success here is judged by ApproveFlag equal to "success", not by
                                // a Code field; on failure, ProgressTitle is shown as the reason.
                                if ("success".equals(approveFlag)) {
                                    ToastUtils.ToastMessage(LsBatchDetailActivity.this,"审核成功");
                                    detailStatus = "1";
                                    finish();
                                } else {
                                    Toast toast = Toast.makeText(LsBatchDetailActivity.this, objAudit.getString("ProgressTitle"), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "审核结果解析失败", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case FlayDelete:
                            ProgressBarUtil.dismissBar(mContext);
                            // Stays null if parsing fails before Message is read, and the catch
                            // then shows that null.
                            String msgstr = null;
                            try {
                                JSONObject jsobj_delete = new JSONObject(msg.obj.toString());
                                int code = jsobj_delete.getInt("Code");
                                msgstr = jsobj_delete.getString("Message");
                                // Code 0 closes the screen and 1 reports failure; any other code
                                // shows nothing.
                                if (code == 0) {
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else if (code == 1) {
                                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, msgstr, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case FlayInitqueryDetail:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                if (code == 0) {
                                    // SheetId is read but not kept; getString still throws if the
                                    // key is missing, which sends the reply to the parse-failure
                                    // toast.
                                    jsobj.getString("SheetId");
                                    String batchSheetNo = jsobj.getString("SheetNo");
                                    batchSheetNoFeild = batchSheetNo;
                                    String OperDate = jsobj.getString("OperDate");

                                    int CheckRange = jsobj.getInt("CheckRange");
                                    detailStatus = jsobj.getString("Status");
                                    //盘点批号差异详情
                                    JSONArray BatchDetailjsA = jsobj.getJSONArray("BatchNoDetail");
                                    // The list is rebuilt in place: a blank entry at index 0, then
                                    // one entry per BatchNoDetail object, so three objects give
                                    // size 4, and the audit check relies on this offset. A missing
                                    // field makes a getter throw partway through, which leaves the
                                    // list partly rebuilt.
                                    dishdifflist.clear();
                                    dishdifflist.add(new Dishdiffobj());
                                    for (int i = 0; i < BatchDetailjsA.length(); i++) {
                                        Dishdiffobj obj = new Dishdiffobj();
                                        obj.setItemId(BatchDetailjsA.getJSONObject(i).getLong("ItemId"));
                                        obj.setItemName(BatchDetailjsA.getJSONObject(i).getString("ItemName"));
                                        obj.setItemCode(BatchDetailjsA.getJSONObject(i).getString("ItemCode"));
                                        obj.setStockQty(BatchDetailjsA.getJSONObject(i).getDouble("StockQty"));
                                        obj.setCostPrice(BatchDetailjsA.getJSONObject(i).getDouble("CostPrice"));
                                        obj.setCheckQty(BatchDetailjsA.getJSONObject(i).getDouble("CheckQty"));
                                        obj.setMemo(BatchDetailjsA.getJSONObject(i).getString("Memo"));
                                        obj.setIsChangeStock(BatchDetailjsA.getJSONObject(i).getString("IsChangeStock"));
                                        dishdifflist.add(obj);
                                    }
                                    // A new adapter is set on each load; it gets the sheet number,
                                    // date, range and handler along with the list.
                                    lvBatchcontent.setAdapter(new BatchItemDetailAdapter(dishdifflist, mContext, batchdetailhandler, batchSheetNo, OperDate, CheckRange));

                                } else if (code == 1) {
                                    ProgressBarUtil.dismissBar(mContext);
                                    // Code 1 shows the server's ErrorCode and Message in a dialog;
                                    // the list and detailStatus are left unchanged.
                                    String errorcode = jsobj.getString("ErrorCode");
                                    String Message = jsobj.getString("Message");
                                    ShowAlertMessage.ShowAlertTipDialog(mContext, errorcode, Message, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "盘点批号详情解析失败", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case FlayCreate:
                            ProgressBarUtil.dismissBar(mContext);
                            String objCreate = msg.obj.toString();
                            try {
                                JSONObject object = new JSONObject(objCreate);
                                int Code = object.getInt("Code");
                                if (Code == 0) {
                                    ToastUtils.ToastMessage(LsBatchDetailActivity.this,"生成盘点差异成功,请审核");
                                    // The create thread reloads the detail right after this
                                    // reply, so a following audit sees the generated rows.
                                    detailStatus = "0";
                                } else
                                    Toast.makeText(mContext, "生成盘点差异失败+\n" + object.getString("Message"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // A malformed reply is only printed; the bar is already dismissed
                                // and detailStatus stays as it was.
                                e.printStackTrace();
                            }
                            break;

                    }
                    break;
                case 1001: {
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                }
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;

                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;

            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });
}
