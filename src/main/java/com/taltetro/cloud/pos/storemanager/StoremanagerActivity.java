/*
 * Shows the top-level stock menu and dispatches taps from the four bound views. ButterKnife.bind,
 * called after setContentView, attaches onViewClicked. The stock-query and inventory taps first
 * pass a menu label to RandomHelper.MenuCount. The inventory tap then opens InventoryActivity only
 * when Constant.isLsPro is false; otherwise it shows the same long toast as the more button.
 */
package com.taltetro.cloud.pos.storemanager;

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

public class StoremanagerActivity extends Activity{
    @BindView(R.id.iv_back)
    ImageView ivBack ;
    @BindView(R.id.tv_title)
    TextView tvTitle ;
    @BindView(R.id.tv_more )
    TextView tvMore ;
    @BindView(R.id.iv_storequery )
    ImageView ivStorequery ;
    @BindView(R.id.iv_inventory)
    ImageView ivInventory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_storemanager);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_back, R.id.iv_storequery,R.id.tv_more,R.id.iv_inventory})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_storequery:
                RandomHelper.MenuCount("库存查询子菜单");
                Intent it_query=new Intent(this, StoreQueryActivity.class);
                startActivity(it_query);
                break;
            case R.id.tv_more:
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
                break;
            case R.id.iv_inventory:
                RandomHelper.MenuCount("库存盘点子菜单");
                // MenuCount has already run before this check, so it is called whether or not
                // InventoryActivity opens.
                if (!Constant.isLsPro){
                    Intent it_inventory=new Intent(this, InventoryActivity.class);
                    startActivity(it_inventory);
                }else {
                    Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * This override only delegates to the default Activity behaviour, which finishes the screen.
     * The back icon also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
