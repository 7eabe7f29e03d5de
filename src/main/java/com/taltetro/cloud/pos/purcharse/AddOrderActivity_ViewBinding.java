/*
 * Connects AddOrderActivity's @BindView fields and its onViewClicked method to views found in a
 * source view, using ButterKnife's helper methods. The constructor looks up each id, checks its
 * type and stores it in the matching field of target. For the five views named in @OnClick it also
 * sets a DebouncingOnClickListener that forwards the click to onViewClicked and keeps the view so
 * unbind can detach it. unbind clears every field and listener and may be called only once.
 */
package com.taltetro.cloud.pos.purcharse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.tdhelper.R;

public class AddOrderActivity_ViewBinding<T extends AddOrderActivity> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * The five views that got click listeners, kept only so unbind can remove those listeners.
     */
    private View view2131558662;
    private View view2131559225;
    private View view2131559158;
    private View view2131559230;
    private View view2131559110;

    @UiThread
    public AddOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is not under source; the description text names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
        target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
        view2131558662 = view;
        // The debouncing listener ignores clicks arriving in quick succession, so one tap on these
        // views reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views without a click method need no kept reference, so lookup and type check are done
        // in one call.
        target.tvBranch = Utils.findRequiredViewAsType(source, R.id.tv_branch, "field 'tvBranch'", TextView.class);
        target.tvPurOrder = Utils.findRequiredViewAsType(source, R.id.tv_purOrder, "field 'tvPurOrder'", TextView.class);
        target.tvSpurOrder = Utils.findRequiredViewAsType(source, R.id.tv_SpurOrder, "field 'tvSpurOrder'", TextView.class);
        target.ivPurOrderArrow = Utils.findRequiredViewAsType(source, R.id.iv_purOrder_arrow, "field 'ivPurOrderArrow'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ly_pur_view, "field 'lyPurView' and method 'onViewClicked'");
        target.lyPurView = Utils.castView(view, R.id.ly_pur_view, "field 'lyPurView'", LinearLayout.class);
        view2131559225 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvVendor = Utils.findRequiredViewAsType(source, R.id.tv_vendor, "field 'tvVendor'", TextView.class);
        target.tvSvendor = Utils.findRequiredViewAsType(source, R.id.tv_Svendor, "field 'tvSvendor'", TextView.class);
        target.ivVendorArrow = Utils.findRequiredViewAsType(source, R.id.iv_vendor_arrow, "field 'ivVendorArrow'", ImageView.class);
        target.tvShandler = Utils.findRequiredViewAsType(source, R.id.tv_Shandler, "field 'tvShandler'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ly_vendor_view, "field 'lyVendorView' and method 'onViewClicked'");
        target.lyVendorView = Utils.castView(view, R.id.ly_vendor_view, "field 'lyVendorView'", LinearLayout.class);
        view2131559158 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ly_handler_view, "field 'lyHandlerView' and method 'onViewClicked'");
        target.lyHandlerView = Utils.castView(view, R.id.ly_handler_view, "field 'lyHandlerView'", LinearLayout.class);
        view2131559230 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
        target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
        view2131559110 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * CallSuper means a subclass that overrides unbind must still call this one.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls every bound field so the activity no longer holds the views.
        target.ivWback = null;
        target.tvBranch = null;
        target.tvPurOrder = null;
        target.tvSpurOrder = null;
        target.ivPurOrderArrow = null;
        target.lyPurView = null;
        target.tvVendor = null;
        target.tvSvendor = null;
        target.ivVendorArrow = null;
        target.tvShandler = null;
        target.tvTitle = null;
        target.lyVendorView = null;
        target.lyHandlerView = null;
        target.tvNext = null;

        // Removing the listeners drops their references to target; each stored view is then
        // released.
        view2131558662.setOnClickListener(null);
        view2131558662 = null;
        view2131559225.setOnClickListener(null);
        view2131559225 = null;
        view2131559158.setOnClickListener(null);
        view2131559158 = null;
        view2131559230.setOnClickListener(null);
        view2131559230 = null;
        view2131559110.setOnClickListener(null);
        view2131559110 = null;

        // Marks this binding as cleared so a later unbind throws.
        this.target = null;
    }
}
