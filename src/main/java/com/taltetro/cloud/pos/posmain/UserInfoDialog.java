/*
 * Shows a modal card with the current tenant code, operator code, validity date and avatar, read
 * from SysParm and Constant, and closes it when tvSure is tapped. onCreate binds the views with
 * ButterKnife, then a Runnable posted to the handler fills in the text, and the shared ImageLoader
 * fetches the avatar asynchronously.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

public class UserInfoDialog extends Dialog {

    @BindView(R.id.v)
    View v;
    @BindView(R.id.ll1)
    LinearLayout ll1;
    /**
     * Created with the dialog, so it posts to the looper of the thread that constructs the dialog.
     */
    Handler handler = new Handler();
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.ivImg)
    ImageView ivImg;
    @BindView(R.id.tvTeant)
    TextView tvTeant;
    @BindView(R.id.tvOperator)
    TextView tvOperator;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvSure)
    TextView tvSure;

    public UserInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_userinfo);
        // Binding must follow setContentView because ButterKnife looks the annotated ids up in the
        // inflated layout; until then every bound view is null.
        ButterKnife.bind(this);

        //获取用户信息
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a zero delay this runs on a later message-loop pass after onCreate returns,
                // when the views are bound; each SysParm lookup falls back to an empty string.
                Log.e("taginfo", SysParm.getSystem("TenantCode", ""));
                Log.e("taginfo", Constant.OperatorCode);
                Log.e("taginfo", SysParm.getSystem("ValidDate", ""));
                String TenantCodeStr = "商户ID  " + SysParm.getSystem("TenantCode", "");
                String OperatorCodeStr = Constant.OperatorCode;
                String ValidDateStr = SysParm.getSystem("ValidDate", "");
                tvTeant.setText(TenantCodeStr);
                tvOperator.setText("用  户  " + OperatorCodeStr);
                tvEndTime.setText("有效期  " + ValidDateStr);
            }
        }, 0);

        //显示头像
        ImageLoader loder;
        loder = ImageLoader.getInstance();
        String uriStr = SysParm.getSystem("headUrl", "");
        // When headUrl is missing, getSystem returns the empty default and no load starts, so
        // ivImg keeps whatever the layout gives it.
        if (!("".equals(uriStr))) {
            loder.displayImage(uriStr, ivImg);
        }
    }

    @OnClick(R.id.tvSure)
    public void onViewClicked() {
        // Only closes the dialog; nothing is saved or reported back.
        dismiss();
    }
}
