/*
 * Opens the soft-decode barcode scanner on a background thread and returns whether it opened. If
 * opening fails, it shows a short toast on the given context. A null scanner also counts as a
 * failure and gets the same toast.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zebra.adc.decoder.Barcode2DWithSoft;

/**
 * 扫描头工作任务（软解码扫描头）
 */
public class InitTask extends AsyncTask<String, Integer, Boolean> {
	Barcode2DWithSoft mbarcode2D = null;
	Context aty;

	public InitTask(Context aty, Barcode2DWithSoft mbarcode2D) {
		this.aty = aty;
		this.mbarcode2D = mbarcode2D;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Stays false unless open() is actually called and succeeds.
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
}
