/*
 * Message dialog with a collapsible detail text and either a confirm/cancel pair or a single
 * confirm button. A constructor stores the texts and the mode. onCreate then inflates
 * tp_dialog_message and calls initView, which binds the texts, picks the button row by type and
 * sizes the panel from the screen width. Clicks go to the public listenner field and then dismiss
 * the dialog, and show() skips display when the owning activity is finishing.
 */
package com.taltetro.helper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 应用：提示消息弹窗类
 * <p>
 *
 */
public class TipMessageDialog extends Dialog implements View.OnClickListener {
    private String message;    // 提示消息
    private String sure;    // 确定按钮文字
    private TextView tvMessage;
    private TextView tvSure;
    private TextView tvSure2;
    private TextView tvDetail;
    private String cancel;
    private TextView tvCancel;
    /**
     * Layout mode: 1 shows the ll2 row with tvSure2 and hides the ll1 row and the divider view v.
     * Any other value keeps the default ll1 row with sure and cancel.
     */
    private int type = 0;


    /**
     * Set by the caller before the user taps. When it is null, every button only dismisses the
     * dialog.
     */
    public DialogLiatenner listenner;
    private WeakReference<Context> reference;
    private Context mContext;
    private LinearLayout ll2;
    private LinearLayout ll;
    private String content;
    private TextView tv_content;
    private ImageView iv_content;

    // 构造方法
    public TipMessageDialog(Context context) {
        // Leaves mContext null, so show() never displays a dialog built with this constructor.
        super(context);
    }

    // 构造方法
    public TipMessageDialog(Context context, String message, String content, int type) {
        super(context, R.style.DialogMorePay);
        this.reference = new WeakReference<Context>(context);
        // Kept as a strong reference right after creation, so the weak reference does not let the
        // context be collected while the dialog lives. initView and show() cast it to Activity.
        mContext = reference.get();
        this.message = message;
        this.type = type;
        this.content = content;
    }

    // 构造方法
    public TipMessageDialog(Context context, String message, String content, String sure, String cancel, int type) {
        super(context, R.style.DialogMorePay);
        this.reference = new WeakReference<Context>(context);
        mContext = reference.get();
        this.message = message;
        this.sure = sure;
        this.cancel = cancel;
        this.type = type;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the buttons close the dialog; tapping outside it does not.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.tp_dialog_message);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        initView();
    }

    private void initView() {
        // The screen width read here feeds the panel width set at the end of initView.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        tvDetail = (TextView) findViewById(R.id.tvDetail);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(content);
        iv_content = (ImageView) findViewById(R.id.iv_content);
        tvDetail.setOnClickListener(new View.OnClickListener() {
            // Starts false, so the first tap expands the detail text with the arrawdown icon and
            // the next tap collapses it again with arrawright.
            boolean isshow;

            @Override
            public void onClick(View view) {
                if (!isshow) {
                    isshow = true;
                    tv_content.setVisibility(View.VISIBLE);
                    iv_content.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrawdown));
                } else {
                    isshow = false;
                    tv_content.setVisibility(View.GONE);
                    iv_content.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrawright));
                }
            }
        });

        ll = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvSure = (TextView) findViewById(R.id.tvSure);
        tvSure2 = (TextView) findViewById(R.id.tvSure2);

        tvSure.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvMessage.setText(message);
        if (cancel != null) tvCancel.setText(cancel);

        // A null or empty sure label falls back to the default confirm text.
        if (this.sure == null | "".equals(this.sure)) {
            tvSure.setText("确定");
        } else {
            tvSure.setText(this.sure);
        }

        if (type == 1) {
            ll2.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            findViewById(R.id.v).setVisibility(View.GONE);
        }

        tvSure2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listenner != null) {
                    listenner.sure();
                }
                TipMessageDialog.this.dismiss();
            }

        });

        // This local hides the ll field and looks up a different view, R.id.ll, the outer panel.
        // Its width becomes the screen width minus 130dp.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        ViewGroup.LayoutParams param = ll.getLayoutParams();
        param.width = width - ExtFunc.dip2px(mContext, 130);
        ll.setLayoutParams(param);
    }

    @Override
    public void show() {
        // Avoids showing a window for an activity that is finishing; isLiving also returns false
        // for a null context.
        if (isLiving((Activity) mContext))
            super.show();
    }

    private boolean isLiving(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both buttons call the listener before dismissing, so the callback runs while the dialog
        // is still showing.
        switch (v.getId()) {
            case R.id.tvSure:
                if (listenner != null) {
                    listenner.sure();
                }
                TipMessageDialog.this.dismiss();
                break;
            case R.id.tvCancel:
                if (listenner != null) {
                    listenner.cancel();
                }
                TipMessageDialog.this.dismiss();
                break;

            default:
                break;
        }
    }

    public interface DialogLiatenner {
        void sure();

        void cancel();
    }
}
