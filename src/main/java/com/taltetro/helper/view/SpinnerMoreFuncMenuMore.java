/*
 * Shows a role-picking popup built from a list of Role objects and reports which one was tapped.
 * The constructor inflates the shared morefun_spinner layout and binds the list through
 * RoleListAdapter. It sets a 150dp width with content-sized height, and forwards each item tap to
 * the listener with the role's name and index. Showing and dismissing the popup are left to the
 * caller.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.RoleListAdapter;
import com.taltetro.tdhelper.model.Role;

import java.util.List;

/**
 * <p>
 * 应用：角色选择弹窗
 * <p>
 *
 */
public class SpinnerMoreFuncMenuMore extends PopupWindow {
    private Context context;// 上下文

    /**
     * Fixed at construction with no setter. When it is null, taps have no effect, and the popup
     * stays open after a tap in either case.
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
    public SpinnerMoreFuncMenuMore(Context mContext, final List<Role> list, OnSelectItemListener mListener) {
        super(mContext);
        context = mContext;
        mSelectItemListener = mListener;
        // 最外层界面
        View popview = LayoutInflater.from(context).inflate(R.layout.morefun_spinner, null);

        ListView lvItem = (ListView) popview.findViewById(R.id.lvItem);

        RoleListAdapter adapter = new RoleListAdapter(list, mContext);
        lvItem.setAdapter(adapter);

        // 设置弹窗的View
        this.setContentView(popview);
        // 设置弹窗的宽
        this.setWidth(ExtFunc.dip2px(context, 150));
        // 设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可获得焦点
        this.setFocusable(true);


        lvItem.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImageView iv = (ImageView) view.findViewById(R.id.v);
                        if (mSelectItemListener != null) {
                            // Reads the name from the same list passed to the adapter, so row n
                            // reports list.get(n).name together with n, as long as the list and
                            // adapter stay in step.
                            mSelectItemListener.onSelectItem(list.get(position).name, position);
                        }
                    }
                }
        );
    }
}
