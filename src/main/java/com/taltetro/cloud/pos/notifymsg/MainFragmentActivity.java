package com.taltetro.cloud.pos.notifymsg;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.InitTask;
import com.taltetro.cloud.pos.posmain.BluetoothPrintActivity;
import com.taltetro.cloud.pos.posmain.MainEnterFragment;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.Messages;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.StockQtyItem;
import com.taltetro.tdhelper.SysParm;

import java.util.List;

/**
 * Hosts four tab fragments in fm_content. It implements FragmentCallback so the message fragment
 * can set the unread badge.
 */
public class MainFragmentActivity extends BluetoothPrintActivity implements FragmentCallback {
    public Context mContext;
    public String TAG = getClass().getSimpleName();
    private Fragment tab1;
    private Fragment tab2;
    private Fragment tab3;
    private Fragment tab4;
    SharedPreUtil pref;
    @BindView(R.id.fm_content)
    FrameLayout fmContent;
    @BindView(R.id.v3)
    View v3;
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.radio_button0)
    LinearLayout radioButton0;
    @BindView(R.id.iv_msg)
    ImageView ivMsg;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.radio_button1)
    LinearLayout radioButton1;
    @BindView(R.id.iv_report)
    ImageView ivReport;
    @BindView(R.id.tv_report)
    TextView tvReport;
    @BindView(R.id.radio_button2)
    LinearLayout radioButton2;
    @BindView(R.id.iv_my)
    ImageView ivMy;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.radio_button3)
    LinearLayout radioButton3;
    @BindView(R.id.tv_deleteSize)
    TextView tv_deleteSize;
    public static InitTask initTask;

    @Override
    public void onBackPressed() {
        MessageDialog dialog = new MessageDialog(this, "确定退出程序？", "确定", "取消", 0);
        dialog.listenner = new MessageDialog.DialogLiatenner() {
            @Override
            public void sure() {
                // Confirming finishes every activity held in Constant.listActivity, not only this
                // one.
                for (int i = 0; i < Constant.listActivity.size(); i++) {
                    Constant.listActivity.get(i).finish();
                }
            }

            @Override
            public void cancel() {

            }
        };
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "fgmentAty onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "fgmentAty onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "fgmentAty onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "fgmentAty onPause");
    }

    // 只有当 activity 被突然 kill 掉或者设备在此期间的状态发生改变时会 调用 ， callback
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "fgmentAty onRestoreInstanceState");
        // 密码为空时直接关闭
        if ("".equals(Constant.mPassword)) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        Log.e(TAG, "fgmentAty onSaveInstanceState");
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "fgmentAty onCreate");
        setContentView(R.layout.fragment_main);
        ButterKnife.bind(this);
        if (!Constant.ReportView) {
            radioButton2.setVisibility(View.GONE);
        }
        mContext = this;

        // When not isLsPro, tab 1 is selected first so the message fragment is created and runs
        // its startup. Selecting tab 0 right after hides it again. Each call commits its own
        // transaction.
        if (!Constant.isLsPro) {
            setSelect(1);
        }
        setSelect(0);


        initImmersionBar();

    }

    @Override
    public void CallAty(String msg) {
        // Msg must be a decimal integer string, or parseInt throws. A count of 0 hides the badge.
        int size = Integer.parseInt(msg);
        if (size > 0) {
            tv_deleteSize.setVisibility(View.VISIBLE);
            tv_deleteSize.setText(size + "");
        } else {
            tv_deleteSize.setVisibility(View.GONE);
        }
    }


    // 管理 fragment 的显示和隐藏
    private void setSelect(int i) {
        // Each tab is created on first selection and afterwards only shown or hidden, so its views
        // and state survive tab switches. Hiding everything first leaves exactly one tab visible.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trs = fm.beginTransaction();//开启一个事务
        hideFragment(trs);
        switch (i) {
            case 0:
                ivHome.setImageDrawable(getResources().getDrawable(R.drawable.home_b));
                ivMsg.setImageDrawable(getResources().getDrawable(R.drawable.msg_g));
                ivReport.setImageDrawable(getResources().getDrawable(R.drawable.report_g));
                ivMy.setImageDrawable(getResources().getDrawable(R.drawable.my_g));
                if (tab1 == null) {
                    tab1 = new MainEnterFragment();
                    trs.add(R.id.fm_content, tab1);
                } else {
                    trs.show(tab1);
                }
                break;
            case 1:
                RandomHelper.MenuCount("消息主菜单");
                ivHome.setImageDrawable(getResources().getDrawable(R.drawable.home_g));
                ivMsg.setImageDrawable(getResources().getDrawable(R.drawable.msg_b));
                ivReport.setImageDrawable(getResources().getDrawable(R.drawable.report_g));
                ivMy.setImageDrawable(getResources().getDrawable(R.drawable.my_g));
                if (tab2 == null) {
                    // The type of tab2 is fixed when it is first created; later changes to isLsPro
                    // do not swap it.
                    if (Constant.isLsPro) {
                        tab2 = new LsMsgFragment();
                    } else {
                        tab2 = new MsgFragment();
                    }
                    trs.add(R.id.fm_content, tab2);
                } else {
                    trs.show(tab2);

                }
                break;
            case 2:
                ivHome.setImageDrawable(getResources().getDrawable(R.drawable.home_g));
                ivMsg.setImageDrawable(getResources().getDrawable(R.drawable.msg_g));
                ivReport.setImageDrawable(getResources().getDrawable(R.drawable.report_b));
                ivMy.setImageDrawable(getResources().getDrawable(R.drawable.my_g));
                if (tab3 == null) {
                    tab3 = new ReportFragment();
                    trs.add(R.id.fm_content, tab3);
                } else {
                    trs.show(tab3);
                }
                break;
            case 3:
                ivHome.setImageDrawable(getResources().getDrawable(R.drawable.home_g));
                ivMsg.setImageDrawable(getResources().getDrawable(R.drawable.msg_g));
                ivReport.setImageDrawable(getResources().getDrawable(R.drawable.report_g));
                ivMy.setImageDrawable(getResources().getDrawable(R.drawable.my_b));
                if (tab4 == null) {
                    tab4 = new AboutMyFragment();
                    trs.add(R.id.fm_content, tab4);
                } else {
                    trs.show(tab4);
                }
                break;
        }
        trs.commit();
    }

    /**
     * Tabs still null were never added, so there is nothing to hide.
     */
    private void hideFragment(FragmentTransaction trs) {
        if (tab1 != null) {
            trs.hide(tab1);
        }
        if (tab2 != null) {
            trs.hide(tab2);
        }
        if (tab3 != null) {
            trs.hide(tab3);
        }
        if (tab4 != null) {
            trs.hide(tab4);
        }
    }

    @OnClick({R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.radio_button0:
                setSelect(0);
                break;
            case R.id.radio_button1:
                setSelect(1);
                break;
            case R.id.radio_button2:
                setSelect(2);
                break;
            case R.id.radio_button3:
                setSelect(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "fgmentAty onDestroy");
        super.onDestroy();
        // 删除数据
        long msize = Messages.count(Messages.class);
        // 超过 14 条时只保留最新的 7 条
        if (msize > 14) {
            // With 20 messages, the 13 oldest by id are selected and 7 remain. Their StockQtyItem
            // rows are deleted first by MId, since the headers are needed to know which MIds to
            // remove.
            List<Messages> olds = Messages.find(Messages.class, "id in (select id from Messages order by id asc limit ?)", (msize - 7) + "");
            for (int i = 0; i < olds.size(); i++) {
                StockQtyItem.deleteAll(StockQtyItem.class, "M_id=?", olds.get(i).MId + "");
            }
            // This uses the same subquery and limit as the find above, so it removes the same
            // headers as long as no row is inserted in between.
            Messages.executeQuery("delete from Messages where id in (select id from Messages order by id asc limit ?)", (msize - 7) + "");
        }
        Log.e("Main", "aty onDestroy");
        if ("02".equals(SysParm.getSystem("posType", ""))) {
        }
        // The printer connection is released when the activity goes away.
        disconnectPrint();
    }


}
