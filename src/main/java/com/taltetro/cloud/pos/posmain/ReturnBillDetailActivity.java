/*
 * Shows the details of a sale passed in through the "recent" intent extra, then queries the server
 * on a worker thread for return bills matching that bill number. The worker posts message 1000 for
 * a non-null response or 1002 with the exception text. The main-thread handler closes the progress
 * bar and shows a toast for any message other than 1000. The response content itself is not read.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.RecentBill;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONObject;

public class ReturnBillDetailActivity extends Activity {
	
    private Context mContext;          //网络连接共用
    private CloudUtil mCloudUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_renturndetail);
		// initView must run first, because initData ends in onQuery, which uses mContext and
		// mCloudUtil.
		initView();
		initData();
		
	}
	
    private void initData() {
    	// The extra must be present, since item is dereferenced without a check.
    	RecentBill item = (RecentBill) getIntent().getSerializableExtra("recent");
    	TextView tvNo = (TextView) findViewById(R.id.tvNo);
    	tvNo.setText("销售单号:  " + item.billNo);
    	TextView tvTime = (TextView) findViewById(R.id.tvTime);
    	tvTime.setText("时间:  " + item.time);
    	TextView tvPayAmt = (TextView) findViewById(R.id.tvPayAmt);
    	tvPayAmt.setText("销售金额:  " + item.payAmt);
    	TextView tvPayNum = (TextView) findViewById(R.id.tvPayNum);
    	tvPayNum.setText("销售数量:  " + item.payNum);
    	TextView tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
    	// payInfo is shown as it is, without a label prefix like the other fields.
    	tvPayInfo.setText(item.payInfo);
    	TextView tvCashier = (TextView) findViewById(R.id.tvCashier);
    	tvCashier.setText("收银员:  " + item.cashier);
    	
    	
    	onQuery(item.billNo);
    	
    }

    private void initView() {
        mContext = this;
        mCloudUtil = new CloudUtil(mContext);
    }
    
    // 查询退货单
    private synchronized void onQuery(final String BillNo) {
        ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
 
        Thread thread = new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("AppName", mCloudUtil.AppName());
                    param.put("PKV", mCloudUtil.PKV());
                    param.put("TenantCode", mCloudUtil.RequestTenantCode());
                    param.put("SessionKey", mCloudUtil.RequestSessionKey());
                    param.put("BillNo", BillNo);
                    // QueryLimit is sent as the string "1", not as a number.
                    param.put("QueryLimit", "1");
                  JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext,"client/clientbill/returnquery", param, myMessageHandler);
                    if (jsonResponse != null) {         // 发送成功并返回有效信息
                        Message toMain = myMessageHandler.obtainMessage(1000,BillNo);
                        myMessageHandler.sendMessage(toMain);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message toMain = myMessageHandler.obtainMessage(1002,ex.toString());
                    myMessageHandler.sendMessage(toMain);
                }
            }

        };

        thread.start();
    }
    

    // 关闭等待框，并提示错误消息
    private Handler myMessageHandler = new Handler() {
        // Any what other than 1000, including 1002 with the exception text, is shown as a long
        // toast of msg.obj.
        @Override
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar();
            if (msg.what != 1000) {
                Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
            }
        }
    };

}
