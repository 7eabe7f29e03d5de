/*
 * Menu screen for direct transfers: it binds the header and three menu icons, and one click
 * handler either closes the screen, shows a coming-soon toast or opens ReqOrderActivity or
 * TransOrderActivity after calling RandomHelper.MenuCount with the menu's label.
 */
package com.taltetro.cloud.pos.transfer;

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
 * @Describe 直接调拨类
 */
public class TransferDirectAty extends Activity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.iv_reqOrder)
    ImageView ivreqOrder;
    @BindView(R.id.iv_tranforder)
    ImageView ivtranforder;
    @BindView(R.id.iv_tranf_difer)
    ImageView ivTranf_difer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_transfer_direct);
        ButterKnife.bind(this);

    }


    /**
     * All five bound ids send their clicks here, and the switch picks the action by view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_more, R.id.iv_reqOrder, R.id.iv_tranforder, R.id.iv_tranf_difer})
    public void onViewClicked(View view) {
        Intent TransOrderIntent;
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_more:
                // tv_more only shows a toast and opens nothing.
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
                break;
            //直接调拨要货单
            case R.id.iv_reqOrder:
                // MenuCount is called with the menu label before the screen starts, for both the
                // requisition and the transfer-sheet entries.
                RandomHelper.MenuCount("要货单子菜单");
                Intent it_ReqOrder = new Intent(this, ReqOrderActivity.class);
                startActivity(it_ReqOrder);
                break;
            //直接调拨调拨单
            case R.id.iv_tranforder:
                RandomHelper.MenuCount("调拨单子菜单");
                // TransOrderActivity is started with no extras.
                TransOrderIntent = new Intent(this, TransOrderActivity.class);
                startActivity(TransOrderIntent);
                break;
        }
    }
}
