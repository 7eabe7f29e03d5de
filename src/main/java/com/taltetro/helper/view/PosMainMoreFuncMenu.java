/*
 * A popup menu whose layout, items, height and labels depend on type. Types 2, 3 and 4 use
 * morefun1, which adds a delete row. Other types use morefun. A click, unless ButtonUtil counts it
 * as a fast double click, sends a fixed code to the listener: print gives 0, return gives 1 and
 * delete gives 2. The menu does not dismiss itself, so closing it after a selection is up to the
 * caller.
 */
package com.taltetro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.R;

/**
 * 更多功能弹出菜单
 *
 */
public class PosMainMoreFuncMenu extends PopupWindow implements View.OnClickListener{
    // 上下文
    private Context context;
    private int type = 0;

    /**
     * 选项监听器
     */
    public interface OnSelectItemListener {
        void onSelectItem(int id);
    }

    /**
     * 菜单项点击监听器
     */
    private OnSelectItemListener mSelectItemListener = null;

    @SuppressLint("NewApi")
    public PosMainMoreFuncMenu(Context mContext, OnSelectItemListener onSelectItemListener,int type) {
        super(mContext);
        context = mContext;

        mSelectItemListener = onSelectItemListener;
        View v = null;
        if(type== 2 || type ==3||type ==4){
            v = LayoutInflater.from(context).inflate(R.layout.morefun1, null);
            // Only the morefun1 layouts wire a delete row, so code 2 can come only from types 2, 3
            // and 4.
            v.findViewById(R.id.rlDelete).setOnClickListener(this);
        }else{
        	v = LayoutInflater.from(context).inflate(R.layout.morefun, null);
        }
        v.findViewById(R.id.rlReturn).setOnClickListener(this);
        v.findViewById(R.id.rlPrint).setOnClickListener(this);
        setContentView(v);
        // The width is fixed at ExtFunc.dip2px(context, 107) pixels. The height is 220 in the same
        // units for types 2 and 3, and 148 for every other type.
        setWidth(ExtFunc.dip2px(context, 107));
        if(type== 2||type==3){
        	setHeight(ExtFunc.dip2px(mContext, 220));
        }else if(type==4){
        	setHeight(ExtFunc.dip2px(mContext, 148));
        }else{
        	setHeight(ExtFunc.dip2px(mContext, 148));
        }
        // Focusable lets the popup take focus, so key events such as back go to it.
        setFocusable(true);

        // Type 0 changes the tvName label and the tvView background in the morefun layout.
        if(type == 0){
        	
        	((TextView)v.findViewById(R.id.tvName)).setText("交班");
        	((ImageView)v.findViewById(R.id.tvView)).setBackgroundResource(R.drawable.jiaoban);
        }
        
        // Type 3 relabels tvName in morefun1. Type 4 hides the return row, which leaves print and
        // delete.
        if(type== 3){
        	((TextView)v.findViewById(R.id.tvName)).setText("启用");
        }else if(type== 4){
        	v.findViewById(R.id.rlReturn).setVisibility(View.GONE);
        }
        

    }

    @Override
    public void onClick(View view) {
        // A click inside ButtonUtil's double-click window is dropped, and the listener is not
        // called.
        if(!ButtonUtil.isFastDoubleClick()){
            switch (view.getId()) {
                case R.id.rlReturn:
                    if (mSelectItemListener != null) {
                        mSelectItemListener.onSelectItem(1);
                    }
                    break;
                case R.id.rlDelete:
                    if (mSelectItemListener != null) {
                        mSelectItemListener.onSelectItem(2);
                    }
                    break;
                case R.id.rlPrint:
                    if (mSelectItemListener != null) {
                        mSelectItemListener.onSelectItem(0);
                    }
                    break;
            }
        }
    }
}
