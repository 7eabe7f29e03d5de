/*
 * The same dialog as MessageDialog, but built from the dialog_message_left layout. Type 0 shows
 * caller-labelled confirm and cancel buttons. Type 1, which the two-argument constructor selects,
 * shows only the tvSure2 button. Each button notifies the optional listener and then dismisses.
 * Unlike MessageDialog, it has no message accessors, and show does not write the text again, so
 * the message is fixed when the dialog is first created.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

import java.lang.ref.WeakReference;

public class MessageLeftDialog extends Dialog implements View.OnClickListener {
	private TextView tvMessage;
	private TextView tvSure;
	private TextView tvCancel;
	private TextView tvSure2;
	private String sure;
	private String message;
	private String cancel;
	/**
	 * The weak reference is read once, and mContext holds the context strongly from then on.
	 */
	private WeakReference<Context> reference;
	private Context mContext;
	private LinearLayout ll;
	private LinearLayout ll2;
	private int type = 0;//0：带确定和取消键，1：提示消息带ok键

	public MessageLeftDialog(Context context) {
		// With mContext left null, show's activity check fails and the dialog is never shown.
		super(context);
	}

	public MessageLeftDialog(Context context,String msg) {
		super(context,R.style.DialogMorePay);
		reference = new WeakReference<Context>(context);
		mContext = reference.get();
		this.message = msg;
		// Selects the single-button layout.
		type = 1;
	}
	
	public MessageLeftDialog(Context context, String msg,String sure,String cancel,int type) {
		super(context, R.style.DialogMorePay);
		reference = new WeakReference<Context>(context);
		mContext = reference.get();
		this.message = msg;
		this.sure = sure;
		this.cancel = cancel;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_message_left);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		initView();
	}

	private void initView() {
		// The context must be an Activity for this cast, and its screen width sets the panel size.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		ll = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSure = (TextView) findViewById(R.id.tvSure);
		tvSure2 = (TextView) findViewById(R.id.tvSure2);
		tvSure.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		// The message is set only here, during the first show, so later changes to the field would
		// not appear.
		tvMessage.setText(message);
		tvCancel.setText(cancel);
		tvSure.setText(sure);
		// Type 1 hides the two-button row ll1 and the divider v, and shows ll2 with tvSure2.
		if(type==1){
			ll2.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			findViewById(R.id.v).setVisibility(View.GONE);
		}
		// The single OK button reports sure and then closes.
		tvSure2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listenner != null) {
					listenner.sure();
				}
				dismiss();
			}
		});
		// This local shadows the ll field. It resizes the outer container to the screen width
		// minus ExtFunc.dip2px(mContext, 130) pixels.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ViewGroup.LayoutParams param = ll.getLayoutParams();
		param.width = width-ExtFunc.dip2px(mContext, 130);
		ll.setLayoutParams(param);
	}

	@Override
	public void show() {
		// Showing is skipped once the Activity is finishing or when no context was given.
		if(isLiving((Activity) mContext)){
			super.show();
		}	
	}
	
	private boolean isLiving(Activity activity){
		return activity != null && !activity.isFinishing() ;
	}

	@Override
	public void onClick(View v) {
		// Handles only tvSure and tvCancel. Any other id does nothing.
		switch (v.getId()) {
		case R.id.tvSure:
			if (listenner != null) {
				listenner.sure();
			}
			dismiss();
			break;
		case R.id.tvCancel:
			if (listenner != null) {
				listenner.cancel();
			}
			dismiss();
			break;
		}
	}

	public DialogLiatenner listenner;

	public interface DialogLiatenner {
		public void sure();

		public void cancel();
	}
}
