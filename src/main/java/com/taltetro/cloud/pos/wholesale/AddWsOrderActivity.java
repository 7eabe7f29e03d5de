/*
 * Starts a new wholesale sale or return sheet, chosen by the StatusCode extra, and hands it to
 * WsorderDetailActivity. The header lives in one WhsleSheetMasterDto, and the customer and
 * operator dialogs, the handler and the activity result all write into it. Tapping the
 * referenced-sheet row opens WsOrderListActivity. A 201 result fetches the picked sheet on a
 * background thread; the handler's 106 branch then copies its customer and lines into the sheet
 * and items and locks the customer row. A 202 result or a failed fetch undoes that reference. Next
 * needs a customer before leaving.
 */
package com.taltetro.cloud.pos.wholesale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.purcharse.OperatorListDialog;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWsOrderActivity extends Activity {

    Context mContext;
    WhsleSheetMasterDto stockSheet;
    /**
     * Holds the sheet returned by WsOrderListActivity only to take its Id for the detail query;
     * stockSheet stays the sheet being built.
     */
    WhsleSheetMasterDto stockSheetL;


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_branch)
    TextView tvBranch;
    @BindView(R.id.tv_purOrder)
    TextView tvPurOrder;
    @BindView(R.id.tv_SpurOrder)
    TextView tvSpurOrder;
    @BindView(R.id.iv_purOrder_arrow)
    ImageView ivPurOrderArrow;
    @BindView(R.id.ly_pur_view)
    LinearLayout lyPurView;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.tv_Svendor)
    TextView tvSvendor;
    @BindView(R.id.iv_vendor_arrow)
    ImageView ivVendorArrow;
    @BindView(R.id.ly_vendor_view)
    LinearLayout lyVendorView;
    @BindView(R.id.tv_next)
    TextView tvNext;

    //业务经手人
    @BindView(R.id.ly_handler_view)
    LinearLayout lyHandlerView;
    @BindView(R.id.tv_Shandler)
    TextView tvShandler;

    private WholesaleHttp wshttp;
    String StatusCode;
    /**
     * Set only for StatusCode Receive or Return. For any other value it stays null; that null is
     * written to the sheet, passed to the detail screen, and leaves the query type null as well.
     */
    String TransNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addpurorder);
        ButterKnife.bind(this);
        mContext = this;
        wshttp = new WholesaleHttp(mContext, addhandler);
        stockSheet = new WhsleSheetMasterDto();
        tvBranch.setText(SysParm.getSystem("BranchName", ""));
        StatusCode = getIntent().getStringExtra("StatusCode");

        // Receive builds a sale that can reference a wholesale order, and Return builds a return
        // that references a sale sheet. The row label set here is also sent to the list screen as
        // SheepTypeCN.
        if ("Receive".equals(StatusCode)) {
            tvTitle.setText("新建销售单");
            tvPurOrder.setText("批发订单");
            TransNo = "销售单";
        } else if ("Return".equals(StatusCode)) {
            tvTitle.setText("新建退货单");
            tvPurOrder.setText("批发销售单");
            TransNo = "退货单";
        }
        tvVendor.setText("批发客户");
        stockSheet.setTransNo(TransNo);

    }



    @OnClick({R.id.iv_wback, R.id.tv_next, R.id.ly_vendor_view,R.id.ly_pur_view,R.id.ly_handler_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_next:
                // Customer id 0 is the no-customer state written by the cancel callbacks, failed
                // references and a 202 result, so next stays blocked until a pick or a reference
                // sets it.
                if (stockSheet.getCustomerId() == 0){
                    Toast.makeText(mContext, "请选择批发商！", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent it = new Intent(mContext, WsorderDetailActivity.class);
                // Besides the nested Bundle under "bd", the detail screen gets addorder=1, an
                // unaudited status string and TransNo as top-level extras.
                it.putExtra("addorder",1);
                it.putExtra("status", "未审核");
                it.putExtra("TransNo", TransNo);
                Bundle bd = new Bundle();
                bd.putSerializable("stockSheet", stockSheet);
                // Lines exist only after a successful reference; with none, the stockSheetDetail
                // key is left out rather than sent empty. putParcelableArrayList needs
                // WhsleSheetDetailDto to be Parcelable.
                if (items !=null){
                    if (!items.isEmpty()){
                        bd.putParcelableArrayList("stockSheetDetail", items);
                    }
                }

                it.putExtra("bd", bd);
                startActivity(it);
                finish();

                break;
            case R.id.ly_vendor_view:
                // The same customer picker wiring is used: addhandler with tag FlaySelectWser, and
                // cancel clears the pick. After a successful reference the row is made
                // unclickable, so it is reached only while no reference holds.
                vdialog = new WsListDialog(mContext, R.style.dialog, addhandler, FlaySelectWser);
                vdialog.listenner = new WsListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {

                    }

                    @Override
                    public void cancel() {
                        stockSheet.setCustomerId(0);
                        stockSheet.setCustomerName("");
                        tvSvendor.setText("");
                    }
                };

                vdialog.show();
                break;
            case R.id.ly_pur_view:
                Intent it_pur = new Intent(mContext,WsOrderListActivity.class);
                it_pur.putExtra("SheepTypeCN",tvPurOrder.getText().toString());

                // Any sheet number already referenced is sent as VoucherNo. It is null until a
                // fetch succeeds and is reset to null on failure or a 202 result; request code 200
                // is what onActivityResult checks.
                if (stockSheet !=null){
                    if (stockSheet.getSheetNo() != null){
                        it_pur.putExtra("VoucherNo",stockSheet.getSheetNo());
                    }
                }
                startActivityForResult(it_pur,200);
                break;
            //业务经手人
            case R.id.ly_handler_view:
                // The operator dialog follows the customer pattern with tag FlaySelectOperator;
                // its cancel writes worker id 0 and an empty name.
                odialog = new OperatorListDialog(mContext, R.style.dialog, addhandler,FlaySelectOperator);
                odialog.listenner = new OperatorListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {

                    }

                    @Override
                    public void cancel() {
                        stockSheet.setWorkerId(0);
                        stockSheet.setWorkderName("");
                        tvShandler.setText("");
                    }
                };

                odialog.show();
                break;
        }
    }

    public static final int FlaySelectWser = 2001;
    WsListDialog vdialog;
    OperatorListDialog odialog;
    public static final int FlaySelectOperator = 2003;

    public Handler addhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlaySelectWser:
                            ProgressBarUtil.dismissBar(mContext);
                            WhsleCustomerDto customerDto = (WhsleCustomerDto) msg.obj;
                            stockSheet.setCustomerId(customerDto.Id);
                            stockSheet.setCustomerName(customerDto.Name);
                            tvSvendor.setText(customerDto.Name);
                            break;
                        case FlaySelectOperator:
                            ProgressBarUtil.dismissBar(mContext);
                            Operator operator = (Operator) msg.obj;
                            // The cast assumes obj is an Operator; its OperatorId and Name become
                            // the sheet's worker and the handler label.
                            stockSheet.setWorkerId(operator.OperatorId);
                            stockSheet.setWorkderName(operator.Name);
                            tvShandler.setText(operator.Name);
                            break;
                        // 106 is the tag onActivityResult passes to onQuerryDetail, so this branch
                        // handles the fetched referenced sheet. obj is parsed as JSON: Code 0
                        // fills the sheet and lines, and any other code shows Message and resets
                        // the reference.
                        case 106:
                            ProgressBarUtil.dismissBar(mContext);

                            try {

                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                // getInt and getString throw when Code or Message is absent. The
                                // catch below then only prints the stack trace, leaving the sheet,
                                // lines and customer row as they were, with the bar already
                                // dismissed.
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                if (code == 0){
                                    JSONObject master = jsobj.getJSONObject("Master");
                                    // Master fields are read with opt getters, so a missing key
                                    // gives NaN, an empty string or 0 instead of an error. A
                                    // missing CustomerId therefore leaves id 0 and next stays
                                    // blocked.
                                    stockSheet.setAmount(master.optDouble("Amount"));
                                    stockSheet.setCustomerName(master.optString("CustomerName"));
                                    stockSheet.setSheetNo(master.optString("SheetNo"));
                                    stockSheet.setCustomerId(master.optLong("CustomerId"));

                                    JSONArray Itemsjson = jsobj.getJSONArray("Detail");
                                    // Lines are cleared before refilling, so a new reference
                                    // replaces the old lines instead of appending. For example, a
                                    // Detail array of 3 objects yields 3 items.
                                    items.clear();
                                    for (int i=0;i < Itemsjson.length();i++){
                                        WhsleSheetDetailDto pro = new WhsleSheetDetailDto();
                                        JSONObject projso = Itemsjson.getJSONObject(i);
                                        // ItemId uses getLong, so a line without it throws and
                                        // ends the loop part way, keeping the lines built so far;
                                        // every other line field is optional.
                                        pro.ItemId = projso.getLong("ItemId");
                                        pro.ItemCode = projso.optString("ItemCode");
                                        pro.ItemName = projso.optString("ItemName");
                                        pro.Qty = projso.optDouble("Qty");
                                        pro.OtherQty = projso.optDouble("OtherQty");
                                        pro.LargeQty = projso.optDouble("LargeQty");
                                        pro.OriginalPrice = projso.optDouble("OriginalPrice");
                                        pro.Price = projso.optDouble("Price");
                                        pro.Discount = projso.optDouble("Discount");
                                        pro.Specification = projso.optString("Specification");
                                        pro.UnitName = projso.optString("UnitName");
                                        pro.Amount = projso.optDouble("Amount");
                                        pro.Memo = projso.optString("Memo");
                                        pro.PackFactor = projso.optDouble("PackFactor");

                                        items.add(pro);
                                    }

                                    tvSpurOrder.setText(master.optString("SheetNo"));
                                    tvSvendor.setText(stockSheet.CustomerName);
                                    // The customer now comes from the referenced sheet, so manual
                                    // picking is switched off until a 202 result or a failed
                                    // reference turns it back on.
                                    lyVendorView.setClickable(false);
                                    Toast.makeText(mContext, "引用成功", Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(mContext, "引用失败，"+Message, Toast.LENGTH_LONG).show();
                                    // A non-zero Code undoes the whole reference, the same reset a
                                    // 202 result performs.
                                    stockSheet.setCustomerId(0);
                                    stockSheet.setCustomerName("");
                                    tvSvendor.setText("");
                                    stockSheet.setSheetNo(null);
                                    tvSpurOrder.setText("");
                                    items.clear();
                                    lyVendorView.setClickable(true);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;

                    }
                    break;
                case 1001:  // 处理结果
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002:  // 异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;

                case 1007:  // 超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lines of the referenced sheet. Only the 106 branch fills it, a failed reference or a 202
     * result clears it, and next passes it on only when it is non-empty.
     */
    public ArrayList<WhsleSheetDetailDto> items = new ArrayList<WhsleSheetDetailDto>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200, the list screen, is handled. Result 201 carries the picked sheet in
        // the Bundle extra bdstockSheet under the key stockSheet, and other result codes change
        // nothing.
        if (resultCode == 201 & requestCode == 200) {
            Bundle bd = data.getBundleExtra("bdstockSheet");


            stockSheetL = (WhsleSheetMasterDto) bd.getSerializable("stockSheet");

            // This bar is dismissed in the handler's 106 branch and in its error branches.
            ProgressBarUtil.showBar(mContext, "稍等");

            // The query runs off the main thread. wshttp was built with addhandler in onCreate,
            // and the 106 tag here matches the handler branch that parses the reply.
            new Thread() {
                @Override
                public void run() {
                    String transNostr = null;
                    // The query type follows TransNo: "se" for the sale label, "sw" for the return
                    // label, and null when TransNo is neither.
                    if ("销售单".equals(TransNo)) {
                        transNostr = "se";
                    }else if ("退货单".equals(TransNo)){
                        transNostr = "sw";
                    }
                    wshttp.onQuerryDetail("client/clientwhslesheet/query", 106, transNostr,
                            stockSheetL.Id);

                }
            }.start();

        }else if (resultCode == 202 & requestCode == 200) {
            // Result 202 undoes a reference: the referenced number, sheet number, customer and
            // lines are cleared, and customer picking is enabled again.
            items.clear();
            tvSpurOrder.setText("");
            stockSheet.setCustomerId(0);
            stockSheet.setSheetNo(null);
            stockSheet.setCustomerName("");
            tvSvendor.setText("");
            lyVendorView.setClickable(true);
        }
    }

}
