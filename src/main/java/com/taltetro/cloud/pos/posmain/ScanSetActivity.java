/*
 * Shows a settings screen with two switches, each mirrored to a string preference read and written
 * through SharedPreUtil. The first switch stores "1" when on and "0" when off under ISLIKE. The
 * second switch is inverted: it stores "0" when on and "1" when off under scanWithDailog. Every
 * change is committed as soon as it happens.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.tdhelper.R;

public class ScanSetActivity extends Activity {
    @BindView(R.id.ivBack)
    RelativeLayout ivBack;
    SharedPreUtil pref;
    @BindView(R.id.swSearch)
    SwitchButton swSearch;
    @BindView(R.id.swSearch2)
    SwitchButton swSearch2;
    @BindView(R.id.ly_like)
    RelativeLayout lyLike;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanset);
        ButterKnife.bind(this);
        pref = new SharedPreUtil(this);
        // Both keys default to "0" when absent, so with no saved values the first switch starts
        // off and the second starts on.
        String status = pref.getShare().getString(SharedPreUtil.ISLIKE, "0");
        String scanWithDailogStatus = pref.getShare().getString(SharedPreUtil.scanWithDailog, "0");
        if ("0".equals(status)) {
            swSearch.setChecked(false);
        } else {
            swSearch.setChecked(true);
        }

        if ("0".equals(scanWithDailogStatus)) {
            swSearch2.setChecked(true);
        } else {
            swSearch2.setChecked(false);
        }


        // The listeners are attached only after the initial setChecked calls, so restoring the
        // saved state does not write it back to preferences.
        swSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pref.putString(SharedPreUtil.ISLIKE, "1");
                    pref.commit();
                } else {
                    pref.putString(SharedPreUtil.ISLIKE, "0");
                    pref.commit();
                }
            }
        });

        swSearch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The mapping is inverted here, matching the read above where "0" turns this
                // switch on.
                if (isChecked) {
                    pref.putString(SharedPreUtil.scanWithDailog, "0");
                    pref.commit();
                } else {
                    pref.putString(SharedPreUtil.scanWithDailog, "1");
                    pref.commit();
                }
            }
        });
    }


    /**
     * The back area behaves like the system back key.
     */
    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        onBackPressed();
    }
}
