/*
 * A ListView that caps its height: onMeasure ignores the parent's height constraint and measures
 * with an upper bound of ExtFunc.dip2px(mContext, 230) pixels.
 */
package com.taltetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.taltetro.cloud.pos.util.ExtFunc;

public class MaxHeightListView extends ListView {

	public Context mContext;
	public MaxHeightListView(Context context) {
		super(context);
		mContext = context;
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//限制列表的最大高度为 230dp
	    int expandSpec = MeasureSpec.makeMeasureSpec(ExtFunc.dip2px(mContext, 230),  MeasureSpec.AT_MOST);      
	    // AT_MOST lets a short list take only the height its rows need, while a long list stops at
	    // the cap and scrolls.
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
