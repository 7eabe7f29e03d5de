/*
 * Builds the header of a new receiving or return sheet before its lines are edited on the next
 * screen. The StatusCode extra sets the labels and TransNo, then the user picks a vendor and an
 * operator through dialogs, or references an existing sheet through PurOrderListActivity. The
 * dialogs and PurchaseHttp are given addhandler, whose 1000 branch matches msg.arg1 against
 * FlaySelectOperator, FlaySelectVendor or 106 to fill stockSheet and the screen. A referenced
 * sheet's details are fetched on a background thread and copied into stockSheet and items, locking
 * the vendor row. Next checks for a vendor, hands stockSheet and any items to PorderDetailActivity
 * and closes this screen.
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
import com.taltetro.tdhelper.net.PurchaseHttp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建收货单/退货单
 * 包含：引用单据，选择供应商，选择经办人
 */
public class AddOrderActivity extends Activity {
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
    VendorListDialog vdialog;
    OperatorListDialog odialog;
    /**
     * Read from the launching intent; only "Receive" and "Return" set the title, the reference
     * label and TransNo, any other value leaves TransNo null.
     */
    String StatusCode;
    String TransNo;
    /**
     * Lines copied from a referenced sheet; cleared whenever a reference fails or is removed, and
     * sent to the next screen only when not empty.
     */
    public ArrayList<StockSheetDetail> items = new ArrayList<>();

    /**
     * The sheet chosen in the reference list; only its Id is used, to query its full details.
     */
    StockSheet stockSheetL;
    /**
     * The sheet being built here and passed on by Next.
     */
    StockSheet stockSheet;
    private PurchaseHttp purhttp;

    /**
     * Given to the vendor and operator dialogs and matched against msg.arg1 in addhandler to tell
     * which selection arrived.
     */
    public static final  int  FlaySelectVendor = 2001;
    public static final  int  FlaySelectOperator = 2003;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addpurorder);
        ButterKnife.bind(this);
        mContext = this;
        // PurchaseHttp reports through addhandler, so query results and failures arrive as
        // messages handled on the main thread.
        purhttp = new PurchaseHttp(mContext, addhandler);
        stockSheet = new StockSheet();

        // The branch name comes from stored system parameters, with an empty string when none is
        // stored.
        tvBranch.setText(SysParm.getSystem("BranchName", ""));

        StatusCode = getIntent().getStringExtra("StatusCode");

        if ("Receive".equals(StatusCode)) {
            tvTitle.setText("新建收货单");
            tvPurOrder.setText("采购订单");
            TransNo = "收货单";
        } else if ("Return".equals(StatusCode)) {
            tvTitle.setText("新建退货单");
            tvPurOrder.setText("收货订单");
            TransNo = "退货单";
        }

        // Stored even when it is null, which happens for a StatusCode other than the two handled
        // above.
        stockSheet.setTransNo(TransNo);
    }

    /**
     * Success arrives as what 1000 and is sorted by arg1; 1001, 1002 and 1007 each show a tip
     * dialog with msg.obj as text. Every handled branch dismisses the progress bar first.
     */
    public Handler addhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsobj;
            switch (msg.what) {
                case 1000:
                    // 网络访问正常
                    switch (msg.arg1) {
                        case FlaySelectOperator:
                            ProgressBarUtil.dismissBar(mContext);
                            Operator operator = (Operator) msg.obj;
                            stockSheet.setWorkerId(operator.OperatorId);
                            stockSheet.setWorkerName(operator.Name);
                            tvShandler.setText(operator.Name);
                            break;
                        case FlaySelectVendor:
                            ProgressBarUtil.dismissBar(mContext);
                            Vendor vendor = (Vendor) msg.obj;
                            stockSheet.setVendorId(vendor.VendorId);
                            stockSheet.setVendorName(vendor.Name);
                            tvSvendor.setText(vendor.Name);
                            break;
                        case 106:
                            ProgressBarUtil.dismissBar(mContext);
                            try {
                                // For flag 106 msg.obj is JSON text; Code 0 means the sheet was
                                // found, any other code shows Message in a toast and resets the
                                // reference.
                                jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.getInt("Code");
                                String Message = jsobj.getString("Message");

                                if (code == 0) {
                                    JSONObject master = jsobj.getJSONObject("Master");

                                    // The vendor is taken from the referenced sheet; optLong
                                    // yields 0 when VendorId is missing, which Next then rejects
                                    // as no vendor chosen.
                                    stockSheet.setAmount(master.optDouble("Amount"));
                                    stockSheet.setBranchName(master.optString("BranchName"));
                                    stockSheet.setVendorName(master.optString("VendorName"));
                                    stockSheet.setVoucherNo(master.optString("SheetNo"));
                                    stockSheet.setVendorId(master.optLong("VendorId"));

                                    JSONArray Itemsjson = jsobj.getJSONArray("Items");

                                    // Cleared before filling so choosing a second sheet replaces
                                    // the lines of the first instead of adding to them.
                                    items.clear();
                                    for (int i = 0; i < Itemsjson.length(); i++) {
                                        StockSheetDetail pro = new StockSheetDetail();
                                        JSONObject projso = Itemsjson.getJSONObject(i);

                                        // getLong throws when Id or ItemId is missing or not a
                                        // number; the exception is caught below and only printed,
                                        // so the user sees no toast for it.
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
                                        pro.PurcPrice = projso.optDouble("PurcPrice");
                                        pro.Memo = projso.optString("Memo");

                                        items.add(pro);
                                    }

                                    tvSpurOrder.setText(master.optString("SheetNo"));
                                    tvSvendor.setText(stockSheet.VendorName);

                                    // The vendor now comes from the referenced sheet, so the
                                    // vendor row is made not clickable until the reference is
                                    // removed.
                                    lyVendorView.setClickable(false);
                                    Toast.makeText(mContext, "引用成功", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "引用失败，" + Message, Toast.LENGTH_LONG).show();
                                    // A failed reference resets vendor, voucher number, lines and
                                    // the vendor row to the unreferenced state, the same reset the
                                    // 202 result performs.
                                    stockSheet.setVendorId(0);
                                    stockSheet.setVendorName("");
                                    tvSvendor.setText("");
                                    stockSheet.setVoucherNo("");
                                    tvSpurOrder.setText("");
                                    items.clear();
                                    lyVendorView.setClickable(true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case 1001:
                    // 操作失败
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002:
                    // 网络访问异常
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
                case 1007:
                    // 网络访问超时
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 is the reference list opened from ly_pur_view; result 201 carries the chosen
        // sheet inside the "bdstockSheet" bundle.
        if (requestCode == 200 & resultCode == 201) {
            // 返回选中的单据，查询其明细
            Bundle bd1 = data.getBundleExtra("bdstockSheet");
            stockSheetL = (StockSheet) bd1.getSerializable("stockSheet");
            // Dismissed by the 106 branch or one of the failure branches of addhandler.
            ProgressBarUtil.showBar(mContext, "稍等");

            // The query runs off the main thread; its result comes back to addhandler as what 1000
            // with arg1 106, for both receiving and return sheets.
            new Thread() {
                @Override
                public void run() {
                    purhttp.onQuerryDetail("client/ClientPurchaseReturn/SheetGet", 106, stockSheetL.Id);
                }
            }.start();


        } else if (requestCode == 200 & resultCode == 202) {
            // Clearing the reference also clears the vendor and lines taken from it and makes the
            // vendor picker usable again.
            items.clear();
            stockSheet.setVoucherNo("");
            tvSpurOrder.setText("");
            stockSheet.setVendorId(0L);
            stockSheet.setVendorName("");
            tvSvendor.setText("");
            lyVendorView.setClickable(true);
        }
    }


    @OnClick({R.id.iv_wback, R.id.tv_next, R.id.ly_vendor_view, R.id.ly_pur_view, R.id.ly_handler_view})
    public void onViewClicked(View view) {
        Intent it;
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.tv_next:

                // A vendor id of 0 means none is chosen, which is what the dialog's cancel, a
                // failed reference and the 202 result all set.
                if (stockSheet.getVendorId() == 0) {
                    Toast.makeText(mContext, "请选择供应商！", Toast.LENGTH_LONG).show();
                    return;
                }

                it = new Intent(mContext, PorderDetailActivity.class);
                // The next screen gets flag addorder 1, a fixed status text and the sheet kind
                // from TransNo.
                it.putExtra("addorder", 1);
                it.putExtra("status", "未审核");
                it.putExtra("TransNo", TransNo);
                Bundle bd = new Bundle();
                bd.putSerializable("stockSheet", stockSheet);
                // The lines are added only when a referenced sheet supplied some, so otherwise the
                // bundle has no "stockSheetDetail" key.
                if (items != null && !items.isEmpty()) {
                    bd.putParcelableArrayList("stockSheetDetail", items);
                }
                it.putExtra("bd", bd);
                startActivity(it);
                // Closed after starting the detail screen, so going back from it does not return
                // to this form.
                finish();
                break;
            case R.id.ly_vendor_view:
                // A new dialog each tap; sure does nothing because the chosen vendor arrives
                // through addhandler with arg1 FlaySelectVendor, while cancel clears the vendor.
                vdialog = new VendorListDialog(mContext, R.style.dialog, addhandler, FlaySelectVendor);
                vdialog.listenner = new VendorListDialog.DialogLiatenner() {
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
                Intent it_pur = new Intent(mContext, PurOrderListActivity.class);
                it_pur.putExtra("purOrder", tvPurOrder.getText().toString());
                // VoucherNo is sent only when a sheet is already referenced; the label text tells
                // the list which kind of sheet to show.
                if (stockSheet.getVoucherNo() != null && !"".equals(stockSheet.getVoucherNo())){
                    it_pur.putExtra("VoucherNo",stockSheet.getVoucherNo());
                }
                startActivityForResult(it_pur, 200);
                break;
            case R.id.ly_handler_view:
                // Works like the vendor picker: the choice comes back through addhandler with arg1
                // FlaySelectOperator, and cancel clears the operator.
                odialog = new OperatorListDialog(mContext, R.style.dialog, addhandler, FlaySelectOperator);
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
