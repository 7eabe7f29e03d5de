/*
 * Connects TransOrderActivity's view fields to views found by id under a source view and forwards
 * clicks on eight of them to target.onViewClicked(View). The constructor does all the lookups and
 * listener setup in one pass and keeps the clickable views so that unbind() can detach their
 * listeners. unbind() nulls every bound field on the target, removes those listeners and drops the
 * target, and it can run only once: a second call throws IllegalStateException. Use is construct
 * once, then unbind once.
 */
package com.taltetro.cloud.pos.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.R;

public class TransOrderActivity_ViewBinding<T extends TransOrderActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind(); a null value here is what marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * This and the following View fields hold only the views that got click listeners, so unbind()
   * can remove those listeners after the target's own fields are cleared.
   */
  private View ivWbackView;

  private View ivDeleteView;

  private View ivHighSearchView;

  private View ivSarrowView;

  private View ivEarrowView;

  private View btClearView;

  private View btConfirmView;

  private View ivAddorderView;

  /**
   * Must run on the UI thread. Every lookup is required: if an id is missing under source,
   * ButterKnife throws with the quoted field text as its description, so the layout must contain
   * all of these ids.
   */
  @UiThread
  public TransOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are split so that the same untyped view can be kept in
    // ivWbackView for unbind() as well as cast for the target field.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    ivWbackView = view;
    // The debouncing listener filters rapid repeat clicks before doClick runs; every clickable
    // view here sends its clicks to the same onViewClicked, which must tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast; a view of the wrong class makes
    // ButterKnife throw instead of assigning it.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_highSearch, "field 'ivHighSearch' and method 'onViewClicked'");
    target.ivHighSearch = Utils.castView(view, R.id.iv_highSearch, "field 'ivHighSearch'", ImageView.class);
    ivHighSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStime = Utils.findRequiredViewAsType(source, R.id.tv_stime, "field 'tvStime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_sarrow, "field 'ivSarrow' and method 'onViewClicked'");
    target.ivSarrow = Utils.castView(view, R.id.iv_sarrow, "field 'ivSarrow'", ImageView.class);
    ivSarrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvEtime = Utils.findRequiredViewAsType(source, R.id.tv_etime, "field 'tvEtime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_earrow, "field 'ivEarrow' and method 'onViewClicked'");
    target.ivEarrow = Utils.castView(view, R.id.iv_earrow, "field 'ivEarrow'", ImageView.class);
    ivEarrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These radio buttons are only bound; no listener is attached to them here, so the activity
    // must handle their state itself.
    target.rbAll = Utils.findRequiredViewAsType(source, R.id.rb_all, "field 'rbAll'", RadioButton.class);
    target.rbAudited = Utils.findRequiredViewAsType(source, R.id.rb_audited, "field 'rbAudited'", RadioButton.class);
    target.rbUnaudit = Utils.findRequiredViewAsType(source, R.id.rb_unaudit, "field 'rbUnaudit'", RadioButton.class);
    target.rbAllorder = Utils.findRequiredViewAsType(source, R.id.rb_allorder, "field 'rbAllorder'", RadioButton.class);
    target.rbAlreadySend = Utils.findRequiredViewAsType(source, R.id.rb_alreadySend, "field 'rbAlreadySend'", RadioButton.class);
    target.rbHalfSend = Utils.findRequiredViewAsType(source, R.id.rb_halfSend, "field 'rbHalfSend'", RadioButton.class);
    target.rbUnSend = Utils.findRequiredViewAsType(source, R.id.rb_UnSend, "field 'rbUnSend'", RadioButton.class);
    target.lySendtype = Utils.findRequiredViewAsType(source, R.id.ly_send_type, "field 'lySendtype'", LinearLayout.class);
    target.tvTrinbranch = Utils.findRequiredViewAsType(source, R.id.tv_trinbranch, "field 'tvTrinbranch'", TextView.class);
    // llinbranch and llOutbranch are bound as plain View without a cast, so any view type with
    // these ids is accepted.
    target.llinbranch = Utils.findRequiredView(source, R.id.llinbranch, "field 'llinbranch'");
    target.tvTrOutbranch = Utils.findRequiredViewAsType(source, R.id.tv_trOutbranch, "field 'tvTrOutbranch'", TextView.class);
    target.llOutbranch = Utils.findRequiredView(source, R.id.llOutbranch, "field 'llOutbranch'");
    view = Utils.findRequiredView(source, R.id.bt_clear, "field 'btClear' and method 'onViewClicked'");
    target.btClear = Utils.castView(view, R.id.bt_clear, "field 'btClear'", TextView.class);
    btClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", TextView.class);
    btConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyAdFilter = Utils.findRequiredViewAsType(source, R.id.ly_ad_filter, "field 'lyAdFilter'", ScrollView.class);
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.layoutcontent = Utils.findRequiredViewAsType(source, R.id.layoutcontent, "field 'layoutcontent'", RelativeLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.relativeLayout1 = Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    // The order list must be a PullableListView in the layout, and dishRefreshview a
    // MyPullToRefreshLayout, or the typed lookup throws.
    target.lvOrder = Utils.findRequiredViewAsType(source, R.id.lv_order, "field 'lvOrder'", PullableListView.class);
    target.pullupIcon = Utils.findRequiredViewAsType(source, R.id.pullup_icon, "field 'pullupIcon'", ImageView.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loading_icon, "field 'loadingIcon'", ImageView.class);
    target.loadstateTv = Utils.findRequiredViewAsType(source, R.id.loadstate_tv, "field 'loadstateTv'", TextView.class);
    target.loadstateIv = Utils.findRequiredViewAsType(source, R.id.loadstate_iv, "field 'loadstateIv'", ImageView.class);
    target.loadmoreView = Utils.findRequiredViewAsType(source, R.id.loadmore_view, "field 'loadmoreView'", RelativeLayout.class);
    target.dishRefreshview = Utils.findRequiredViewAsType(source, R.id.dish_refreshview, "field 'dishRefreshview'", MyPullToRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_addorder, "field 'ivAddorder' and method 'onViewClicked'");
    target.ivAddorder = Utils.castView(view, R.id.iv_addorder, "field 'ivAddorder'", ImageView.class);
    ivAddorderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyFrameLy = Utils.findRequiredViewAsType(source, R.id.ly_frameLy, "field 'lyFrameLy'", FrameLayout.class);
    target.llauth = Utils.findRequiredViewAsType(source, R.id.llauth, "field 'llauth'", LinearLayout.class);
    // v_in and v_out are the last two bound fields and, like llinbranch, are taken as plain View.
    target.v_in = Utils.findRequiredView(source, R.id.v_in, "field 'v_in'");
    target.v_out = Utils.findRequiredView(source, R.id.v_out, "field 'v_out'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding: after the first call target is null, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here so the activity no longer holds the views
    // once they are unbound.
    target.ivWback = null;
    target.etSearch = null;
    target.ivDelete = null;
    target.ivHighSearch = null;
    target.tvStime = null;
    target.ivSarrow = null;
    target.tvEtime = null;
    target.ivEarrow = null;
    target.rbAll = null;
    target.rbAudited = null;
    target.rbUnaudit = null;
    target.rbAllorder = null;
    target.rbAlreadySend = null;
    target.rbHalfSend = null;
    target.rbUnSend = null;
    target.lySendtype = null;
    target.tvTrinbranch = null;
    target.llinbranch = null;
    target.tvTrOutbranch = null;
    target.llOutbranch = null;
    target.btClear = null;
    target.btConfirm = null;
    target.lyAdFilter = null;
    target.pullIcon = null;
    target.refreshingIcon = null;
    target.stateTv = null;
    target.stateIv = null;
    target.layoutcontent = null;
    target.imageView1 = null;
    target.relativeLayout1 = null;
    target.headView = null;
    target.lvOrder = null;
    target.pullupIcon = null;
    target.loadingIcon = null;
    target.loadstateTv = null;
    target.loadstateIv = null;
    target.loadmoreView = null;
    target.dishRefreshview = null;
    target.ivAddorder = null;
    target.lyFrameLy = null;
    target.llauth = null;
    target.v_in = null;
    target.v_out = null;

    // Each listener captures the target, so it is removed before the stored view reference is
    // dropped.
    ivWbackView.setOnClickListener(null);
    ivWbackView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivHighSearchView.setOnClickListener(null);
    ivHighSearchView = null;
    ivSarrowView.setOnClickListener(null);
    ivSarrowView = null;
    ivEarrowView.setOnClickListener(null);
    ivEarrowView = null;
    btClearView.setOnClickListener(null);
    btClearView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
    ivAddorderView.setOnClickListener(null);
    ivAddorderView = null;

    // Cleared last; this is what makes a second unbind() fail at the check above.
    this.target = null;
  }
}
