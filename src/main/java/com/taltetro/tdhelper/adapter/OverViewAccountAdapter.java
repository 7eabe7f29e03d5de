/*
 * Reuses PSpayAdapter's left-and-right binding with the overview's cell layout.
 */
package com.taltetro.tdhelper.adapter;

import android.content.Context;

import com.taltetro.tdhelper.PayInfo;
import com.taltetro.tdhelper.R;

import java.util.List;

/**
 * 营业概况的分项数据：每格左边是项目名，右边是数值（与收银结果的付款行相同，只是格子不同）.
 */
public class OverViewAccountAdapter extends PSpayAdapter {

    public OverViewAccountAdapter(List<PayInfo> list, Context mContext) {
        super(list, mContext);
        // Set before any row is inflated; this layout must contain tvLeft and tvRight.
        rowLayout = R.layout.item_overview_account;
    }
}
