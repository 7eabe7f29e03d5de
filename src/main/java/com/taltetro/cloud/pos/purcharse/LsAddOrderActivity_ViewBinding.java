/*
 * Connects LsAddOrderActivity's fields and click handling to its layout. The constructor finds
 * each view by id under the source view, casts it to the field's type and stores it on the target.
 * The five clickable views also get a debouncing listener that forwards to onViewClicked. unbind
 * reverses this: it nulls every target field, detaches those listeners and drops the target, so it
 * can run only once.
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

public class LsAddOrderActivity_ViewBinding<T extends LsAddOrderActivity> implements Unbinder {
  protected T target;

  /**
   * These five hold the clickable views so that unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View ivWbackView;

  private View lyPurViewView;

  private View lyVendorViewView;

  private View lyHandlerViewView;

  private View tvNextView;

  /**
   * The view ids must exist in source: findRequiredView and findRequiredViewAsType fail with the
   * quoted field description when a view is missing, and castView fails when the type does not
   * match.
   */
  @UiThread
  public LsAddOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    ivWbackView = view;
    // DebouncingOnClickListener calls doClick and passes the clicked view on, so onViewClicked can
    // tell the five views apart by getId.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one call, and no reference to them
    // is kept here.
    target.tvBranch = Utils.findRequiredViewAsType(source, R.id.tv_branch, "field 'tvBranch'", TextView.class);
    target.tvPurOrder = Utils.findRequiredViewAsType(source, R.id.tv_purOrder, "field 'tvPurOrder'", TextView.class);
    target.tvSpurOrder = Utils.findRequiredViewAsType(source, R.id.tv_SpurOrder, "field 'tvSpurOrder'", TextView.class);
    target.ivPurOrderArrow = Utils.findRequiredViewAsType(source, R.id.iv_purOrder_arrow, "field 'ivPurOrderArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_pur_view, "field 'lyPurView' and method 'onViewClicked'");
    target.lyPurView = Utils.castView(view, R.id.ly_pur_view, "field 'lyPurView'", LinearLayout.class);
    lyPurViewView = view;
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
    lyVendorViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_handler_view, "field 'lyHandlerView' and method 'onViewClicked'");
    target.lyHandlerView = Utils.castView(view, R.id.ly_handler_view, "field 'lyHandlerView'", LinearLayout.class);
    lyHandlerViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // The listeners capture the final target, so detaching them keeps the views from holding the
    // activity after unbinding.
    ivWbackView.setOnClickListener(null);
    ivWbackView = null;
    lyPurViewView.setOnClickListener(null);
    lyPurViewView = null;
    lyVendorViewView.setOnClickListener(null);
    lyVendorViewView = null;
    lyHandlerViewView.setOnClickListener(null);
    lyHandlerViewView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;

    this.target = null;
  }
}
