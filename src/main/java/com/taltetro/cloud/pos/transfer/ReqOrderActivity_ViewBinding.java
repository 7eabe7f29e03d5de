/*
 * ButterKnife binding for ReqOrderActivity. The constructor looks up each view in the source
 * layout, assigns it to the matching field of the activity, and gives eight of them a click
 * listener that forwards to target.onViewClicked. The clickable views are also kept in private
 * fields so unbind can remove their listeners. unbind reverses this work: it nulls every bound
 * field on the activity, detaches and drops the listener views, and forgets the target, so a
 * second call fails.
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

/**
 * The type parameter lets this binding serve ReqOrderActivity or a subclass, and the listeners
 * call through the typed target.
 */
public class ReqOrderActivity_ViewBinding<T extends ReqOrderActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null value here to detect a repeated
   * call.
   */
  protected T target;

  /**
   * Each of these fields holds one view that got a click listener. They are kept only so unbind
   * can detach it, and nothing else reads them.
   */
  private View view2131558662;

  private View view2131559248;

  private View view2131559279;

  private View view2131559034;

  private View view2131559036;

  private View view2131559050;

  private View view2131559051;

  private View view2131559309;

  /**
   * Must run on the UI thread with the inflated layout as source. A missing id makes the lookup
   * throw with the quoted field description, and fields assigned before that point stay set.
   */
  @UiThread
  public ReqOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Clickable views are found as a plain View first and cast separately, because the uncast
    // reference is needed to keep the view and later clear its listener.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick. Every
    // clickable view forwards to the same onViewClicked, which receives the clicked view as its
    // argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a listener use findRequiredViewAsType, which finds and casts in one step.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    view2131559248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_highSearch, "field 'ivHighSearch' and method 'onViewClicked'");
    target.ivHighSearch = Utils.castView(view, R.id.iv_highSearch, "field 'ivHighSearch'", ImageView.class);
    view2131559279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStime = Utils.findRequiredViewAsType(source, R.id.tv_stime, "field 'tvStime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_sarrow, "field 'ivSarrow' and method 'onViewClicked'");
    target.ivSarrow = Utils.castView(view, R.id.iv_sarrow, "field 'ivSarrow'", ImageView.class);
    view2131559034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvEtime = Utils.findRequiredViewAsType(source, R.id.tv_etime, "field 'tvEtime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_earrow, "field 'ivEarrow' and method 'onViewClicked'");
    target.ivEarrow = Utils.castView(view, R.id.iv_earrow, "field 'ivEarrow'", ImageView.class);
    view2131559036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Radio buttons for the filter choices; this binding only assigns them and attaches no
    // listener.
    target.rbAll = Utils.findRequiredViewAsType(source, R.id.rb_all, "field 'rbAll'", RadioButton.class);
    target.rbAudited = Utils.findRequiredViewAsType(source, R.id.rb_audited, "field 'rbAudited'", RadioButton.class);
    target.rbUnaudit = Utils.findRequiredViewAsType(source, R.id.rb_unaudit, "field 'rbUnaudit'", RadioButton.class);
    target.rbAllorder = Utils.findRequiredViewAsType(source, R.id.rb_allorder, "field 'rbAllorder'", RadioButton.class);
    target.rbAlreadySend = Utils.findRequiredViewAsType(source, R.id.rb_alreadySend, "field 'rbAlreadySend'", RadioButton.class);
    target.rbHalfSend = Utils.findRequiredViewAsType(source, R.id.rb_halfSend, "field 'rbHalfSend'", RadioButton.class);
    target.rbUnSend = Utils.findRequiredViewAsType(source, R.id.rb_UnSend, "field 'rbUnSend'", RadioButton.class);
    target.lySendtype = Utils.findRequiredViewAsType(source, R.id.ly_send_type, "field 'lySendtype'", LinearLayout.class);
    target.tvTrinbranch = Utils.findRequiredViewAsType(source, R.id.tv_trinbranch, "field 'tvTrinbranch'", TextView.class);
    // Bound with findRequiredView and no cast, so the field receives the view as a plain View.
    target.llinbranch = Utils.findRequiredView(source, R.id.llinbranch, "field 'llinbranch'");
    target.tvTrOutbranch = Utils.findRequiredViewAsType(source, R.id.tv_trOutbranch, "field 'tvTrOutbranch'", TextView.class);
    target.llOutbranch = Utils.findRequiredView(source, R.id.llOutbranch, "field 'llOutbranch'");
    // Two more clickable TextViews get the same forwarding listener as the image views above, and
    // they are also stored for unbind.
    view = Utils.findRequiredView(source, R.id.bt_clear, "field 'btClear' and method 'onViewClicked'");
    target.btClear = Utils.castView(view, R.id.bt_clear, "field 'btClear'", TextView.class);
    view2131559050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", TextView.class);
    view2131559051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyAdFilter = Utils.findRequiredViewAsType(source, R.id.ly_ad_filter, "field 'lyAdFilter'", ScrollView.class);
    // The refresh header and load-more footer views come from the same source as the rest and get
    // no listener here.
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.layoutcontent = Utils.findRequiredViewAsType(source, R.id.layoutcontent, "field 'layoutcontent'", RelativeLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.relativeLayout1 = Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    // A view at this id whose class does not match the requested class makes the lookup throw
    // instead of assigning the field.
    target.lvOrder = Utils.findRequiredViewAsType(source, R.id.lv_order, "field 'lvOrder'", PullableListView.class);
    target.pullupIcon = Utils.findRequiredViewAsType(source, R.id.pullup_icon, "field 'pullupIcon'", ImageView.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loading_icon, "field 'loadingIcon'", ImageView.class);
    target.loadstateTv = Utils.findRequiredViewAsType(source, R.id.loadstate_tv, "field 'loadstateTv'", TextView.class);
    target.loadstateIv = Utils.findRequiredViewAsType(source, R.id.loadstate_iv, "field 'loadstateIv'", ImageView.class);
    target.loadmoreView = Utils.findRequiredViewAsType(source, R.id.loadmore_view, "field 'loadmoreView'", RelativeLayout.class);
    target.dishRefreshview = Utils.findRequiredViewAsType(source, R.id.dish_refreshview, "field 'dishRefreshview'", MyPullToRefreshLayout.class);
    // The last clickable view; its listener is stored like the others so unbind clears it too.
    view = Utils.findRequiredView(source, R.id.iv_addorder, "field 'ivAddorder' and method 'onViewClicked'");
    target.ivAddorder = Utils.castView(view, R.id.iv_addorder, "field 'ivAddorder'", ImageView.class);
    view2131559309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyFrameLy = Utils.findRequiredViewAsType(source, R.id.ly_frameLy, "field 'lyFrameLy'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of touching the old views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references into the view tree, so after unbind the
    // activity no longer reaches these views through them.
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

    // Listeners are removed before the references are dropped, so a later click on a view that is
    // still attached no longer reaches the activity.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559248.setOnClickListener(null);
    view2131559248 = null;
    view2131559279.setOnClickListener(null);
    view2131559279 = null;
    view2131559034.setOnClickListener(null);
    view2131559034 = null;
    view2131559036.setOnClickListener(null);
    view2131559036 = null;
    view2131559050.setOnClickListener(null);
    view2131559050 = null;
    view2131559051.setOnClickListener(null);
    view2131559051 = null;
    view2131559309.setOnClickListener(null);
    view2131559309 = null;

    // Cleared last; this null is what the check at the start of unbind detects on a repeated call.
    this.target = null;
  }
}
