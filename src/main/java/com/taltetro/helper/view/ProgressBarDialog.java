/*
 * A dialog that blocks the screen with the dialog_progressbar layout and a message line that the
 * caller can change. The back key and outside taps cannot close it, so it stays until the caller
 * dismisses it.
 */
package com.taltetro.helper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

public class ProgressBarDialog extends Dialog {
	private TextView tvMsg;
	
	public ProgressBarDialog(Context context, int theme) {
		super(context, theme);
		Log.v("DialogProgress:", "DialogProgress new");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progressbar);
		Log.v("DialogProgress:", "DialogProgress onCreate");
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		// tvMsg is looked up only here, so setMsg must wait until the dialog has been shown once.
		tvMsg = (TextView)findViewById(R.id.tvProgressBar);
	}
	
	/**
	 * Called before the first show, tvMsg is still null and this throws NullPointerException.
	 */
	public void setMsg(String msg){
		tvMsg.setText(msg);
	}
}
