/*
 * A dialog whose content is the dialog_msgnotify layout, with the style chosen by the caller
 * through theme. Its only wired view, tv_know, dismisses it.
 */
package com.taltetro.cloud.pos.notifymsg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.taltetro.tdhelper.R;

/**
 * 消息提醒说明：点消息页右上角的问号弹出，说明消息从哪里来，点“知道了”关闭.
 */
public class MsgNotifyDialog extends Dialog implements View.OnClickListener {

    public MsgNotifyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msgnotify);
        findViewById(R.id.tv_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_know is registered, so every click that reaches here closes the dialog.
        dismiss();
    }
}
