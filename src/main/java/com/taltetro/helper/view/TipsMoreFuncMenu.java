/*
 * Small fixed-size popup that offers two actions, answer and delete, and reports the choice as an
 * integer code. The constructor inflates tipsmorefun and attaches a click handler to each of the
 * two rows. It then sets the content view, gives it a size of 77dp by 140dp and makes it
 * focusable.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

/**
 * <p>
 * 应用：回复/删除操作弹窗
 * <p>
 *
 */
public class TipsMoreFuncMenu extends PopupWindow {
    private Context context;// 上下文

    /**
     * May be null, which makes both rows inert.
     */
    private OnSelectItemListener mSelectItemListener = null;

    /**
     * 接口 ：点击监听器
     */
    public interface OnSelectItemListener {

        /**
         * Receives 0 for the answer row and 1 for the delete row, so implementations branch on
         * these two values.
         */
        void onSelectItem(int type);
    }

    // 构造方法
    @SuppressLint("NewApi")
    public TipsMoreFuncMenu(Context mContext, OnSelectItemListener mListener) {
        super(mContext);
        context = mContext;
        mSelectItemListener = mListener;
        // 最外层界面
        View popview = LayoutInflater.from(context).inflate(R.layout.tipsmorefun, null);

        RelativeLayout rlAnswer = (RelativeLayout) popview.findViewById(R.id.rlAnswer);
        RelativeLayout rlDelete = (RelativeLayout) popview.findViewById(R.id.rlDelete);

        // Neither row handler dismisses the popup, so the listener or the caller has to close it
        // after acting on the choice.
        rlAnswer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSelectItemListener != null) {
                            mSelectItemListener.onSelectItem(0);
                        }
                    }
                }
        );

        rlDelete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSelectItemListener != null) {
                            mSelectItemListener.onSelectItem(1);
                        }
                    }
                }
        );


        // 设置弹窗的View
        this.setContentView(popview);
        // 设置弹窗的宽
        this.setWidth(ExtFunc.dip2px(context, 77));
        // 设置弹窗的高
        this.setHeight(ExtFunc.dip2px(context, 140));
        // 设置弹窗可获得焦点
        this.setFocusable(true);
    }
}
