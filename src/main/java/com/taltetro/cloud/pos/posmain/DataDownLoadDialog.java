/*
 * Shows download progress on an animated ring while it runs the data download itself. onCreate
 * binds the views and starts a looping water image. It then links the ring's animation updates to
 * the percentage text and to closing at 100. Finally it creates DataDownLoadUtil with the private
 * handler han and starts the download. han animates the ring from the last reported value to each
 * new one, and closes the dialog on messages 3, 1001 and 1002, showing any text they carry first.
 * dismiss releases the ring before closing.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.helper.view.CircleProgressView;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.R;

/**
 * 数据下载进度的Dialog。
 * isInit 为 false 时显示下传数据的标题并隐藏说明文字。
 */

public class DataDownLoadDialog extends Dialog {
    /**
     * Stored from the constructor; progress from the download goes to han, not to this handler.
     */
    public Handler handler;
    public Context mContext;
    @BindView(R.id.circle_progress)
    CircleProgressView circleProgress;
    @BindView(R.id.iv_water)
    ImageView ivWater;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    private DataDownLoadUtil dUtil;
    /**
     * Last progress value received, used as the start of the next animation; it starts at 0.
     */
    int temp = 0;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_scrip)
    TextView tvScrip;

    public boolean isInit;

    public DataDownLoadDialog(Context context, int themeResId, Handler dataHandle, boolean isInit) {
        super(context, themeResId);
        this.mContext = context;
        this.handler = dataHandle;
        this.isInit = isInit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datadw);
        ButterKnife.bind(this);
        // The second argument of GlideDrawableImageViewTarget limits how many times the animated
        // drawable loops.
        Glide.with(mContext).load(R.drawable.water).into(new GlideDrawableImageViewTarget(ivWater, 50));
        circleProgress.setOnAnimProgressListener(new CircleProgressView.OnAnimProgressListener() {
            @Override
            public void valueUpdate(int progress) {
                tvProgress.setText(String.valueOf(progress) + "%");
                // Closes only when the animated value equals exactly 100.
                if (progress == 100) {
                    dismiss();
                }
            }
        });
        if (!isInit) {
            tvTitle.setText("正在下传数据，请等待...");
            tvScrip.setVisibility(View.GONE);
        }
        // han is a field initializer, so it already exists when onCreate hands it to the download
        // utility.
        dUtil = new DataDownLoadUtil(mContext, han);
        dUtil.onDownload();
    }

    @Override
    public void dismiss() {
        // The ring is null until ButterKnife binds it, so dismiss before onCreate skips destroy.
        if (circleProgress != null) {
            circleProgress.destroy();
        }
        super.dismiss();
    }

    @SuppressLint("HandlerLeak")
    private Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://数据下载进行中
                    // Example: with temp 40 and obj "65", the ring animates from 40 to 65 over
                    // 2000 ms and temp becomes 65. obj must be integer text, otherwise parseInt
                    // throws.
                    circleProgress.startAnimProgress(temp, Integer.parseInt(msg.obj + ""), 2000);
                    temp = Integer.parseInt(msg.obj + "");
                    break;
                case 3:
                case 1002:
                case 1001://有消息时弹框提示，然后关闭
                    // A null obj closes the dialog without an alert.
                    if (msg.obj != null) {
                        ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    }
                    dismiss();
                    break;
            }
        }
    };
}
