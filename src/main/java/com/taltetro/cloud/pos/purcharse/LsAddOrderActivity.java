/*
 * Builds the header of a new receipt or return sheet before its lines are edited. onCreate reads
 * the StatusCode extra to choose the mode. The user can then pick a referenced sheet on another
 * screen, a vendor and a handler. The results land in the shared stockSheet and items. Network
 * replies and dialog picks reach the screen through addhandler, and the list screen's result
 * arrives in onActivityResult. A successful reference fills in the vendor, voucher number and
 * lines and locks the vendor row, while a failed reference or a cleared order resets them. tv_next
 * passes stockSheet and items to LsPurcDetailActivity and closes this screen.
 */
package com.taltetro.cloud.pos.purcharse;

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

import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Operator;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.StockSheetDetail;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.Vendor;
import com.taltetro.tdhelper.net.LsPurchaseHttp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购订单
 */
public class LsAddOrderActivity extends Activity {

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

    @BindView(R.id.tv_Shandler)
    TextView tvShandler;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.ly_vendor_view)
    LinearLayout lyVendorView;

    @BindView(R.id.ly_handler_view)
    LinearLayout lyHandlerView;

    @BindView(R.id.tv_next)
    TextView tvNext;

    Context mContext;
    /**
     * StatusCode is the mode read from the intent. TransNo is the sheet label that onCreate
     * chooses, stores on stockSheet and later sends to the detail screen.
     */
    String StatusCode,TransNo;
    LsVendorListDialog vdialog;
    OperatorListDialog odialog;
    /**
     * These are the arg1 values the handler's success branch switches on to tell a vendor pick
     * from an operator pick; the same value is passed to the matching dialog.
     */
    public static final int FlaySelectVendor = 2001;
    public static final int FlaySelectOperator = 2003;//经手人
    private LsPurchaseHttp purhttp;
    /**
     * stockSheet is the sheet being assembled and is handed on by tv_next; stockSheetL is the
     * sheet returned by the list screen, which the worker thread in onActivityResult reads.
     */
    StockSheet stockSheet,stockSheetL;
    /**
     * Holds the lines copied from a referenced sheet; a successful reference replaces them and a
     * failed reference or a cleared order empties them.
     */
    public ArrayList<StockSheetDetail> items = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addpurorder);
        ButterKnife.bind(this);
        mContext = this;
        // addhandler is a field initializer, so it already exists when the helper receives it
        // here.
        purhttp = new LsPurchaseHttp(mContext,addhandler);
        stockSheet = new StockSheet();
        tvBranch.setText(SysParm.getSystem("BranchName",""));
        // The branch sets the title, the label of the reference row and TransNo; for any other
        // StatusCode value, TransNo keeps its default.
        StatusCode = getIntent().getStringExtra("StatusCode");
        if ("Receive".equals(StatusCode)){
            tvTitle.setText("新建收货单");
            tvPurOrder.setText("采购订单");
            TransNo = "收货单";
        }else if ("Return".equals(StatusCode)){
            tvTitle.setText("新建退货单");
            tvPurOrder.setText("收货订单");
            TransNo = "退货单";

        }
        stockSheet.setTransNo(TransNo);
    }

    /**
     * 更新采购界面
     */
    public Handler addhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what 1000 means success, with arg1 naming the operation; 1001, 1002 and 1007
            // each dismiss the progress bar and show msg.obj in an alert.
            switch (msg.what) {
                case 1000://成功
                    switch (msg.arg1){
                        case 106://数据加载
                            ProgressBarUtil.dismissBar(mContext);
                            try{
                                // msg.obj holds the reply text as JSON; a parse error is printed
                                // and the catch leaves the screen as it was.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");
                                // A Code of 0 means the server accepted the request. Any other
                                // value clears the reference, its vendor and its lines.
                                if (code == 0) {
                                    // With Code 0 but no Master object nothing is changed, and the
                                    // server Message is shown in an alert.
                                    JSONObject master=  jsobj.optJSONObject("Master");
                                    if (null != master){
                                       stockSheet.setAmount(master.optDouble("Amount"));
                                       stockSheet.setBranchName(SysParm.getSystem("BranchName","本门店"));
                                       stockSheet.setVendorName(master.optString("VendorName"));
                                       stockSheet.setVoucherNo(master.optString("SheetNo"));
                                       stockSheet.setVendorId(master.optLong("VendorId"));
                                       tvSpurOrder.setText(master.optString("SheetNo"));
                                        JSONArray  Itemsjson = jsobj.optJSONArray("Items");
                                        // The lines are replaced rather than appended, so picking
                                        // another reference does not mix two sheets' lines.
                                        items.clear();
                                        if(Itemsjson != null){
                                            for (int i = 0;i < Itemsjson.length(); i ++){
                                                StockSheetDetail pro = new StockSheetDetail();
                                                JSONObject projso = Itemsjson.getJSONObject(i);
                                                // Id and ItemId use getLong, which throws when
                                                // either is absent; the outer catch then stops the
                                                // loop, leaving only the lines read before it.
                                                pro.Id = projso.getLong("Id");
                                                pro.ItemId = projso.getLong("ItemId");
                                                pro.ItemCode = projso.optString("ItemCode");
                                                pro.ItemName = projso.optString("ItemName");
                                                pro.Qty = projso.optDouble("Qty");
                                                pro.OtherQty = projso.optDouble("OtherQty");
                                                pro.LargeQty = projso.optDouble("LargeQty");
                                                pro.Specification = projso.optString("Specification");
                                                pro.PackFactor = projso.optDouble("PackFactor");
                                                pro.UnitName = projso.optString("UnitName");
                                                pro.Price = projso.optDouble("Price");
                                                pro.Amount = projso.optDouble("Amount");
                                                pro.UnitId = projso.optLong("UnitId");
                                                pro.OriginalQty = projso.optDouble("OriginalQty");
                                                pro.OriginalPrice = projso.optDouble("OriginalPrice");
                                                pro.Memo = projso.optString("Memo");
                                                items.add(pro);
                                            }
                                        }
                                        tvSvendor.setText(stockSheet.VendorName);
                                        // The vendor now comes from the referenced sheet, so the
                                        // vendor row ignores clicks until a failed reference or a
                                        // cleared order makes it clickable again.
                                        lyVendorView.setClickable(false);
                                        Toast.makeText(mContext,"引用成功",Toast.LENGTH_LONG).show();
                                    }else{
                                        ShowAlertMessage.ShowAlertTipDialog(mContext,"引用失败",Message,0);
                                    }
                                }else{
                                    Toast.makeText(mContext,"引用失败，"+Message,Toast.LENGTH_LONG).show();
                                    stockSheet.setVendorId(0);
                                    stockSheet.setVendorName("");
                                    tvSvendor.setText("");
                                    stockSheet.setVoucherNo("");
                                    tvSpurOrder.setText("");
                                    items.clear();
                                    lyVendorView.setClickable(true);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case FlaySelectVendor:
                            ProgressBarUtil.dismissBar(mContext);
                            // This branch expects msg.obj to be a Vendor; the operator branch
                            // below expects an Operator.
                            Vendor vendor = (Vendor) msg.obj;
                            stockSheet.setVendorId(vendor.VendorId);
                            stockSheet.setVendorName(vendor.Name);
                            tvSvendor.setText(vendor.Name);
                            break;
                        case FlaySelectOperator:
                            ProgressBarUtil.dismissBar(mContext);
                            Operator operator = (Operator) msg.obj;
                            stockSheet.setWorkerId(operator.OperatorId);
                            stockSheet.setWorkerName(operator.Name);
                            tvShandler.setText(operator.Name);
                            break;
                    }
                    break;
                case 1001:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", msg.obj + "", 0);
                    break;
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", msg.obj + "", 0);
                    break;
                case 1007:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", msg.obj + "", 0);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code that ly_pur_view uses; result 201 carries a chosen sheet and
        // result 202 asks for the reference to be cleared.
        if (requestCode == 200 & resultCode == 201) {
            stockSheetL = (StockSheet) data.getBundleExtra("bdstockSheet").getSerializable("stockSheet");
            ProgressBarUtil.showBar(mContext,"稍等");
                new Thread() {
                    @Override
                    public void run() {
                        // The first two letters pick the target type: for example, "PO0012" gives
                        // "PO", so a receipt ("PI") is requested, and a "PI…" sheet requests a
                        // return ("RO").
                        String stockSheetLetterHead = stockSheetL.SheetNo.substring(0, 2);
                        String TransNo;
                        if ("PO".equals(stockSheetLetterHead)) {//采购订单生成收货单
                            TransNo = "PI";
                        } else if ("PI".equals(stockSheetLetterHead)) {
                            TransNo = "RO";
                        }else {
                            // Toasts must be shown from the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarUtil.dismissBar(mContext);
                                    Toast.makeText(mContext, "单号未查到！", Toast.LENGTH_LONG).show();
                                }
                            });
                            // An unknown prefix sends no request, so the progress bar is dismissed
                            // on the UI thread above instead of by the handler.
                            return;
                        }
                        // 106 is the arg1 value that the handler's reference branch matches when
                        // it parses the reply.
                        purhttp.onQueryReferDetail("client/clientpurchase/getrefsheet",106,stockSheetL.SheetNo,TransNo);
                    }
                }.start();
        }else if (requestCode == 200 & resultCode == 202){//清空订单
            // Resets everything the reference filled in and lets the user pick a vendor again. The
            // items list is cleared here too.
            items.clear();
            stockSheet.setVoucherNo("");
            tvSpurOrder.setText("");
            stockSheet.setVendorId(0);
            stockSheet.setVendorName("");
            tvSvendor.setText("");
            lyVendorView.setClickable(true);
        }
    }

    @OnClick({R.id.iv_wback, R.id.ly_vendor_view, R.id.ly_pur_view, R.id.ly_handler_view, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_next:
                // A VendorId of 0 is the "unset" value that every reset path writes, so the sheet
                // cannot go on without a vendor.
                if (stockSheet.getVendorId() == 0){
                    Toast.makeText(mContext,"请选择供应商！",Toast.LENGTH_LONG).show();
                    break;
                }
                Intent its = new Intent(mContext, LsPurcDetailActivity.class);
                its.putExtra("addorder", 1);
                its.putExtra("status", "0");
                its.putExtra("TransNo",TransNo);
                Bundle bd = new Bundle();
                bd.putSerializable("stockSheet", stockSheet);
                // The list is added only when it has lines, so the detail screen finds no
                // stockSheetDetail key for a sheet built without a reference.
                if (null != items && !items.isEmpty()){
                    bd.putParcelableArrayList("stockSheetDetail",items);
                }
                its.putExtra("bd", bd);
                startActivity(its);
                // Finishing removes this screen from the back stack, so going back from the detail
                // screen skips the header.
                finish();
                break;
            case R.id.ly_vendor_view://选择供应商
                vdialog = new LsVendorListDialog(mContext, R.style.dialog,addhandler, FlaySelectVendor);
                // sure is left empty because the chosen vendor reaches addhandler under
                // FlaySelectVendor; cancel clears any vendor already chosen.
                vdialog.listenner = new LsVendorListDialog.DialogLiatenner() {

                    @Override
                    public void sure() {

                    }

                    @Override
                    public void cancel() {
                        stockSheet.setVendorId(0);
                        stockSheet.setVendorName("");
                        tvSvendor.setText("");
                    }
                };
                vdialog.show();
                break;
            case R.id.ly_pur_view:
                Intent it_pur = new Intent(mContext, LsPurOrderListActivity.class);
                // Passes the reference row's label, which onCreate set according to the mode.
                it_pur.putExtra("purOrder",tvPurOrder.getText().toString());
                startActivityForResult(it_pur,200);
                break;
            case R.id.ly_handler_view://选择经手人
                odialog = new OperatorListDialog(mContext, R.style.dialog,addhandler,FlaySelectOperator);
                // As with the vendor dialog, the pick reaches addhandler under FlaySelectOperator,
                // and cancel clears the worker on the sheet and on screen.
                odialog.listenner = new OperatorListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {

                    }

                    @Override
                    public void cancel() {
                        stockSheet.setWorkerId(0);
                        stockSheet.setWorkerName("");
                        tvShandler.setText("");
                    }
                };
        odialog.show();
                break;
        }
    }


}
