/*
 * Connects a WporderDetailActivity to its layout. The constructor looks up each required view
 * under source, stores it in the matching field of target, and routes taps on the back, print and
 * confirm views to target.onViewClicked. unbind reverses this by nulling target's fields and
 * removing the three click listeners, and it may run only once per binding.
 */
package com.taltetro.cloud.pos.wholesale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.tdhelper.R;

public class WporderDetailActivity_ViewBinding<T extends WporderDetailActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here as well as in target, so unbind can still detach their
   * listeners after target's fields are nulled.
   */
  private View viewIvWback;

  private View viewIvPrint;

  private View viewTvSure;

  @UiThread
  public WporderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id,
    // so a layout change shows up at bind time instead of as a later null field.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    viewIvWback = view;
    // A debouncing listener ignores further taps until the main thread has run the re-enable task
    // posted by the first tap, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_print, "field 'ivPrint' and method 'onViewClicked'");
    target.ivPrint = Utils.castView(view, R.id.iv_print, "field 'ivPrint'", ImageView.class);
    viewIvPrint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.saleName = Utils.findRequiredViewAsType(source, R.id.sale_name, "field 'saleName'", TextView.class);
    target.saleMoney = Utils.findRequiredViewAsType(source, R.id.sale_money, "field 'saleMoney'", TextView.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.discountMoney = Utils.findRequiredViewAsType(source, R.id.discount_money, "field 'discountMoney'", EditText.class);
    target.receiveMoney = Utils.findRequiredViewAsType(source, R.id.receive_money, "field 'receiveMoney'", EditText.class);
    target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layoutCategory, "field 'layoutCategory'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onViewClicked'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    viewTvSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.contentLl = Utils.findRequiredViewAsType(source, R.id.content_ll, "field 'contentLl'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after the bindings were cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivWback = null;
    target.tvTitle = null;
    target.ivPrint = null;
    target.saleName = null;
    target.saleMoney = null;
    target.ivSuccess = null;
    target.discountMoney = null;
    target.receiveMoney = null;
    target.layoutCategory = null;
    target.tvSure = null;
    target.contentLl = null;

    // Listeners are removed before the references are dropped, so these views no longer hold
    // callbacks into target.
    viewIvWback.setOnClickListener(null);
    viewIvWback = null;
    viewIvPrint.setOnClickListener(null);
    viewIvPrint = null;
    viewTvSure.setOnClickListener(null);
    viewTvSure = null;

    this.target = null;
  }
}
