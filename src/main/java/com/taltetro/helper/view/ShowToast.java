/*
 * Showtoast shows a short Android Toast. finish dismisses the MyToast stored in the shared static
 * toast field and does nothing while that field is null.
 */
package com.taltetro.helper.view;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

    public static MyToast toast = null;

    /** 显示时间较短的Toast */
    public static final void Showtoast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    public static void finish() {
        if (toast != null) {
            toast.dismiss();
        }
    }
}
