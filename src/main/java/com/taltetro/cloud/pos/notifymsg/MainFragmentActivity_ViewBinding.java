package com.taltetro.cloud.pos.notifymsg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.tdhelper.R;

/**
 * Binds MainFragmentActivity's views by id and routes the four tab clicks to onViewClicked. Unbind
 * reverses all of it.
 */
public class MainFragmentActivity_ViewBinding<T extends MainFragmentActivity> implements Unbinder {
    protected T target;
    /**
     * These fields keep the clickable views so unbind can detach their listeners.
     */
    private View view2131559286;
    private View view2131559289;
    private View view2131559292;
    private View view2131559295;

    @UiThread
    public MainFragmentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // A findRequired call throws if the id is absent from the layout, naming the field in its
        // message.
        target.fmContent = Utils.findRequiredViewAsType(source, R.id.fm_content, "field 'fmContent'", FrameLayout.class);
        target.v3 = Utils.findRequiredView(source, R.id.v3, "field 'v3'");
        target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
        target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.radio_button0, "field 'radioButton0' and method 'onViewClicked'");
        target.radioButton0 = Utils.castView(view, R.id.radio_button0, "field 'radioButton0'", LinearLayout.class);
        view2131559286 = view;
        // The debouncing listener collapses rapid repeated taps into one call, so a double tap
        // does not run setSelect twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.ivMsg = Utils.findRequiredViewAsType(source, R.id.iv_msg, "field 'ivMsg'", ImageView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
        view = Utils.findRequiredView(source, R.id.radio_button1, "field 'radioButton1' and method 'onViewClicked'");
        target.radioButton1 = Utils.castView(view, R.id.radio_button1, "field 'radioButton1'", LinearLayout.class);
        view2131559289 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.ivReport = Utils.findRequiredViewAsType(source, R.id.iv_report, "field 'ivReport'", ImageView.class);
        target.tvReport = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tvReport'", TextView.class);
        view = Utils.findRequiredView(source, R.id.radio_button2, "field 'radioButton2' and method 'onViewClicked'");
        target.radioButton2 = Utils.castView(view, R.id.radio_button2, "field 'radioButton2'", LinearLayout.class);
        view2131559292 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        target.ivMy = Utils.findRequiredViewAsType(source, R.id.iv_my, "field 'ivMy'", ImageView.class);
        target.tvMy = Utils.findRequiredViewAsType(source, R.id.tv_my, "field 'tvMy'", TextView.class);
        view = Utils.findRequiredView(source, R.id.radio_button3, "field 'radioButton3' and method 'onViewClicked'");
        target.radioButton3 = Utils.castView(view, R.id.radio_button3, "field 'radioButton3'", LinearLayout.class);
        view2131559295 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });


        target.tv_deleteSize = Utils.findRequiredViewAsType(source, R.id.tv_deleteSize, "field 'tv_deleteSize'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.fmContent = null;
        target.v3 = null;
        target.ivHome = null;
        target.tvHome = null;
        target.radioButton0 = null;
        target.ivMsg = null;
        target.tvMsg = null;
        target.radioButton1 = null;
        target.ivReport = null;
        target.tvReport = null;
        target.radioButton2 = null;
        target.ivMy = null;
        target.tvMy = null;
        target.radioButton3 = null;
        target.tv_deleteSize = null;

        // Clearing the listeners stops the views from holding a reference to the activity after
        // unbinding.
        view2131559286.setOnClickListener(null);
        view2131559286 = null;
        view2131559289.setOnClickListener(null);
        view2131559289 = null;
        view2131559292.setOnClickListener(null);
        view2131559292 = null;
        view2131559295.setOnClickListener(null);
        view2131559295 = null;

        this.target = null;
    }
}
