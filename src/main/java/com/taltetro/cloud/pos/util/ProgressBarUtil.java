/*
 * Keeps one app-wide ProgressBarDialog in a static field and shows, relabels or hides it. Each
 * show method reuses the current dialog only while it is showing; otherwise it builds a new one
 * with the MyProgressDialog style. Repeated show calls therefore change one dialog's message
 * instead of stacking dialogs, and a dismiss clears the field so the next show starts fresh.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taltetro.helper.view.ProgressBarDialog;
import com.taltetro.tdhelper.R;

public class ProgressBarUtil {
    private static final String TAG = ProgressBarUtil.class.getSimpleName();
    public static ProgressBarDialog progressBar =null;

    /**
     * The dialog cannot be cancelled by back or outside touches. The message is set after show(),
     * so a reused dialog gets the new text.
     */
    public synchronized static void showBar(final Context context, String msg) {
        Log.d(TAG, "showBar");
        if (progressBar == null || !progressBar.isShowing()) {
            progressBar = new ProgressBarDialog(context, R.style.MyProgressDialog);
            Log.d(TAG, "initBar");
        }
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show ();
        progressBar.setMsg(msg);

    }
    /**
     * Like showBar, except back and outside touches may cancel it. A cancelled dialog is no longer
     * showing, so the next call builds a new one.
     */
    public synchronized static void showBarAbleCancel(final Context context, String msg) {
        Log.d(TAG, "showBar");
        if (progressBar == null || !progressBar.isShowing()) {
            progressBar = new ProgressBarDialog(context, R.style.MyProgressDialog);
            Log.d(TAG, "initBar");
        }
        progressBar.setCancelable(true);
        progressBar.setCanceledOnTouchOutside(true);
        progressBar.show ();
        progressBar.setMsg(msg);

    }

    public synchronized static void showBar(final Context context, int msgId) {
        showBar(context, context.getResources().getString(msgId));
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void setMessage(String msg) {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.setMsg(msg);
        }
    }

    public static boolean isShowing() {
        return progressBar != null && progressBar.isShowing();
    }


    /**
     * The context must be an Activity. Dismissal is posted to its UI thread and rechecked there,
     * because the field may have changed before the runnable runs.
     */
    public synchronized static void dismissBar(final Context mContext) {
        Log.d(TAG, "dismissBar");
        if (progressBar != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                        progressBar = null;
                    }
                }
            });
        }
    }
    /**
     * Dismisses on the calling thread. If dismiss throws, the exception is printed and the field
     * stays set.
     */
    public synchronized static void dismissBar() {
        Log.d(TAG, "dismissBar");
        if (progressBar != null&&progressBar.isShowing()) {
            try {
                progressBar.dismiss();
                progressBar=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
