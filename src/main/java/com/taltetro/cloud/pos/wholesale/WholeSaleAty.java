/*
 * Wholesale entry screen: three image buttons each open a separate activity, after first calling
 * RandomHelper.MenuCount with a label for that submenu. The back icon behaves like the system back
 * key. The "more" text only shows a long toast. All views are bound by ButterKnife once the layout
 * has been set.
 */
package com.taltetro.cloud.pos.wholesale;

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

import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.tdhelper.R;

/**
 * 批发 入口 activity
 */
public class WholeSaleAty extends Activity {


    @BindView(R.id.iv_wholesale_cunsumer_doc)
    ImageView ivWholesaleCunsumerDoc;
    @BindView(R.id.iv_wholesale_order)
    ImageView ivWholesaleOrder;
    @BindView(R.id.iv_wholesale_pay)
    ImageView ivWholesalePay;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_more)
    TextView tvMore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_wholesale_direct);
        // bind must follow setContentView, because it looks up each annotated id in the layout
        // that was just set.
        ButterKnife.bind(this);


    }

    /**
     * One handler serves all five clickable views and dispatches on the id of the tapped view; any
     * other id falls through and does nothing.
     */
    @OnClick({R.id.iv_back, R.id.iv_wholesale_cunsumer_doc, R.id.iv_wholesale_order, R.id.iv_wholesale_pay, R.id.tv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Each of the three menu cases follows the same order: call MenuCount with the submenu
            // label (here, the wholesale customer profile submenu), then start the target activity
            // with an explicit Intent.
            case R.id.iv_wholesale_cunsumer_doc:
                RandomHelper.MenuCount("批发客户档案子菜单");
                Intent it_WholeSaler = new Intent(this, WholeSalerActivity.class);
                startActivity(it_WholeSaler);
                break;
            case R.id.iv_wholesale_order:
                // The label names the wholesale sales order and return order submenu.
                RandomHelper.MenuCount("批发销售单/退货单子菜单");
                Intent it_WholeSaleOrder = new Intent(this, WholeSaleOrderActivity.class);
                startActivity(it_WholeSaleOrder);
                break;
            case R.id.iv_wholesale_pay:
                RandomHelper.MenuCount("批发收款结算");
                Intent it_WholesalePay = new Intent(this, WholePayOrderActivity.class);
                startActivity(it_WholesalePay);
                break;
            case R.id.tv_more:
                // The toast text reads "Stay tuned!", and no screen is opened for this option.
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
