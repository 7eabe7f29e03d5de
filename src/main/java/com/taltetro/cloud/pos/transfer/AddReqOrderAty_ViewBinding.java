/*
 * Connects AddReqOrderAty's view fields to views found by id under a source view, and gives five
 * of them click listeners that forward to onViewClicked. The constructor does all of the binding;
 * unbind undoes it by clearing the fields and listeners, and it may run only once.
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

public class AddReqOrderAty_ViewBinding<T extends AddReqOrderAty> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so unbind can detach their listeners after the target's fields
   * are cleared.
   */
  private View viewIvWback;

  private View viewLyReqview;

  private View viewLySendview;

  private View viewLyValidatimeview;

  private View viewTvNext;

  @UiThread
  public AddReqOrderAty_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names the field and method for the error raised when the id is absent under
    // source.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    viewIvWback = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one is handled, so
    // a quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are only looked up and cast to their field type.
    target.tvReqBranch = Utils.findRequiredViewAsType(source, R.id.tv_ReqBranch, "field 'tvReqBranch'", TextView.class);
    target.ivReqBranchArrow = Utils.findRequiredViewAsType(source, R.id.iv_ReqBranch_arrow, "field 'ivReqBranchArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_Reqview, "field 'lyReqview' and method 'onViewClicked'");
    target.lyReqview = Utils.castView(view, R.id.ly_Reqview, "field 'lyReqview'", LinearLayout.class);
    viewLyReqview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSendbranch = Utils.findRequiredViewAsType(source, R.id.tv_Sendbranch, "field 'tvSendbranch'", TextView.class);
    target.ivSendbranchArrow = Utils.findRequiredViewAsType(source, R.id.iv_Sendbranch_arrow, "field 'ivSendbranchArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_Sendview, "field 'lySendview' and method 'onViewClicked'");
    target.lySendview = Utils.castView(view, R.id.ly_Sendview, "field 'lySendview'", LinearLayout.class);
    viewLySendview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvValidatime = Utils.findRequiredViewAsType(source, R.id.tv_validatime, "field 'tvValidatime'", TextView.class);
    target.ivValidatimeArrow = Utils.findRequiredViewAsType(source, R.id.iv_validatime_arrow, "field 'ivValidatimeArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_validatimeview, "field 'lyValidatimeview' and method 'onViewClicked'");
    target.lyValidatimeview = Utils.castView(view, R.id.ly_validatimeview, "field 'lyValidatimeview'", LinearLayout.class);
    viewLyValidatimeview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    viewTvNext = view;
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
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the activity's references to the views.
    target.ivWback = null;
    target.tvReqBranch = null;
    target.ivReqBranchArrow = null;
    target.lyReqview = null;
    target.tvSendbranch = null;
    target.ivSendbranchArrow = null;
    target.lySendview = null;
    target.tvValidatime = null;
    target.ivValidatimeArrow = null;
    target.lyValidatimeview = null;
    target.tvNext = null;

    // Each listener is removed so the views no longer refer back to the target through the
    // anonymous listener.
    viewIvWback.setOnClickListener(null);
    viewIvWback = null;
    viewLyReqview.setOnClickListener(null);
    viewLyReqview = null;
    viewLySendview.setOnClickListener(null);
    viewLySendview = null;
    viewLyValidatimeview.setOnClickListener(null);
    viewLyValidatimeview = null;
    viewTvNext.setOnClickListener(null);
    viewTvNext = null;

    // A null target marks the bindings as cleared for the check at the top of unbind.
    this.target = null;
  }
}
