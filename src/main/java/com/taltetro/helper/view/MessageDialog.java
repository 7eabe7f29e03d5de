/*
 * A message dialog with two layouts chosen by type. Type 0 shows the message with caller-labelled
 * confirm and cancel buttons. Type 1 hides that row and its divider and shows a single tvSure2
 * button. Every button calls the matching listener method, if one is set, and then dismisses. show
 * opens the dialog only while the owning Activity is not finishing, and it writes the current
 * message again each time.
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

public class MessageDialog extends Dialog implements View.OnClickListener {
	private String message;
	private TextView tvMessage;
	private TextView tvSure;
	private TextView tvCancel;
	private TextView tvSure2;
	private String sure;
	private String cancel;
	/**
	 * Only read once in the constructors: mContext keeps a strong copy of the context taken
	 * immediately.
	 */
	private WeakReference<Context> reference;
	private Context mContext;
	private LinearLayout ll;
	private LinearLayout ll2;
	private int type = 0;//0：带确定和取消键，1：提示消息带ok键

	/**
	 * This constructor leaves mContext null, so the overridden show finds no living activity and
	 * does nothing.
	 */
	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context,String msg) {
		super(context,R.style.DialogMorePay);
		reference = new WeakReference<Context>(context);
		mContext = reference.get();
		this.message = msg;
		// The one-button layout. sure and cancel stay null here, but their row is hidden.
		type = 1;
	}
	
	public MessageDialog(Context context, String msg,String sure,String cancel,int type) {
		super(context, R.style.DialogMorePay);
		reference = new WeakReference<Context>(context);
		mContext = reference.get();
		this.message = msg;
		this.sure = sure;
		this.cancel = cancel;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A new message reaches the screen on the next call to show, which sets the text again.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_message);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		initView();
	}

	private void initView() {
		// The cast needs an Activity context, and the width taken from it sizes the outer panel
		// below.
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
		tvMessage.setText(message);
		tvCancel.setText(cancel);
		tvSure.setText(sure);
		// Any type other than 1 keeps the two-button row visible.
		if(type==1){
			ll2.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			findViewById(R.id.v).setVisibility(View.GONE);
		}
		// In the one-button layout, OK reports sure, and there is no cancel path apart from the
		// back key.
		tvSure2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listenner != null) {
					listenner.sure();
				}
				dismiss();
			}
		});
		// This local shadows the field ll. It is the outer container R.id.ll, not the button row
		// R.id.ll1, and its width is the screen width minus ExtFunc.dip2px(mContext, 130) pixels.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ViewGroup.LayoutParams param = ll.getLayoutParams();
		param.width = width-ExtFunc.dip2px(mContext, 130);
		ll.setLayoutParams(param);
	}

	@Override
	public void show() {
		// For a finishing Activity the call is dropped, so no window is added to a closing screen.
		if(isLiving((Activity) mContext)){
			super.show();
			// super.show runs onCreate on the first call, so tvMessage is already set up by this
			// line.
			tvMessage.setText(message);
		}	
	}
	
	private boolean isLiving(Activity activity){
		return activity != null && !activity.isFinishing() ;
	}

	@Override
	public void onClick(View v) {
		// Only the two-button row comes through here. tvSure2 has its own handler.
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

	/**
	 * Optional, and read on each button press. The dialog dismisses whether or not it is set.
	 */
	public DialogLiatenner listenner;

	public interface DialogLiatenner {
		public void sure();

		public void cancel();
	}
}
