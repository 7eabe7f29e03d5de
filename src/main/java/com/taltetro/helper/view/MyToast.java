/*
 * A dialog with the MyToast style that shows one line of text and closes itself about 500 ms after
 * it is created. A background thread sleeps and then calls dismiss.
 */
package com.taltetro.helper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

public class MyToast extends Dialog {

	private Context mContext;
	private String str;
	public static MyToast toast;
	public MyToast(Context context,String str) {
		super(context,R.style.MyToast);
		this.str = str;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytoast);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		((TextView)findViewById(R.id.textView)).setText(str);
		
		// 500 毫秒后自动关闭
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					// Called from the worker thread. Dialog.dismiss hands the work to the dialog's
					// own thread when it is called from another one.
					dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
	}
	
	
}
