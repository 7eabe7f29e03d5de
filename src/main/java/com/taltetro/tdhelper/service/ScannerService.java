/*
 * Background service that reads from a scanner through ApplicationExt.ddi and broadcasts each
 * decoded text under the action com.jl.codedata, with the text in the msg extra. onCreate opens
 * the scanner and, only when open returns 0, starts a ScannerTask that polls for data in a loop. A
 * screen receiver powers the scanner off and stops the task when the screen turns off. It powers
 * the scanner on and starts a fresh task when the screen turns on. The loop checks cancelFlag, set
 * by onDestroy and by screen-off, alongside AsyncTask cancellation.
 */
package com.taltetro.tdhelper.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;

import java.util.concurrent.Executors;

public class ScannerService extends Service
{
	private boolean sunread = true;
	private ScannerTask st;
	/**
	 * Volatile because it is written on the main thread and read by the task's background thread.
	 */
	private volatile boolean cancelFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		System.out.println("===onCreate===");
        IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(mScreenOReceiver, mScreenOnFilter);
        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mScreenOReceiver, mScreenOffFilter);

		int r = ApplicationExt.ddi.ddi_scann_Open();
		if (r == 0) 
		{
			st = new ScannerTask(); 
			// If open fails, no task runs now, but st stays null, so the next screen-on event
			// still starts one.
			st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		System.out.println("===onStartCommand===");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

	    ApplicationExt.ddi.ddi_scann_close();
		cancelFlag = true;
		unregisterReceiver(mScreenOReceiver);
		if (st != null) {
			st.cancel(true);
		}
		SystemClock.sleep(100);

		super.onDestroy();
		System.out.println("scanner services ===onDestroy===");
	}

	private class ScannerTask extends AsyncTask<String, Integer, String> {

	        @Override
		protected void onCancelled() {

                  super.onCancelled();
				  Log.e(getClass().getName(), "task cancelled!!!!!");
                        }

		@Override
		protected String doInBackground(String... params) {

                     while(true)
			{   
                          Log.e(getClass().getName(), "isCancelled?"+isCancelled()+" cancelFlag:"+cancelFlag);
			   // Checked once per pass, including after skipped F8 reads, so the loop ends within
			   // one read after cancellation.
			   if(isCancelled()||cancelFlag) return "";
			   
			byte[] readdata = ApplicationExt.ddi.ddi_scann_read_data(100);

			if(readdata != null){
				System.out.println("返回 === "+ApplicationExt.bytesToHexString(readdata));
				String bb = ApplicationExt.bytesToHexString(readdata);
				System.out.println(ApplicationExt.bytesToHexString(readdata).substring(0,2));

				// Reads whose first byte, written as hex, is F8 are dropped without a broadcast.
				if("F8".equals(bb.substring(0,2))){
					System.out.println("F8");   
					continue;
				}

				if(!new String(readdata).trim().equals("")&&!new String(readdata).trim().equals(null))
				{
					send(new String(readdata).trim());
				}

			}else{
				System.out.println("无数据！！！！");
			}
		}
         }
	}
	
        private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
                              String action = intent.getAction();
                              if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        	    System.out.println("—— SCREEN_ON ——");  
				ApplicationExt.ddi.ddi_scann_power_on();
                                if (st == null) {
						// Cleared before the new task starts; otherwise the flag left by
						// screen-off would end its loop at the first check.
						cancelFlag = false;
					    st = new ScannerTask();
						 st.executeOnExecutor(Executors.newCachedThreadPool());
				   }
                              } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        	    System.out.println("—— SCREEN_OFF ——");  
				ApplicationExt.ddi.ddi_scann_power_off();
				cancelFlag = true;
				if (st != null) {
					st.cancel(true); 
				}
				// Nulling st lets the next screen-on start a new task, since that branch creates
				// one only when st is null.
				st = null;
                              }
		}
	};
	
	private void send(String str) {
		System.out.println("newString === "+str);
		Intent intent = new Intent("com.jl.codedata");
		intent.putExtra("msg", str);
		sendBroadcast(intent);
		System.out.println("发送广播");
	}
}
