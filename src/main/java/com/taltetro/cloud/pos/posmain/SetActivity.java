/*
 * Settings menu whose rows each open one settings screen: printer, ticket, scan, electronic scale
 * or card reader. Two rows change visibility. The card-reader row is shown only on two device
 * models, and the scan row with its divider follows Constant.isLsPro. Every click passes through a
 * fast-double-click guard before the switch on the view id.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused by each click: a new Intent is built for every navigation and stored here.
     */
    private Intent intent;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTColor(this, getResources().getColor(R.color.white_color));
        initView();
    }

    private void initView() {
        mContext = this;
        findViewById(R.id.rlreadcard).setOnClickListener(this);
        findViewById(R.id.rlPrinter).setOnClickListener(this);
        findViewById(R.id.rlTicket).setOnClickListener(this);
        findViewById(R.id.rlScan).setOnClickListener(this);
        findViewById(R.id.rlelec_weight).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        // The card-reader row is made visible only when Build.MODEL is exactly "P1N" or "P1_4G";
        // on other models it keeps whatever visibility the layout gives it.
        String deviceModel = Build.MODEL;
        if ("P1N".equals(deviceModel) || "P1_4G".equals(deviceModel)) {
            findViewById(R.id.rlreadcard).setVisibility(View.VISIBLE);
        }

        // The scan row and its v_scan divider are always switched together, so no separator is
        // left behind when the row is hidden.
        if (Constant.isLsPro) {
            findViewById(R.id.rlScan).setVisibility(View.VISIBLE);
            findViewById(R.id.v_scan).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rlScan).setVisibility(View.GONE);
            findViewById(R.id.v_scan).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, so a quick double tap opens
        // one screen, not two.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlPrinter:
                intent = new Intent();
                intent.setClass(mContext, SetPrinterActivity.class);
                startActivity(intent);
                break;
            case R.id.rlTicket:
                intent = new Intent();
                intent.setClass(mContext, SetTicketActivity.class);
                startActivity(intent);
                break;
            case R.id.rlScan:
                intent = new Intent();
                intent.setClass(mContext, ScanSetActivity.class);
                startActivity(intent);
                break;
            case R.id.rlelec_weight:
                intent = new Intent();
                intent.setClass(mContext, ElecWeightAty.class);
                startActivity(intent);
                break;
            case R.id.rlreadcard:
                intent = new Intent();
                intent.setClass(mContext, SetReadCardActivity.class);
                startActivity(intent);
                break;
        }
    }
}
