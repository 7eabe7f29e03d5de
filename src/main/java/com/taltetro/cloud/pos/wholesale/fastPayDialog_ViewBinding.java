/*
 * Connects fastPayDialog's layout views to its fields using ButterKnife: the constructor finds
 * each required view by id, casts it to the field's type, and gives the three buttons debounced
 * click listeners that all call onViewClicked. unbind reverses every step, clearing the fields and
 * listeners, and may run only once per binding.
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

public class fastPayDialog_ViewBinding<T extends fastPayDialog> implements Unbinder {
  protected T target;

  /**
   * These three views are kept so unbind can remove the click listeners set on them.
   */
  private View view2131559409;

  private View view2131559401;

  private View view2131558957;

  @UiThread
  public fastPayDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type raises an exception whose message names the field or
    // method bound to it, so layout and field must stay in step.
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onViewClicked'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    view2131559409 = view;
    // The debouncing listener swallows a repeat click until the first one has been handled, so a
    // fast double tap does not reach onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.saleCode = Utils.findRequiredViewAsType(source, R.id.sale_code, "field 'saleCode'", TextView.class);
    target.saleName = Utils.findRequiredViewAsType(source, R.id.sale_name, "field 'saleName'", TextView.class);
    target.saleMoney = Utils.findRequiredViewAsType(source, R.id.sale_money, "field 'saleMoney'", TextView.class);
    target.discountMoney = Utils.findRequiredViewAsType(source, R.id.discount_money, "field 'discountMoney'", EditText.class);
    target.receiveMoney = Utils.findRequiredViewAsType(source, R.id.receive_money, "field 'receiveMoney'", EditText.class);
    target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layoutCategory, "field 'layoutCategory'", LinearLayout.class);
    target.llSure = Utils.findRequiredViewAsType(source, R.id.ll_sure, "field 'llSure'", LinearLayout.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    view2131559401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onViewClicked'");
    view2131558957 = view;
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
    // A second unbind throws, because target is already null; fastPayDialog calls it once from
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;
    target.saleCode = null;
    target.saleName = null;
    target.saleMoney = null;
    target.discountMoney = null;
    target.receiveMoney = null;
    target.layoutCategory = null;
    target.llSure = null;
    target.ivSuccess = null;

    // Listeners are removed before the references are dropped so the views no longer call back
    // into the dialog.
    view2131559409.setOnClickListener(null);
    view2131559409 = null;
    view2131559401.setOnClickListener(null);
    view2131559401 = null;
    view2131558957.setOnClickListener(null);
    view2131558957 = null;

    // Clearing target last marks this binding as released.
    this.target = null;
  }
}
