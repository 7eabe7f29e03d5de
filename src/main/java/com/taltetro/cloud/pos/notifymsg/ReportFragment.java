/*
 * Shows a menu of report entries that opens ReportMainActivity on a tab chosen by the tapped
 * entry. Each tap records the menu use through RandomHelper.MenuCount, then sets the "tabdest"
 * extra to the target tab name. The business entries also set the integer "typeTransf" extra to 0
 * through 7 to pick the analysis type. Views are bound with ButterKnife in onCreateView and
 * released in onDestroyView. The finance entry is hidden when Constant.HasInPriceCreateGrant is
 * "N".
 */
package com.taltetro.cloud.pos.notifymsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.report.ReportMainActivity;
import com.taltetro.cloud.pos.util.RandomHelper;
import com.taltetro.tdhelper.R;

public class ReportFragment extends Fragment {

    @BindView(R.id.rlOverview)
    RelativeLayout rlOverview;
    @BindView(R.id.rlsale_analys)
    RelativeLayout rlsaleAnalys;
    @BindView(R.id.rlpro_analys)
    RelativeLayout rlproAnalys;
    @BindView(R.id.rlmem_analys)
    RelativeLayout rlmemAnalys;
    @BindView(R.id.rlrechar_analys)
    RelativeLayout rlrecharAnalys;
    @BindView(R.id.rlstork_analys)
    RelativeLayout rlstorkAnalys;
    @BindView(R.id.rlpur_analys)
    RelativeLayout rlpurAnalys;
    @BindView(R.id.rlpromo_analys)
    RelativeLayout rlpromoAnalys;
    @BindView(R.id.rlbranch_analys)
    RelativeLayout rlbranchAnalys;
    @BindView(R.id.rl_finance)
    RelativeLayout rlFinance;
    @BindView(R.id.rlperfor_a)
    RelativeLayout rlPerfor_a;
    /**
     * This is set in onCreateView and released in onDestroyView, so the bound views are not held
     * after the view is gone.
     */
    Unbinder unbinder;
    Intent it;
    public Activity mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Calling equals on the literal means a null grant value leaves the finance entry visible
        // instead of throwing.
        if ("N".equals(Constant.HasInPriceCreateGrant)) {
            rlFinance.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host serves as the Intent's context and starts the report activity.
        this.mContext = context;
    }

    @OnClick({R.id.rlOverview, R.id.rlsale_analys, R.id.rlpro_analys, R.id.rlmem_analys, R.id.rlrechar_analys, R.id.rlstork_analys, R.id.rlpur_analys, R.id.rlpromo_analys, R.id.rlbranch_analys, R.id.rl_finance, R.id.rlperfor_a})
    public void onViewClicked(View view) {
        // A fresh Intent on each tap keeps extras from an earlier tap from carrying over.
        it = new Intent(mContext, ReportMainActivity.class);
        switch (view.getId()) {
            case R.id.rlOverview://报表概览
                RandomHelper.MenuCount("报表概览菜单");
                it.putExtra("tabdest", "mOverViewFrag");
                break;
            case R.id.rlsale_analys://销售分析
                RandomHelper.MenuCount("报表销售分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                // The typeTransf values follow the order of the business entries: sales 0, goods
                // 1, members 2, recharge 3, stock 4, purchase 5, promotion 6 and store 7.
                it.putExtra("typeTransf", 0);
                break;
            case R.id.rlpro_analys://商品分析
                RandomHelper.MenuCount("报表商品分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 1);
                break;
            case R.id.rlmem_analys://会员分析
                RandomHelper.MenuCount("报表会员分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 2);
                break;
            case R.id.rlrechar_analys://充值分析
                RandomHelper.MenuCount("报表充值分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 3);

                break;
            case R.id.rlstork_analys://库存分析
                RandomHelper.MenuCount("报表库存分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 4);
                break;
            case R.id.rlpur_analys://采购分析
                RandomHelper.MenuCount("报表采购分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 5);
                break;
            case R.id.rlpromo_analys://促销分析
                RandomHelper.MenuCount("报表促销分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 6);
                break;
            case R.id.rlbranch_analys://门店分析
                RandomHelper.MenuCount("报表门店分析菜单");
                it.putExtra("tabdest", "mBusinessFrag");
                it.putExtra("typeTransf", 7);
                break;
            case R.id.rl_finance://财务分析
                RandomHelper.MenuCount("报表财务分析菜单");
                // The finance and performance entries go to their own tabs and set no typeTransf.
                it.putExtra("tabdest", "mFinanceFrag");
                break;
            case R.id.rlperfor_a://绩效分析
                RandomHelper.MenuCount("报表绩效分析菜单");
                it.putExtra("tabdest", "mAchievementFrag");

                break;
        }
        // Every listed id sets a tabdest before this launch, because the switch covers exactly the
        // ids bound in @OnClick.
        mContext.startActivity(it);
    }
}
