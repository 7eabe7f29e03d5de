/*
 * Binds the views of the AddWsOrderActivity layout to fields on the target activity, and routes
 * clicks on five of them to the target's single onViewClicked(View) method. The constructor looks
 * up each id in the source view tree and casts it to the widget type the field expects. For every
 * clickable view it also keeps a private reference so that unbind can later detach the listener.
 * unbind nulls every bound field, clears those five listeners and then drops the target, so it can
 * succeed only once; a second call throws IllegalStateException.
 */
package com.taltetro.cloud.pos.wholesale;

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

public class AddWsOrderActivity_ViewBinding<T extends AddWsOrderActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; a null value is what marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * Holds the view found for R.id.iv_wback. This field and the four below exist only so that
   * unbind can reach each clickable view and remove its listener.
   */
  private View view2131558662;

  private View view2131559225;

  private View view2131559230;

  private View view2131559158;

  private View view2131559110;

  @UiThread
  public AddWsOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Utils uses the description string only to name the field and method in the exception it
    // raises when the layout lacks this id or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // The debouncing listener ignores further clicks on any such listener until a re-enable posted
    // to the view has run, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five clickable views share this handler, so the activity must tell them apart by the
        // id of p0.
        target.onViewClicked(p0);
      }
    });
    // A view with no click handling is looked up and cast in one step and is not remembered here,
    // because unbind only needs to null it on the target.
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

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since this.target is set to null on the last line below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each of the fourteen bound fields so that the activity no longer holds views from a
    // torn-down layout.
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

    // Clearing the listener matters because each anonymous listener captures target, which would
    // otherwise stay reachable through the view.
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

    this.target = null;
  }
}
