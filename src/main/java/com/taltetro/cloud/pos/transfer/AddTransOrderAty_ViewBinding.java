/*
 * Finds the activity's views in the source layout, assigns them to its fields, and sends clicks on
 * four of them to onViewClicked. unbind undoes both steps. The view fields keep the clicked views
 * so that their listeners can be detached later.
 */
package com.taltetro.cloud.pos.transfer;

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

public class AddTransOrderAty_ViewBinding<T extends AddTransOrderAty> implements Unbinder {
  protected T target;

  /**
   * Each of these four fields holds a view that was given a click listener, kept only so unbind
   * can remove that listener.
   */
  private View view2131558662;

  private View view2131559078;

  private View view2131559107;

  private View view2131559110;

  @UiThread
  public AddTransOrderAty_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from source; the quoted text names the field
    // and method in that failure.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // Each listener here passes the clicked view to onViewClicked, which tells the views apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_reqOrder, "field 'lyReqOrder' and method 'onViewClicked'");
    target.lyReqOrder = Utils.castView(view, R.id.ly_reqOrder, "field 'lyReqOrder'", LinearLayout.class);
    view2131559107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tv_reqOrder = Utils.findRequiredViewAsType(source, R.id.tv_reqOrder, "field 'tv_reqOrder'", TextView.class);
    target.tvTrinbranch = Utils.findRequiredViewAsType(source, R.id.tv_trinbranch, "field 'tvTrinbranch'", TextView.class);
    // The activity replaces this listener with its own once the branch list has loaded.
    view = Utils.findRequiredView(source, R.id.llinbranch, "field 'llInbranch' and method 'onViewClicked'");
    target.llInbranch = Utils.castView(view, R.id.llinbranch, "field 'llInbranch'", LinearLayout.class);
    view2131559078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSendbranch = Utils.findRequiredViewAsType(source, R.id.tv_Sendbranch, "field 'tvSendbranch'", TextView.class);
    target.llOutbranch = Utils.findRequiredViewAsType(source, R.id.llOutbranch, "field 'llOutbranch'", LinearLayout.class);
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
    // A second call throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivWback = null;
    target.lyReqOrder = null;
    target.tv_reqOrder = null;
    target.tvTrinbranch = null;
    target.llInbranch = null;
    target.tvSendbranch = null;
    target.llOutbranch = null;
    target.tvNext = null;

    // Detaching the listeners stops these views from calling back into the activity after
    // unbinding.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559107.setOnClickListener(null);
    view2131559107 = null;
    view2131559078.setOnClickListener(null);
    view2131559078 = null;
    view2131559110.setOnClickListener(null);
    view2131559110 = null;

    this.target = null;
  }
}
