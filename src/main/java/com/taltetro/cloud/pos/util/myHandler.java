/*
 * A Handler that passes success messages (what 1000) to a HandlerMsArg callback. For error codes
 * 1001, 1002 and 1007 it hides the shared progress bar and shows an alert; other codes are
 * ignored. Built without a Looper, it runs on the looper of the thread that creates it.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.helper.view.ShowAlertMessage;

public class myHandler extends Handler {
    Context mContext;
    HandlerMsArg hmsarg;

    public myHandler(Context context, HandlerMsArg hmsArg) {
        mContext = context;
        hmsarg = hmsArg;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // This case does not hide the progress bar, so the callback must do that itself if
            // needed.
            case 1000: {
                hmsarg.handlerMsArg(msg);
                break;
            }
            case 1001: {
                ProgressBarUtil.dismissBar(mContext);
                // "" + msg.obj shows "null" when no text was attached, so it never fails on a
                // missing object.
                ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                break;
            }
            case 1002: {
                ProgressBarUtil.dismissBar(mContext);
                ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                break;
            }
            case 1007: {
                ProgressBarUtil.dismissBar(mContext);
                ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                break;
            }
        }

    }


}
