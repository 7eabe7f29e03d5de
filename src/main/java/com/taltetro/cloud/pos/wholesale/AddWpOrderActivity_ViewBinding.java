/*
 * Connects AddWpOrderActivity's annotated fields to the views inside a given root view and sends
 * clicks on the back icon, the customer row and the next button to its onViewClicked. The
 * constructor looks each view up by id, casts it to the field's type and keeps the three clickable
 * views in fields of its own. unbind later clears the activity's fields and those listeners. It
 * may be called only once, because the cleared target marks it as done.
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

import com.taltetro.cloud.pos.storemanager.FlowLayout;
import com.taltetro.tdhelper.R;

public class AddWpOrderActivity_ViewBinding<T extends AddWpOrderActivity> implements Unbinder {
  /**
   * Kept so unbind can null the activity's fields; unbind sets it to null at the end, and that is
   * how a second call is detected.
   */
  protected T target;

  /**
   * This and the next two view fields keep the clickable views so unbind can remove their
   * listeners after the activity's fields have been cleared.
   */
  private View view2131558662;

  private View view2131559158;

  private View view2131559110;

  @UiThread
  public AddWpOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when source has no view with that id or the view has another
    // type; the quoted string names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Clickable views are fetched untyped first, so the same View can be cast into the field and
    // also given a listener.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been let
    // through, so rapid taps do not call onViewClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBranch = Utils.findRequiredViewAsType(source, R.id.tv_branch, "field 'tvBranch'", TextView.class);
    target.tvPurOrder = Utils.findRequiredViewAsType(source, R.id.tv_purOrder, "field 'tvPurOrder'", TextView.class);
    target.tvSpurOrder = Utils.findRequiredViewAsType(source, R.id.tv_SpurOrder, "field 'tvSpurOrder'", TextView.class);
    target.ivPurOrderArrow = Utils.findRequiredViewAsType(source, R.id.iv_purOrder_arrow, "field 'ivPurOrderArrow'", ImageView.class);
    target.lyPurView = Utils.findRequiredViewAsType(source, R.id.ly_pur_view, "field 'lyPurView'", LinearLayout.class);
    target.tvVendor = Utils.findRequiredViewAsType(source, R.id.tv_vendor, "field 'tvVendor'", TextView.class);
    target.tvSvendor = Utils.findRequiredViewAsType(source, R.id.tv_Svendor, "field 'tvSvendor'", TextView.class);
    target.ivVendorArrow = Utils.findRequiredViewAsType(source, R.id.iv_vendor_arrow, "field 'ivVendorArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_vendor_view, "field 'lyVendorView' and method 'onViewClicked'");
    target.lyVendorView = Utils.castView(view, R.id.ly_vendor_view, "field 'lyVendorView'", LinearLayout.class);
    view2131559158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMemo = Utils.findRequiredViewAsType(source, R.id.et_memo, "field 'etMemo'", EditText.class);
    target.lyHandlers = Utils.findRequiredViewAsType(source, R.id.ly_handlers, "field 'lyHandlers'", FlowLayout.class);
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
    // A second unbind throws here, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivWback = null;
    target.tvBranch = null;
    target.tvPurOrder = null;
    target.tvSpurOrder = null;
    target.ivPurOrderArrow = null;
    target.lyPurView = null;
    target.tvVendor = null;
    target.tvSvendor = null;
    target.ivVendorArrow = null;
    target.lyVendorView = null;
    target.etMemo = null;
    target.lyHandlers = null;
    target.tvNext = null;

    // Listeners are detached so the views no longer reach the activity through these click
    // callbacks.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559158.setOnClickListener(null);
    view2131559158 = null;
    view2131559110.setOnClickListener(null);
    view2131559110 = null;

    this.target = null;
  }
}
