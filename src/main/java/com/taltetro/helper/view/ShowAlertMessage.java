/*
 * Shows a MessageDialog or TipMessageDialog only when the given context, cast to Activity, is
 * non-null and not finishing. Callers must pass an Activity, because any other Context fails the
 * cast.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.content.Context;

public class ShowAlertMessage {

    /** 显示的 dialog */
    public static final void ShowAlertDialog(final Context context, final String message) {
        if(isLiving((Activity) context)) {
            MessageDialog dialog = new MessageDialog(context, message);
            dialog.show();
        }
    }
    public static final void ShowAlertTipDialog(final Context context, final String title,final String message,final int type) {
        if(isLiving((Activity) context)) {
            TipMessageDialog dialog = new TipMessageDialog(context, title, message, type);
            dialog.show();
        }

    }
    /**
     * Returns false for a null or finishing activity, so no dialog is shown on a screen that is
     * closing.
     */
    private static boolean isLiving(Activity activity) {
        //判断 context 是否 finish
        if (activity == null) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }
}
