package com.taltetro.cloud.pos.util;

import android.content.Context;

import com.taltetro.helper.view.ShowToast;

/**
 * 提示信息, shown as ShowToast shows it
 */
public class ToastUtils {

    public static void ToastMessage(Context context, String message) {
        ShowToast.Showtoast(context, message);
    }
}
