/*
 * Builds a dropdown popup that lists the given strings and reports which one was tapped. The
 * constructor inflates the morefun_spinner layout and fills its ListView through an ArrayAdapter
 * over the same array. It sets the width to 130dp and lets the height follow the content. Item
 * clicks go to the listener, and the caller only has to show the popup.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

/**
 * <p>
 * 应用：下拉选择弹窗
 * <p>
 *
 */
public class SpinnerMoreFuncMenu extends PopupWindow {
    private Context context;// 上下文

    /**
     * May be null, in which case taps do nothing. The popup never dismisses itself on a tap, so
     * the listener or the caller must close it.
     */
    private OnSelectItemListener mSelectItemListener = null;

    /**
     * 接口 ：点击监听器
     */
    public interface OnSelectItemListener {

        void onSelectItem(String text, int position);
    }

    // 构造方法
    @SuppressLint("NewApi")
    public SpinnerMoreFuncMenu(Context mContext, final String[] items, OnSelectItemListener mListener) {
        super(mContext);
        context = mContext;
        mSelectItemListener = mListener;
        // 最外层界面
        View popview = LayoutInflater.from(context).inflate(R.layout.morefun_spinner, null);

        ListView lvItem = (ListView) popview.findViewById(R.id.lvItem);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.adapter_morefun_spinner, items);
        lvItem.setAdapter(adapter);

        // 设置弹窗的View
        this.setContentView(popview);
        // 设置弹窗的宽
        this.setWidth(ExtFunc.dip2px(context, 130));
        // 设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可获得焦点
        this.setFocusable(true);


        lvItem.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectItemListener != null) {
                            // The adapter shows the array in its original order, so the position
                            // indexes it directly: a tap on the third row yields items[2] with
                            // position 2.
                            mSelectItemListener.onSelectItem(items[position], position);
                        }
                    }
                }
        );
    }
}
