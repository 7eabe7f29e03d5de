/*
 * Shows the stored card-reading type and lets the user switch it between the two entries of
 * cardtype. onCreate reads the current value from SharedPreUtil's preferences into tvCardtype. A
 * click on rlreadcard opens a new dropdown of the options, anchored under that label. Picking an
 * entry commits it to preferences at once and updates the label, so nothing waits for the screen
 * to close.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.R;

public class SetReadCardActivity extends Activity {

    @BindView(R.id.ivBack)
    RelativeLayout ivBack;
    @BindView(R.id.rlreadcard)
    View rlreadcard;
    @BindView(R.id.tv_cardtype)
    TextView tvCardtype;
    Context mContext;
    SharedPreUtil pref;
    private SpinnerMoreFuncMenu menu;//读卡类型

    final String[] cardtype = new String[]{"M1卡", "磁条卡"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setreadcard);
        ButterKnife.bind(this);
        pref = new SharedPreUtil(this);
        mContext = this;

        // Falls back to "M1卡" when the key was never written. A stored value matching neither
        // option leaves tvCardtype with whatever text the layout gives it.
        String ReadCardTypeStr = pref.getShare().getString(SharedPreUtil.ReadCardType, "M1卡");
        if ("M1卡".equals(ReadCardTypeStr)) {
            tvCardtype.setText("M1卡");
        } else if ("磁条卡".equals(ReadCardTypeStr)) {
            tvCardtype.setText("磁条卡");
        }

        //读卡类型
        rlreadcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is read at click time because it is only known after layout. The x
                // offset below is this width minus 145 dp converted by ExtFunc.dip2px: if that
                // gives 290 and the label is 400 px wide, the menu shifts 110 px right of the
                // label's left edge.
                int tvposx = tvCardtype.getWidth();//获取textview宽度
                menu = new SpinnerMoreFuncMenu(mContext, cardtype, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        // Each click builds a fresh menu, so the reference is cleared once the
                        // chosen one is dismissed.
                        menu.dismiss();
                        menu = null;
                        SharedPreferences.Editor edit = pref.getShare().edit();
                        edit.putString(SharedPreUtil.ReadCardType, funcName);
                        // commit writes synchronously, so the preference is stored before the
                        // label changes.
                        edit.commit();
                        tvCardtype.setText(funcName);
                    }
                });

                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(tvCardtype, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
    }

    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        onBackPressed();
    }
}
