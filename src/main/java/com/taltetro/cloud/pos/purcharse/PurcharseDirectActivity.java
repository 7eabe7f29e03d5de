/*
 * Purchase menu screen with two entries: vendor records and purchase receipts or returns. Each tap
 * first records a menu count under a label, then opens one of two screens chosen by
 * Constant.isLsPro. The "more" item only shows a toast, and the back icon behaves like the system
 * back key.
 */
package com.taltetro.cloud.pos.purcharse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.tdhelper.R;

public class PurcharseDirectActivity extends Activity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.iv_vendor_doc)
    ImageView ivVendorDoc;
    @BindView(R.id.iv_purcharse)
    ImageView ivPurcharse;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_purcharse_direct);
        ButterKnife.bind(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The Ls activities are opened when Constant.isLsPro is true; otherwise the plain ones are
     * opened.
     */
    @OnClick({R.id.iv_back, R.id.iv_purcharse,R.id.iv_vendor_doc,R.id.tv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_vendor_doc:
                // Counted before the flag is checked, so both branches share the same label.
                RandomHelper.MenuCount("供应商档案子菜单");
                if(!Constant.isLsPro) {
                    Intent it_vendor = new Intent(this, VendorActivity.class);
                    startActivity(it_vendor);
                }else{
                    Intent it_vendor = new Intent(this, LsVendorActivity.class);
                    startActivity(it_vendor);
                }

                break;
            case R.id.iv_purcharse:
                RandomHelper.MenuCount("采购收/退货子菜单");
                if(!Constant.isLsPro) {
                    Intent it_porder_aty = new Intent(this, PurchaseOrderActivity.class);
                    startActivity(it_porder_aty);
                }else{
                    Intent it_lsreceipt_aty=new Intent(this,LsPurcOrderActivity.class);
                    startActivity(it_lsreceipt_aty);
                }

                break;
            case R.id.tv_more:
                // Shows a notice only and opens nothing.
                Toast.makeText(this,"敬请期待！", Toast.LENGTH_LONG).show();
                break;
        }
    }

}
