/*
 * Binds the views of the WholePayOrderActivity layout to fields on the target: a search field,
 * filter controls, a pull-to-refresh list and an add button. Clicks on eleven of these views go to
 * the target's single onViewClicked(View) method. The constructor looks up each id in the source
 * view tree and casts it to the field's widget type. For clickable views it also keeps a private
 * reference so that unbind can later detach the listener. unbind nulls all forty-four bound
 * fields, clears the eleven listeners and drops the target, so it can succeed only once.
 */
package com.taltetro.cloud.pos.wholesale;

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

import com.taltetro.cloud.pos.storemanager.FlowLayout;
import com.taltetro.pullrefresh.MyPullToRefreshLayout;
import com.taltetro.pullrefresh.PullableListView;
import com.taltetro.tdhelper.R;

/**
 * The type parameter T lets the same binding serve WholePayOrderActivity or a subclass, assigning
 * fields through the subclass type.
 */
public class WholePayOrderActivity_ViewBinding<T extends WholePayOrderActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the view found for R.id.iv_wback. Each of the eleven fields here keeps one clickable
   * view only so that unbind can remove its listener.
   */
  private View view2131558662;

  private View view2131559263;

  private View view2131559248;

  private View view2131559279;

  private View view2131559034;

  private View view2131559036;

  private View view2131559073;

  private View view2131559076;

  /**
   * These two fields are declared in a different order from the binding: this one receives the
   * bt_confirm view and the next one receives the bt_clear view.
   */
  private View view2131559051;

  private View view2131559050;

  private View view2131559309;

  /**
   * Must run on the UI thread, as the annotation states, because it attaches listeners to live
   * views. Any absent id or mismatched type aborts construction with an exception from Utils.
   */
  @UiThread
  public WholePayOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The string names the field and the method for the error message Utils builds if this lookup
    // fails.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the view has run,
    // so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The search input gets no click handler here; only the search, delete and advanced-search
    // icons that follow are clickable.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'onViewClicked'");
    target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    view2131559263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Each clickable view repeats the same three steps: find it and cast it into the target field,
    // remember it for unbind, and attach a listener that forwards to onViewClicked.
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
    // In both the start-time and end-time rows, only the arrow icon receives clicks; the text
    // views tvStime and tvEtime are bound without listeners.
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
    // These six radio buttons are bound without listeners, so any reaction to their checked state
    // has to be set up by the activity itself.
    target.rbAll = Utils.findRequiredViewAsType(source, R.id.rb_all, "field 'rbAll'", RadioButton.class);
    target.rbAudited = Utils.findRequiredViewAsType(source, R.id.rb_audited, "field 'rbAudited'", RadioButton.class);
    target.rbUnaudit = Utils.findRequiredViewAsType(source, R.id.rb_unaudit, "field 'rbUnaudit'", RadioButton.class);
    target.rbAllorder = Utils.findRequiredViewAsType(source, R.id.rb_allorder, "field 'rbAllorder'", RadioButton.class);
    target.rbReceiveOrder = Utils.findRequiredViewAsType(source, R.id.rb_receive_order, "field 'rbReceiveOrder'", RadioButton.class);
    target.rbReturnOrder = Utils.findRequiredViewAsType(source, R.id.rb_return_order, "field 'rbReturnOrder'", RadioButton.class);
    target.lyOrderType = Utils.findRequiredViewAsType(source, R.id.ly_order_type, "field 'lyOrderType'", LinearLayout.class);
    target.checkStatusLl = Utils.findRequiredViewAsType(source, R.id.check_status_ll, "field 'checkStatusLl'", LinearLayout.class);
    target.llMans = Utils.findRequiredViewAsType(source, R.id.ll_mans, "field 'llMans'", LinearLayout.class);
    // As in the time rows, the vendor text has no listener and only its arrow icon forwards
    // clicks.
    target.tvVendor = Utils.findRequiredViewAsType(source, R.id.tv_vendor, "field 'tvVendor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_vendor_arrow, "field 'ivVendorArrow' and method 'onViewClicked'");
    target.ivVendorArrow = Utils.castView(view, R.id.iv_vendor_arrow, "field 'ivVendorArrow'", ImageView.class);
    view2131559073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // FlowLayout is a project class; the cast fails at bind time if the layout declares a
    // different view type under ly_vendor.
    target.lyVendor = Utils.findRequiredViewAsType(source, R.id.ly_vendor, "field 'lyVendor'", FlowLayout.class);
    // The handler row follows the same shape as the vendor row: a text view, a clickable arrow,
    // then a FlowLayout container.
    target.tvHandlers = Utils.findRequiredViewAsType(source, R.id.tv_handlers, "field 'tvHandlers'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_handlers_arrow, "field 'ivHandlersArrow' and method 'onViewClicked'");
    target.ivHandlersArrow = Utils.castView(view, R.id.iv_handlers_arrow, "field 'ivHandlersArrow'", ImageView.class);
    view2131559076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyHandlers = Utils.findRequiredViewAsType(source, R.id.ly_handlers, "field 'lyHandlers'", FlowLayout.class);
    // Both filter buttons are TextViews in the layout rather than Button widgets, yet they still
    // forward clicks to the same handler.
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
    // The filter panel is cast to ScrollView; the binding attaches nothing to it, so its
    // visibility and contents are handled elsewhere in the activity.
    target.lyAdFilter = Utils.findRequiredViewAsType(source, R.id.ly_ad_filter, "field 'lyAdFilter'", ScrollView.class);
    // None of the views bound from here through dish_refreshview gets a click listener, so none
    // needs a private reference; unbind only nulls them on the target.
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.layoutcontent = Utils.findRequiredViewAsType(source, R.id.layoutcontent, "field 'layoutcontent'", RelativeLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.relativeLayout1 = Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    // The view under lv_order must be the project's PullableListView type, not a plain ListView,
    // or this cast throws.
    target.lvOrder = Utils.findRequiredViewAsType(source, R.id.lv_order, "field 'lvOrder'", PullableListView.class);
    target.pullupIcon = Utils.findRequiredViewAsType(source, R.id.pullup_icon, "field 'pullupIcon'", ImageView.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loading_icon, "field 'loadingIcon'", ImageView.class);
    target.loadstateTv = Utils.findRequiredViewAsType(source, R.id.loadstate_tv, "field 'loadstateTv'", TextView.class);
    target.loadstateIv = Utils.findRequiredViewAsType(source, R.id.loadstate_iv, "field 'loadstateIv'", ImageView.class);
    target.loadmoreView = Utils.findRequiredViewAsType(source, R.id.loadmore_view, "field 'loadmoreView'", RelativeLayout.class);
    // The view under dish_refreshview is cast to MyPullToRefreshLayout, so a plain layout under
    // that id would fail at bind time.
    target.dishRefreshview = Utils.findRequiredViewAsType(source, R.id.dish_refreshview, "field 'dishRefreshview'", MyPullToRefreshLayout.class);
    // The add-order icon is the last clickable view, and its reference goes into the eleventh
    // private field.
    view = Utils.findRequiredView(source, R.id.iv_addorder, "field 'ivAddorder' and method 'onViewClicked'");
    target.ivAddorder = Utils.castView(view, R.id.iv_addorder, "field 'ivAddorder'", ImageView.class);
    view2131559309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The frame layout is bound last and gets no listener.
    target.lyFrameLy = Utils.findRequiredViewAsType(source, R.id.ly_frameLy, "field 'lyFrameLy'", FrameLayout.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this implementation, so that the
   * fields below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target becomes null at the end, so a second unbind call stops here and throws instead
    // of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here, forty-four in all, so the activity keeps
    // no views from a torn-down layout.
    target.ivWback = null;
    target.etSearch = null;
    target.ivSearch = null;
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
    target.rbReceiveOrder = null;
    target.rbReturnOrder = null;
    target.lyOrderType = null;
    target.checkStatusLl = null;
    target.llMans = null;
    target.tvVendor = null;
    target.ivVendorArrow = null;
    target.lyVendor = null;
    target.tvHandlers = null;
    target.ivHandlersArrow = null;
    target.lyHandlers = null;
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

    // Removing each listener releases the anonymous object that captures target. Each view
    // reference is then nulled so that this binding holds no views either.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559263.setOnClickListener(null);
    view2131559263 = null;
    view2131559248.setOnClickListener(null);
    view2131559248 = null;
    view2131559279.setOnClickListener(null);
    view2131559279 = null;
    view2131559034.setOnClickListener(null);
    view2131559034 = null;
    view2131559036.setOnClickListener(null);
    view2131559036 = null;
    view2131559073.setOnClickListener(null);
    view2131559073 = null;
    view2131559076.setOnClickListener(null);
    view2131559076 = null;
    view2131559050.setOnClickListener(null);
    view2131559050 = null;
    view2131559051.setOnClickListener(null);
    view2131559051 = null;
    view2131559309.setOnClickListener(null);
    view2131559309 = null;

    // Cleared last, so the guard above fires only after a complete unbind.
    this.target = null;
  }
}
