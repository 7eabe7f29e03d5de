/*
 * Another keypad view, inflating key_board2. It works like the key_boarddes keypad, but it has no
 * tvDes key and its close key is a TextView. Wiring happens when the view is attached, and every
 * key shares one click handler. That handler calls close, sure or delete for those three keys, and
 * passes the label of any other key to input.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

@SuppressLint("NewApi")
public class KeyBoardView extends LinearLayout {

	
	/**
	 * Checked on every click, so the host can assign it before or after attachment. While it is
	 * null, key presses do nothing.
	 */
	public InputListenner inputListenner;
	
	public KeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 // The inflated keys become direct children of this layout, which lets initView look them
		 // up by id.
		 LayoutInflater.from(context).inflate(R.layout.key_board2, this);
	}

	public KeyBoardView(Context context, AttributeSet attrs) {
		// The chained constructors all end in the inflating one.
		this(context, attrs, 0);
	}

	public KeyBoardView(Context context) {
		this(context, null);
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Wiring is deferred to attachment and repeats on each attach without harm.
		initView();
	}

	private void initView() {	
		
		//创建键盘数字键 0-9
		TextView tv1 = (TextView) findViewById(R.id.tv0);
		TextView tv2 = (TextView) findViewById(R.id.tv11);
		TextView tv3 = (TextView) findViewById(R.id.tv21);
		TextView tv4 = (TextView) findViewById(R.id.tv3);
		TextView tv5 = (TextView) findViewById(R.id.tv4);
		TextView tv6 = (TextView) findViewById(R.id.tv5);
		TextView tv7 = (TextView) findViewById(R.id.tv6);
		TextView tv8 = (TextView) findViewById(R.id.tv7);
		TextView tv9 = (TextView) findViewById(R.id.tv8);
		TextView tv10 = (TextView) findViewById(R.id.tv9);
		TextView tvc = (TextView) findViewById(R.id.tvClose);
		TextView tvd = (TextView) findViewById(R.id.tvDelete);
		TextView tvok = (TextView) findViewById(R.id.tvSure);
		TextView tvdot = (TextView) findViewById(R.id.tvDot);
		//设置点击事件
		tv1.setOnClickListener(listenner);
		tv2.setOnClickListener(listenner);
		tv3.setOnClickListener(listenner);
		tv4.setOnClickListener(listenner);
		tv5.setOnClickListener(listenner);
		tv6.setOnClickListener(listenner);
		tv7.setOnClickListener(listenner);
		tv8.setOnClickListener(listenner);
		tv9.setOnClickListener(listenner);
		tv10.setOnClickListener(listenner);
		tvc.setOnClickListener(listenner);
		tvd.setOnClickListener(listenner);
		tvok.setOnClickListener(listenner);
		tvdot.setOnClickListener(listenner);
	}

	/**
	 * Created during field initialisation, before initView can run, so the keys never receive a
	 * null listener.
	 */
	private OnClickListener listenner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (inputListenner != null) {
				// Here the close key is a TextView, so even if it were not matched first, the
				// fallback cast would not fail. It would send its label as input instead of
				// calling close.
				if(v.getId() == R.id.tvClose){
					inputListenner.close();
				}
				else if(v.getId() == R.id.tvSure){
					inputListenner.sure();
				}else if(v.getId() == R.id.tvDelete){
					inputListenner.delete();
				}else{
					// For example, the dot key passes its label "." and a digit key passes its own
					// digit.
					inputListenner.input(((TextView) v).getText().toString());
				}
				
			}
		}
	};

	public interface InputListenner {
		public void close();
		
		public void sure();
		
		public void delete();
		
		public void input(String s);

	}

}
