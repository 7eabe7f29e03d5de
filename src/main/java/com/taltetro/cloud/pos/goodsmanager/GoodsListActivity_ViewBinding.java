/*
 * Binds the views of an inflated layout to fields of a GoodsListActivity and routes clicks from
 * thirteen of them into the activity's single onViewClicked method. The constructor looks up each
 * view by resource id in the given root, casts it to the field's declared type and stores it on
 * the target. For the clickable views it also keeps a private reference and attaches a debounced
 * listener. unbind reverses this: it nulls every bound field, detaches the thirteen listeners and
 * drops the target, so it can run only once per binding.
 */
package com.taltetro.cloud.pos.goodsmanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * Generic over T so a subclass of GoodsListActivity can reuse these bindings; the fields set here
 * must be visible to this class, which lives in the same package as the activity.
 */
public class GoodsListActivity_ViewBinding<T extends GoodsListActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; null here marks the binding as
   * already released, which unbind checks before doing anything else.
   */
  protected T target;

  /**
   * Each private View below mirrors one clickable field on the target. unbind nulls the target's
   * fields before it detaches listeners, so these copies are the only remaining handles it can use
   * to call setOnClickListener(null).
   */
  private View ivWbackView;

  private View ivSearchView;

  private View ivScanView;

  private View ivDeleteView;

  private View ivHighSearchView;

  private View btClearView;

  private View btConfirmView;

  private View ivAddgoodsView;

  private View ivbatchetView;

  private View tvbatchetView;

  private View ivaddgoodsView;

  private View tvaddgoodsView;

  private View ivAddgoods2View;

  /**
   * Must run on the main thread, after the layout has been inflated, because every lookup is
   * required: a missing id or a view of the wrong type makes Butter Knife throw immediately. The
   * description string passed to each lookup goes into that exception's message.
   */
  @UiThread
  public GoodsListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every clickable view: it holds the untyped result long enough to cast it for the
    // target field and also keep it in the matching private reference.
    View view;
    // findRequiredView throws if the id is absent from source. castView then checks the type
    // separately, so one lookup serves both the typed field and the listener.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    ivWbackView = view;
    // Every listener forwards the clicked view itself, so onViewClicked must tell the thirteen
    // sources apart by the view it receives. DebouncingOnClickListener drops a second click that
    // arrives before the first one has been handled, across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler use findRequiredViewAsType, which combines the lookup and the
    // cast and keeps no private reference, because unbind has no listener to remove from them.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'onViewClicked'");
    target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onViewClicked'");
    target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
    ivScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    // Each filter group below is bound as a text label, an arrow image and a FlowLayout. All three
    // must exist in the layout or construction fails.
    target.lvLikequery = Utils.findRequiredViewAsType(source, R.id.lv_likequery, "field 'lvLikequery'", ListView.class);
    target.tvCatego = Utils.findRequiredViewAsType(source, R.id.tv_catego, "field 'tvCatego'", TextView.class);
    target.ivArrawCatego = Utils.findRequiredViewAsType(source, R.id.iv_arraw_catego, "field 'ivArrawCatego'", ImageView.class);
    target.lyCategory = Utils.findRequiredViewAsType(source, R.id.ly_category, "field 'lyCategory'", FlowLayout.class);
    target.tvBrand = Utils.findRequiredViewAsType(source, R.id.tv_brand, "field 'tvBrand'", TextView.class);
    target.ivArrawBrand = Utils.findRequiredViewAsType(source, R.id.iv_arraw_brand, "field 'ivArrawBrand'", ImageView.class);
    target.lyBrand = Utils.findRequiredViewAsType(source, R.id.ly_brand, "field 'lyBrand'", FlowLayout.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.ivArrawStatus = Utils.findRequiredViewAsType(source, R.id.iv_arraw_Status, "field 'ivArrawStatus'", ImageView.class);
    target.lyStatus = Utils.findRequiredViewAsType(source, R.id.ly_status, "field 'lyStatus'", FlowLayout.class);
    target.tvValuate = Utils.findRequiredViewAsType(source, R.id.tv_valuate, "field 'tvValuate'", TextView.class);
    target.ivArrawValuate = Utils.findRequiredViewAsType(source, R.id.iv_arraw_Valuate, "field 'ivArrawValuate'", ImageView.class);
    target.lyValuate = Utils.findRequiredViewAsType(source, R.id.ly_valuate, "field 'lyValuate'", FlowLayout.class);
    target.tvSalestatus = Utils.findRequiredViewAsType(source, R.id.tv_salestatus, "field 'tvSalestatus'", TextView.class);
    target.ivArrawSalestatus = Utils.findRequiredViewAsType(source, R.id.iv_arraw_salestatus, "field 'ivArrawSalestatus'", ImageView.class);
    target.lySalestatus = Utils.findRequiredViewAsType(source, R.id.ly_salestatus, "field 'lySalestatus'", FlowLayout.class);
    // The clear and confirm controls are bound as TextView, not Button. They share the same
    // onViewClicked entry point as every other clickable view here.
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
    target.lyAdvanceQuery = Utils.findRequiredViewAsType(source, R.id.ly_advance_query, "field 'lyAdvanceQuery'", ScrollView.class);
    target.lvCategory = Utils.findRequiredViewAsType(source, R.id.lv_category, "field 'lvCategory'", ListView.class);
    // These views sit inside the pull-to-refresh container bound below as refreshView. They are
    // bound to the activity as plain fields; nothing here links them to that container.
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.layoutcontent = Utils.findRequiredViewAsType(source, R.id.layoutcontent, "field 'layoutcontent'", RelativeLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.relativeLayout1 = Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    target.pullableListView = Utils.findRequiredViewAsType(source, R.id.pullableListView, "field 'pullableListView'", PullableListView.class);
    target.pullupIcon = Utils.findRequiredViewAsType(source, R.id.pullup_icon, "field 'pullupIcon'", ImageView.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loading_icon, "field 'loadingIcon'", ImageView.class);
    target.loadstateTv = Utils.findRequiredViewAsType(source, R.id.loadstate_tv, "field 'loadstateTv'", TextView.class);
    target.loadstateIv = Utils.findRequiredViewAsType(source, R.id.loadstate_iv, "field 'loadstateIv'", ImageView.class);
    target.loadmoreView = Utils.findRequiredViewAsType(source, R.id.loadmore_view, "field 'loadmoreView'", RelativeLayout.class);
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshView'", MyPullToRefreshLayout.class);
    // R.id.iv_addgoods and R.id.ivaddgoods are distinct ids bound to distinct fields, iv_Addgoods
    // and ivaddgoods, each with its own listener and private reference.
    view = Utils.findRequiredView(source, R.id.iv_addgoods, "field 'iv_Addgoods' and method 'onViewClicked'");
    target.iv_Addgoods = Utils.castView(view, R.id.iv_addgoods, "field 'iv_Addgoods'", ImageView.class);
    ivAddgoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyFrameLy = Utils.findRequiredViewAsType(source, R.id.ly_frameLy, "field 'lyFrameLy'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ivbatchet, "field 'ivbatchet' and method 'onViewClicked'");
    target.ivbatchet = Utils.castView(view, R.id.ivbatchet, "field 'ivbatchet'", ImageView.class);
    ivbatchetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvbatchet, "field 'tvbatchet' and method 'onViewClicked'");
    target.tvbatchet = Utils.castView(view, R.id.tvbatchet, "field 'tvbatchet'", TextView.class);
    tvbatchetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivaddgoods, "field 'ivaddgoods' and method 'onViewClicked'");
    target.ivaddgoods = Utils.castView(view, R.id.ivaddgoods, "field 'ivaddgoods'", ImageView.class);
    ivaddgoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvaddgoods, "field 'tvaddgoods' and method 'onViewClicked'");
    target.tvaddgoods = Utils.castView(view, R.id.tvaddgoods, "field 'tvaddgoods'", TextView.class);
    tvaddgoodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This is the last clickable view. The thirteen click bindings in this constructor correspond
    // one to one with the thirteen private View fields declared above.
    view = Utils.findRequiredView(source, R.id.iv_addgoods2, "field 'iv_Addgoods2' and method 'onViewClicked'");
    target.iv_Addgoods2 = Utils.castView(view, R.id.iv_addgoods2, "field 'iv_Addgoods2'", ImageView.class);
    ivAddgoods2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyAddgoods = Utils.findRequiredViewAsType(source, R.id.ly_addgoods, "field 'lyAddgoods'", LinearLayout.class);
    // The final lookup. If any earlier required view was missing, construction stopped with an
    // exception before reaching here, and fields bound before that point stay set on the target.
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", FrameLayout.class);
  }

  /**
   * Marked CallSuper so an overriding binder still runs this cleanup. It is meant to be called
   * once, typically when the activity is destroyed.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of silently repeating the work or
    // dereferencing the already-nulled private views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the fields drops the activity's references to the view tree. Afterwards any
    // activity code that touches these fields will see null.
    target.ivWback = null;
    target.etSearch = null;
    target.ivSearch = null;
    target.ivScan = null;
    target.ivDelete = null;
    target.ivHighSearch = null;
    target.lvLikequery = null;
    target.tvCatego = null;
    target.ivArrawCatego = null;
    target.lyCategory = null;
    target.tvBrand = null;
    target.ivArrawBrand = null;
    target.lyBrand = null;
    target.tvStatus = null;
    target.ivArrawStatus = null;
    target.lyStatus = null;
    target.tvValuate = null;
    target.ivArrawValuate = null;
    target.lyValuate = null;
    target.tvSalestatus = null;
    target.ivArrawSalestatus = null;
    target.lySalestatus = null;
    target.btClear = null;
    target.btConfirm = null;
    target.lyAdvanceQuery = null;
    target.lvCategory = null;
    target.pullIcon = null;
    target.refreshingIcon = null;
    target.stateTv = null;
    target.stateIv = null;
    target.layoutcontent = null;
    target.imageView1 = null;
    target.relativeLayout1 = null;
    target.headView = null;
    target.pullableListView = null;
    target.pullupIcon = null;
    target.loadingIcon = null;
    target.loadstateTv = null;
    target.loadstateIv = null;
    target.loadmoreView = null;
    target.refreshView = null;
    target.iv_Addgoods = null;
    target.lyFrameLy = null;
    target.ivbatchet = null;
    target.tvbatchet = null;
    target.ivaddgoods = null;
    target.tvaddgoods = null;
    target.iv_Addgoods2 = null;
    target.lyAddgoods = null;
    target.main = null;

    // Each listener is an anonymous class that captured target, so detaching it stops the views
    // from keeping the activity reachable. It also prevents late clicks from reaching
    // onViewClicked.
    ivWbackView.setOnClickListener(null);
    ivWbackView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
    ivScanView.setOnClickListener(null);
    ivScanView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivHighSearchView.setOnClickListener(null);
    ivHighSearchView = null;
    btClearView.setOnClickListener(null);
    btClearView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
    ivAddgoodsView.setOnClickListener(null);
    ivAddgoodsView = null;
    ivbatchetView.setOnClickListener(null);
    ivbatchetView = null;
    tvbatchetView.setOnClickListener(null);
    tvbatchetView = null;
    ivaddgoodsView.setOnClickListener(null);
    ivaddgoodsView = null;
    tvaddgoodsView.setOnClickListener(null);
    tvaddgoodsView = null;
    ivAddgoods2View.setOnClickListener(null);
    ivAddgoods2View = null;

    // Cleared last so the guard at the top of unbind rejects any later call.
    this.target = null;
  }
}
