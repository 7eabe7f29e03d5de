/*
 * Opens a Barcode2D scanner on a background thread and, back on the UI thread, shows a toast if
 * opening failed. The scanner screens start one task per scanner instance and keep it in a field
 * as a guard.
 */
package com.taltetro.cloud.pos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rscja.deviceapi.Barcode2D;

/**
 * 扫描头工作任务
 */
public class InitTask2 extends AsyncTask<String, Integer, Boolean> {
	// 定义ProgressDialog 的弹框
	ProgressDialog mypDialog;
	Barcode2D mbarcode2D = null;
	Context aty;

	public InitTask2(Context aty, Barcode2D mbarcode2D) {
		this.aty = aty;
		this.mbarcode2D = mbarcode2D;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Stays false when no scanner was passed in, so a null scanner also ends in the failure
		// toast.
		boolean reuslt = false;
		if (mbarcode2D != null) {
			reuslt = mbarcode2D.open(aty);
		}
		return reuslt;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!result) {
			Toast.makeText(aty, "扫描头打开失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
}
