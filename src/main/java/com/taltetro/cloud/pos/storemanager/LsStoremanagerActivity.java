/*
 * Shows a store-management menu screen and routes each tapped tile to another screen. onCreate
 * inflates the layout and then calls ButterKnife.bind, which fills the @BindView fields and
 * attaches onViewClicked to the listed IDs. The bind call must come after setContentView so those
 * IDs can be found. Four of the tiles pass a menu label to RandomHelper.MenuCount and then start
 * their activity with an explicit Intent. The back icon leaves through onBackPressed, and one tile
 * only shows a toast.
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

import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.tdhelper.R;

public class LsStoremanagerActivity extends Activity{
    @BindView(R.id.iv_back )
    ImageView ivBack ;
    @BindView(R.id.iv_store_adjust)
    ImageView ivStoreAdjust;
    @BindView(R.id.tv_title  )
    TextView tvTitle  ;
    @BindView(R.id.iv_storequery )
    ImageView ivStorequery ;
    @BindView(R.id.iv_dishbatchnum )
    ImageView ivDishbatchnum ;
    @BindView(R.id.iv_dishpre )
    ImageView ivDishpre    ;
    @BindView(R.id.iv_dishorder     )
    ImageView ivDishorder     ;
    @BindView(R.id.iv_dishdiff )
    ImageView   ivDishdiff ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_ls_storemanager);
        ButterKnife.bind(this);
    }
    /**
     * Each ID listed here needs a matching case in the switch. iv_store_adjust is listed but has
     * no case, so a tap on it leaves the switch without doing anything.
     */
    @OnClick({R.id.iv_back, R.id.iv_storequery,R.id.iv_dishbatchnum,R.id.iv_store_adjust,R.id.iv_dishpre,R.id.iv_dishorder,R.id.iv_dishdiff})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_storequery:
                // The label is passed to MenuCount before the Intent is built, so the call happens
                // before the next screen is started.
                RandomHelper.MenuCount("库存查询子菜单");
                Intent it_query=new Intent(this, StoreQueryActivity.class);
                startActivity(it_query);
                break;
            case R.id.iv_dishbatchnum:
                RandomHelper.MenuCount("盘点批号子菜单");
                Intent it_addishbatch=new Intent(this, LsAddishbatchActivity.class);
                startActivity(it_addishbatch);
                break;
            // This tile opens nothing; it only shows a long toast.
            case R.id.iv_dishpre:
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_LONG).show();
                 break;
            case R.id.iv_dishorder:
                RandomHelper.MenuCount("盘点单子菜单");
                Intent it_LsInventory=new Intent(this, LsInventoryActivity.class);
                startActivity(it_LsInventory);
                break;
            case R.id.iv_dishdiff:
                RandomHelper.MenuCount("盘点差异子菜单");
                Intent it_dishbatch=new Intent(this, LsdishbatchActivity.class);
                startActivity(it_dishbatch);
                break;
        }
    }
    /**
     * This override only delegates to Activity, which finishes this screen. The back icon also
     * ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
