/*
 * Collects the header of a new wholesale sheet (branch, customer and memo) and hands it to
 * WporderDetailActivity. onCreate builds one empty WhsleSheetMasterDto, and the handler, the
 * dialog's cancel callback and the next button all write into it. The customer row opens a
 * WsListDialog wired to addhandler. The handler's 1000/FlaySelectWser branch stores the picked
 * customer, and cancel clears it. Next refuses to continue while the customer id is 0; otherwise
 * it copies the memo, passes the sheet on and closes this screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.purcharse.OperatorListDialog;
import com.taltetro.cloud.pos.storemanager.FlowLayout;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;

public class AddWpOrderActivity extends Activity {

    Context mContext;
    /**
     * Sheet header under construction. A customer id of 0 is the no-customer state: the dialog's
     * cancel writes it and the next-button check tests for it.
     */
    WhsleSheetMasterDto stockSheet;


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
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.ly_handlers)
    FlowLayout lyHandlers;
    @BindView(R.id.tv_next)
    TextView tvNext;

    private WholesaleHttp wshttp;
    String StatusCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addwporder);
        ButterKnife.bind(this);
        mContext = this;
        // mContext must be set before this line, since wshttp and the handler's progress-bar and
        // alert calls all use it.
        wshttp = new WholesaleHttp(mContext, addhandler);
        stockSheet = new WhsleSheetMasterDto();
        // The branch label comes from the system parameter BranchName, with "" passed as the
        // fallback.
        tvBranch.setText(SysParm.getSystem("BranchName", ""));
    }

    @OnClick({R.id.iv_wback, R.id.tv_next, R.id.ly_vendor_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                finish();
                break;
            case R.id.tv_next:
                // Until a customer is picked or after a cancel, the id is 0, so the user is told
                // to choose a customer first and nothing is sent.
                if (stockSheet.getCustomerId() == 0){
                    Toast.makeText(mContext, "请选择批发客户！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The memo is read and trimmed only at this point, so any edit made before tapping
                // next is kept.
                String memo = etMemo.getText().toString().trim();
                stockSheet.setMemo(memo);

                Intent it = new Intent(mContext, WporderDetailActivity.class);
                Bundle bd = new Bundle();
                // The sheet travels inside a nested Bundle stored under the extra "bd", not as a
                // top-level extra, and putSerializable needs it to be Serializable.
                bd.putSerializable("stockSheet", stockSheet);
                it.putExtra("bd", bd);
                startActivity(it);
                // finish drops this screen, so going back from the detail screen does not return
                // here.
                finish();

                break;
            case R.id.ly_vendor_view:
                // A new dialog is built on each tap and given addhandler plus FlaySelectWser, the
                // same tag the handler's 1000 branch matches to store a customer.
                vdialog = new WsListDialog(mContext, R.style.dialog, addhandler, FlaySelectWser);
                vdialog.listenner = new WsListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {

                    }

                    @Override
                    public void cancel() {
                        // Cancelling wipes any earlier pick from both the sheet and the label, so
                        // next is blocked again.
                        stockSheet.setCustomerId(0);
                        stockSheet.setCustomerName("");
                        tvSvendor.setText("");
                    }
                };

                vdialog.show();
                break;
        }
    }

    public static final int FlaySelectWser = 2001;
    WsListDialog vdialog;
    OperatorListDialog odialog;
    public static final int FlaySelectOperator = 2003;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * creating the activity, and handleMessage updates views directly.
     */
    public Handler addhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1000 is a success whose arg1 says which request it answers; every other handled
            // code dismisses the progress bar and shows msg.obj in an alert titled for that case.
            switch (msg.what) {
                case 1000:
                    switch (msg.arg1) {
                        case FlaySelectWser:
                            ProgressBarUtil.dismissBar(mContext);
                            // The cast assumes obj is a WhsleCustomerDto; its Id, Name and Code
                            // are copied into the sheet and the name is shown in tvSvendor.
                            WhsleCustomerDto customerDto = (WhsleCustomerDto) msg.obj;
                            stockSheet.setCustomerId(customerDto.Id);
                            stockSheet.setCustomerName(customerDto.Name);
                            stockSheet.setCustomerCode(customerDto.Code);
                            tvSvendor.setText(customerDto.Name);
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

    public ArrayList<WhsleSheetDetailDto> items = new ArrayList<>();
}
