/*
 * Shows a wait dialog during an Alipay payment, with a cancel button that stays hidden until
 * setAlowCancel is called; setMsg and setAlowCancel need onCreate to have bound the views first.
 */
package com.taltetro.cloud.pos.alipay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.tdhelper.R;

public class AliPayWaitDialog extends Dialog {

	public AliPayWaitDialog.OnCancelListener mCancelListener = null;

	private TextView tvMsg;
	private Button btnCancelPay;

	public AliPayWaitDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alipaywait);
		// Neither the back key nor a tap outside closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		tvMsg = (TextView) findViewById(R.id.tvProgressBar);
		btnCancelPay = (Button) findViewById(R.id.btnCancelPay);
		btnCancelPay.setVisibility(View.INVISIBLE);
		btnCancelPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ButtonUtil.isFastDoubleClick()) {
					// Hiding the button at once blocks repeat cancels until setAlowCancel shows it
					// again.
					btnCancelPay.setVisibility(View.INVISIBLE);
					OnCancel();
				}
			}
		});
	}

	public void setAlowCancel() {
		btnCancelPay.setVisibility(View.VISIBLE);
	}

	public void setMsg(String msg) {
		tvMsg.setText(msg);
	}

	// 接口
	public interface OnCancelListener {
		void onCancel();
	}

	/**
	 * With no listener set, a press only hides the button and leaves the message unchanged.
	 */
	private synchronized void OnCancel() {
		if (mCancelListener != null) {
			setMsg(getContext().getString(R.string.pospay_alipay_cancel));
			mCancelListener.onCancel();
		}
	}

}
