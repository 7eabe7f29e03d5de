/*
 * Hosts one report section, chosen by the tabdest intent extra, in a ViewPager under a four-tab
 * bar of overview, business, finance and achievement entries. initialize builds only the fragment
 * that tabdest names, so the pager holds one page, or none when tabdest is absent or unknown.
 * Tapping a tab recolours the bar through changeTextc. When the tab names a different section, it
 * also starts a fresh copy of this activity for that section and finishes this one. Tab indexes 0
 * to 3 in list, changeTextc and onClick must keep the same order.
 */
package com.taltetro.cloud.pos.report;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdassistant.frags.AchievementFragment;
import com.taltetro.tdassistant.frags.BusinessFragment;
import com.taltetro.tdassistant.frags.FinanceFragment;
import com.taltetro.tdassistant.frags.OverViewFragment;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Store;
import com.taltetro.tdhelper.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportMainActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ViewPagerAdapter mViewPagerAdapter;
    private FinanceFragment mFinanceFrag;
    private OverViewFragment mOverViewFrag;
    private BusinessFragment mBusinessFrag;
    private AchievementFragment mAchievementFrag;
    private List<Fragment> frags = new ArrayList<Fragment>();
    private List<TextView> list = new ArrayList<TextView>();
    private TextView tvFinance, tvBusiness, tvOverView, tvAchievement;
    public List<Store> listStore;
    private ViewPager pager;
    private ImageView ivFinance, ivBusiness, ivOverView , ivAchievement;
    /**
     * Pager callback that recolours the tab bar to the selected page index.
     */
    public ViewPager.OnPageChangeListener listenner = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            changeTextc(position);
        }

        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportmain);
        mContext = this;
        // initialize runs after setContentView because it looks up views by id.
        initialize();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initImmersionBar();
    }

    /**
     * @功能描述 : 数据初始化
     */
    private void initialize() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Only the named fragment is created; the other three fragment fields stay null.
        String tabdestStr = getIntent().getStringExtra("tabdest");
        if ("mOverViewFrag".equals(tabdestStr)) {
            mOverViewFrag = new OverViewFragment(ReportMainActivity.this);
            frags.add(mOverViewFrag);
        } else if ("mBusinessFrag".equals(tabdestStr)) {
            mBusinessFrag = new BusinessFragment(ReportMainActivity.this);
            // Read only for the business section; it is 0 when the extra is absent, as when
            // showSection opens this screen with tabdest alone.
            int typeTransf = getIntent().getIntExtra("typeTransf", 0);
            mBusinessFrag.setType(typeTransf);//传入表格子标签类型
            frags.add(mBusinessFrag);
        } else if ("mFinanceFrag".equals(tabdestStr)) {
            mFinanceFrag = new FinanceFragment(ReportMainActivity.this);
            frags.add(mFinanceFrag);
        } else if ("mAchievementFrag".equals(tabdestStr)) {
            mAchievementFrag = new AchievementFragment(ReportMainActivity.this);
            frags.add(mAchievementFrag);
        }

        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(),
                frags);
        pager.setAdapter(mViewPagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(listenner);

        findViewById(R.id.llOverView).setOnClickListener(this);
        findViewById(R.id.llBusiness).setOnClickListener(this);
        findViewById(R.id.llFinance).setOnClickListener(this);
        findViewById(R.id.llAchievement).setOnClickListener(this);
        // The finance tab is hidden as the report menu hides its entry.
        if ("N".equals(Constant.HasInPriceCreateGrant)) {
            findViewById(R.id.llFinance).setVisibility(View.GONE);
        }

        // The finance label and icon are still looked up when that tab is hidden, so changeTextc
        // can index them either way.
        tvFinance = (TextView) findViewById(R.id.tvFinance);
        tvBusiness = (TextView) findViewById(R.id.tvBusiness);
        tvOverView = (TextView) findViewById(R.id.tvOverView);
        tvAchievement = (TextView) findViewById(R.id.tvAchievement);

        // This order fixes the indexes changeTextc uses: 0 overview, 1 business, 2 finance, 3
        // achievement, matching the values onClick passes.
        list.add(tvOverView);
        list.add(tvBusiness);
        list.add(tvFinance);
        list.add(tvAchievement);

        ivFinance = (ImageView) findViewById(R.id.ivFinance);
        ivBusiness = (ImageView) findViewById(R.id.ivBusiness);
        ivOverView = (ImageView) findViewById(R.id.ivOverView);
        ivAchievement = (ImageView) findViewById(R.id.ivAchievement);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ButtonUtil.isFastDoubleClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 保持竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Measured height of the rl layout; 0 before the first layout pass.
     */
    public int getHeight() {
        RelativeLayout fl = (RelativeLayout) findViewById(R.id.rl);
        return fl.getHeight();
    }

    /**
     * Measured width of the fl layout; 0 before the first layout pass.
     */
    public int getWidth() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl);
        return fl.getWidth();
    }

    /**
     * Sets the text colour and icon of each of the four tabs, blue for the one at postion and
     * default for the rest; a value outside 0 to 3 leaves all four in default style.
     */
    public void changeTextc(int postion) {
        for (int i = 0; i < list.size(); i++) {
            TextView tv = list.get(i);
            if (i == postion) {
                tv.setTextColor(getResources().getColor(R.color.blue_color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.textc_l));
            }
        }
        if (postion == 0) {
            ivOverView.setImageResource(R.drawable.overview_blue);
        } else {
            ivOverView.setImageResource(R.drawable.overview);
        }
        if (postion == 1) {
            ivBusiness.setImageResource(R.drawable.business_blue);
        } else {
            ivBusiness.setImageResource(R.drawable.business);
        }
        if (postion == 2) {
            ivFinance.setImageResource(R.drawable.finance_blue);
        } else { 
            ivFinance.setImageResource(R.drawable.finance); 
        }
        
        if (postion == 3) {
            ivAchievement.setImageResource(R.drawable.achievement_blue);
        } else { 
            ivAchievement.setImageResource(R.drawable.achievement); 
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llOverView:
                // The pager holds only the section the screen was opened on, so another tab's
                // section opens in a new screen, as the report menu opens it.
                changeTextc(0);
                showSection("mOverViewFrag");
                break;
            case R.id.llBusiness:
                changeTextc(1);
                showSection("mBusinessFrag");
                break;
            case R.id.llFinance:
                changeTextc(2);
                showSection("mFinanceFrag");
                break;
            case R.id.llAchievement:
                changeTextc(3);
                showSection("mAchievementFrag");
                break;
            default:
                break;
        }
    }

    /** Opens the section named by tabdest in place of this screen, unless it is the one shown. */
    private void showSection(String tabdest) {
        // Compares with the tabdest this screen was started with, so tapping the current tab only
        // recolours it; finish removes this screen, so going back does not return to the previous
        // section.
        if (!tabdest.equals(getIntent().getStringExtra("tabdest"))) {
            startActivity(new Intent(mContext, ReportMainActivity.class).putExtra("tabdest", tabdest));
            finish();
        }
    }

    /**
     * Public way to close this screen.
     */
    public void onBack() {
        this.finish();
    }
}
