/*
 * Settings screen with a switch backed by the "isShowService" system parameter, and a row that
 * opens a customer-service web page for the tenant. The switch's starting state is read from
 * SysParm, and each toggle writes straight back, so there is no separate save step.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

public class ManageServiceActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton swSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTColor(this, getResources().getColor(R.color.blue_color));
        setContentView(R.layout.activity_manegeservice);
        initView();
    }

    private void initView() {
        findViewById(R.id.rlService).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        swSearch=(SwitchButton)findViewById(R.id.swSearch);
        // Only an exact "N" turns the switch off. A missing value defaults to "Y", and any other
        // value counts as on.
        if(SysParm.getSystem("isShowService","Y").equals("N")){
            swSearch.setChecked(false);
        }else{
            swSearch.setChecked(true);
        }
        // The listener is attached after setChecked, so setting the starting state cannot write
        // the parameter back.
        swSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SysParm.setSystem("isShowService", "Y");
                }else {
                    SysParm.setSystem("isShowService", "N");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlService:
                goCustomService();
                break;
        }
    }

    private void goCustomService() {
        String tenantCode = SysParm.getSystem("TenantCode", "");
        String tenantName = SysParm.getSystem("TenantName", "");
        String exclusiveKfCode = SysParm.getSystem("ExclusiveKfCode", "");
        // build from the base URL each time so parameters do not pile up on repeated clicks
        String url = onlineUrl + "kf=" + Uri.encode(exclusiveKfCode) + "&u_cust_id=" + Uri.encode(tenantCode) + "&u_cust_name=" + Uri.encode("[" + tenantCode + "]" + tenantName);
        Uri uri = Uri.parse(url.trim());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * The base string ends with "&", so the parameters appended in goCustomService join its
     * existing query.
     */
    private static String onlineUrl = "http://www16.53kf.com/webCompany.php?arg=YOUR_53KF_ACCOUNT_ID&style=1&timestamp=1497922823532&zdkf_type=1&";
}
