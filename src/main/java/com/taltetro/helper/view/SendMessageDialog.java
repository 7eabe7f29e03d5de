/*
 * Shows a message, a code entry field and a send button that counts down before it resets. A
 * background thread drops count once per second and posts TIMECOUNT messages, carrying the seconds
 * left in arg1, to a Handler that relabels tvSend. onStop interrupts the thread and clears queued
 * updates, and onStart starts a fresh countdown if one was cut off. Button clicks dismiss the
 * dialog and report to the public listenner field when it is set.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

public class SendMessageDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tvCancel;
	private TextView tvSure, tvSend;
	private String message;//显示的内容
	public DialogLiatenner listenner;
	private TextView tvMessage;
	private EditText etConfirm;
	private LinearLayout ll;
	private static final int TIMECOUNT = 3;

	public interface DialogLiatenner {
		void send();

		void cancel();

		void sure(String message);

	}

	public SendMessageDialog(Context context) {
		super(context);
	}

	public SendMessageDialog(Context context, String codemessage) {
		// mContext must be an Activity, because initView casts it to read the display width.
		super(context, R.style.DialogMorePay);
		this.mContext = context;
		message = codemessage;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_sendmessage);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initView();
		StratCount();
	}

	private void initView() {
		WindowManager m = ((Activity) mContext).getWindowManager();
		int width = m.getDefaultDisplay().getWidth();
		int height = m.getDefaultDisplay().getHeight();
		ll = (LinearLayout) findViewById(R.id.ll1);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSend = (TextView) findViewById(R.id.tvSend);
		tvSure = (TextView) findViewById(R.id.tvSure);
		etConfirm = (EditText) findViewById(R.id.etConfirm);
		tvSure.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvMessage.setText(message);

		// This local ll shadows the field and targets R.id.ll, not R.id.ll1. Its width is set to
		// the screen width minus 30 dp.
		LinearLayout ll=(LinearLayout) findViewById(R.id.ll);
		ViewGroup.LayoutParams param=ll.getLayoutParams();
		param.width=width- ExtFunc.dip2px(mContext,30);
		ll.setLayoutParams(param);

		// Send notifies first and then dismisses, while Sure and Cancel dismiss first and then
		// notify.
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenner != null) {
					listenner.send();
				}
				dismiss();
			}
		});

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvSure:
				dismiss();
				if (listenner != null) {
					// The listener gets the EditText content at click time, which may be an empty
					// string.
					listenner.sure(etConfirm.getText().toString());
				}
				break;
			case R.id.tvCancel:
				dismiss();
				if (listenner != null) {
					listenner.cancel();
				}
				break;
		}
	}

	/**
	 * Starting from count 60, the messages carry arg1 values 59, 58, and so on down to 1, one per
	 * second, for 59 updates in all.
	 */
	private void StratCount() {
		count = 60;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					Message msg = stockQueryHandler.obtainMessage();
					msg.what = count;
					// Only TIMECOUNT reaches the handler; the number shown is carried in arg1 as
					// count after this step's decrement.
					msg.what = TIMECOUNT;
					msg.arg1 = count - 1;
					stockQueryHandler.sendMessage(msg);
					count--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from onStop lands here during sleep and ends the loop
						// early.
						break;
					}
					// This check runs after the sleep. When count goes from 2 to 1, the message
					// just sent already carried arg1 1, so the loop stops after the final update.
					if (count <= 1) {
						break;
					}
				}
			}
		});
		countThread = t;
		t.start();
	}

	private int count = 60;
	private Thread countThread;
	/**
	 * This is set only when onStop interrupts a thread that is still running, so a countdown that
	 * has already finished is not restarted by onStart.
	 */
	private boolean countStopped;

	@Override protected void onStart() {
		super.onStart();
		if (countStopped) {
			countStopped = false;
			// The countdown does not resume from where it stopped: StratCount resets count to 60.
			StratCount();
		}
	}

	@Override protected void onStop() {
		super.onStop();
		if (countThread != null && countThread.isAlive()) {
			countThread.interrupt();
			countStopped = true;
		}
		// Clears updates that were posted but not yet handled, so the label does not change while
		// the dialog is stopped.
		stockQueryHandler.removeMessages(TIMECOUNT);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * view updates run there and not on the counting thread.
	 */
	private final Handler stockQueryHandler = new Handler() {
		@SuppressLint("ResourceAsColor") public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIMECOUNT:
					tvSend.setText(msg.arg1 + "s");
					tvSend.setBackgroundResource(R.drawable.bg_gray);
					// On the last tick the gray seconds label is replaced by the send text on a
					// blue background, and the button is enabled.
					if (msg.arg1 == 1) {
						tvSend.setText("发送");
						tvSend.setBackgroundResource(R.drawable.bg_blue);
						tvSend.setEnabled(true);
					}
					break;
			}
		}
	};
}
