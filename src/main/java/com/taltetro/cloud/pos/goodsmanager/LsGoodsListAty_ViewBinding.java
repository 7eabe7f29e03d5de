/*
 * Binds the goods-list screen's views from an inflated layout into the fields of an LsGoodsListAty
 * and routes clicks on thirteen of them to its single onViewClicked handler. The constructor does
 * all lookups up front, in one pass over the source view, so the activity's view fields are filled
 * before any of its code can read them. For every clickable view it keeps a private reference so
 * that unbind can later detach the listener. unbind is the only teardown path: it clears the
 * activity's fields, removes those listeners and drops the target, and a second call fails.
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
 * Generic over T so a subclass of LsGoodsListAty can reuse these bindings; every field it writes
 * must be non-private on the activity.
 */
public class LsGoodsListAty_ViewBinding<T extends LsGoodsListAty> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here is how unbind knows the bindings were
   * already released.
   */
  protected T target;

  /**
   * Holds the back-button view only so unbind can remove its click listener; the other twelve view
   * fields below do the same for one clickable view each.
   */
  private View view2131558662;

  private View view2131559263;

  private View view2131559144;

  private View view2131559248;

  private View view2131559279;

  private View view2131559050;

  private View view2131559051;

  private View view2131559574;

  private View view2131559576;

  private View view2131559282;

  private View view2131559575;

  private View view2131559577;

  private View view2131559578;

  /**
   * Must run on the main thread because it attaches listeners to live views. A missing id or a
   * view of the wrong class throws IllegalStateException at once. For example, a layout without
   * R.id.et_search fails with a message naming "field 'etSearch'", so the screen never opens
   * half-bound.
   */
  @UiThread
  public LsGoodsListAty_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused scratch variable: each clickable view is looked up once, then both cast into the
    // activity's field and stored in a private field for unbind.
    View view;
    // The description string is only used in the exception message when the id is absent from the
    // source view.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    // castView checks the found view against ImageView and throws with the field name if the
    // layout supplies another type.
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    view2131558662 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread
    // re-enables it, so a fast double tap fires onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All clickable views share this one handler and pass the clicked view, so the activity
        // must tell them apart by the view it receives.
        target.onViewClicked(p0);
      }
    });
    // Non-clickable views need no listener, so the lookup and cast are done in a single call and
    // no private reference is kept.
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
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onViewClicked'");
    target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
    view2131559144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    // From here to tvSalestatus the fields come in triples of title text, arrow image and
    // FlowLayout, one triple per filter group: category, brand, status, valuate and sale status.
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
    // btClear and btConfirm are bound as TextView, so the layout may use any TextView subclass for
    // them.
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
    // The filter groups and their buttons above are looked up directly from source by id, so they
    // resolve even if they sit inside this ScrollView.
    target.lyAdvanceQuery = Utils.findRequiredViewAsType(source, R.id.ly_advance_query, "field 'lyAdvanceQuery'", ScrollView.class);
    target.lvCategory = Utils.findRequiredViewAsType(source, R.id.lv_category, "field 'lvCategory'", ListView.class);
    // The pull-down header parts (icons, state text and image) are bound before the list and the
    // load-more footer, matching the pieces MyPullToRefreshLayout is bound as a whole further
    // down.
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.layoutcontent = Utils.findRequiredViewAsType(source, R.id.layoutcontent, "field 'layoutcontent'", RelativeLayout.class);
    target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    target.relativeLayout1 = Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    // Bound as PullableListView, the custom list type the refresh layout below works with; a plain
    // ListView at this id would fail the cast.
    target.pullableListView = Utils.findRequiredViewAsType(source, R.id.pullableListView, "field 'pullableListView'", PullableListView.class);
    target.pullupIcon = Utils.findRequiredViewAsType(source, R.id.pullup_icon, "field 'pullupIcon'", ImageView.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.loading_icon, "field 'loadingIcon'", ImageView.class);
    target.loadstateTv = Utils.findRequiredViewAsType(source, R.id.loadstate_tv, "field 'loadstateTv'", TextView.class);
    target.loadstateIv = Utils.findRequiredViewAsType(source, R.id.loadstate_iv, "field 'loadstateIv'", ImageView.class);
    target.loadmoreView = Utils.findRequiredViewAsType(source, R.id.loadmore_view, "field 'loadmoreView'", RelativeLayout.class);
    // refreshView is the enclosing refresh container; its header and footer children are already
    // in the fields above.
    target.refreshView = Utils.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshView'", MyPullToRefreshLayout.class);
    // iv_Addgoods keeps the underscore spelling of the activity's field; the description string
    // must match that name for the error message to point at the right field.
    view = Utils.findRequiredView(source, R.id.iv_addgoods, "field 'iv_Addgoods' and method 'onViewClicked'");
    target.iv_Addgoods = Utils.castView(view, R.id.iv_addgoods, "field 'iv_Addgoods'", ImageView.class);
    view2131559282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyFrameLy = Utils.findRequiredViewAsType(source, R.id.ly_frameLy, "field 'lyFrameLy'", FrameLayout.class);
    // The image and the label of the batch action each get their own listener, so a tap on either
    // one reaches onViewClicked.
    view = Utils.findRequiredView(source, R.id.ivbatchet, "field 'ivbatchet' and method 'onViewClicked'");
    target.ivbatchet = Utils.castView(view, R.id.ivbatchet, "field 'ivbatchet'", ImageView.class);
    view2131559575 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvbatchet, "field 'tvbatchet' and method 'onViewClicked'");
    target.tvbatchet = Utils.castView(view, R.id.tvbatchet, "field 'tvbatchet'", TextView.class);
    view2131559574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The add-goods image and label are wired the same way, as two separate click targets.
    view = Utils.findRequiredView(source, R.id.ivaddgoods, "field 'ivaddgoods' and method 'onViewClicked'");
    target.ivaddgoods = Utils.castView(view, R.id.ivaddgoods, "field 'ivaddgoods'", ImageView.class);
    view2131559577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvaddgoods, "field 'tvaddgoods' and method 'onViewClicked'");
    target.tvaddgoods = Utils.castView(view, R.id.tvaddgoods, "field 'tvaddgoods'", TextView.class);
    view2131559576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A second add-goods image with its own id and listener; onViewClicked sees it as a different
    // view from iv_Addgoods.
    view = Utils.findRequiredView(source, R.id.iv_addgoods2, "field 'iv_Addgoods2' and method 'onViewClicked'");
    target.iv_Addgoods2 = Utils.castView(view, R.id.iv_addgoods2, "field 'iv_Addgoods2'", ImageView.class);
    view2131559578 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Container views with no click handling; nothing else in the constructor depends on them, so
    // their order here has no effect.
    target.lyAddgoods = Utils.findRequiredViewAsType(source, R.id.ly_addgoods, "field 'lyAddgoods'", LinearLayout.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", FrameLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version, or the activity keeps its view fields
   * and the listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the null check and all writes below use the same reference.
    T target = this.target;
    // Guards against a second unbind: the first call sets this.target to null at the end, so a
    // repeat call throws instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field keeps the activity from holding views after teardown; any activity code
    // that still reads them afterwards gets null.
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

    // Each listener was created with a reference to the target, so detaching it also stops the
    // view from keeping the activity reachable; the private field is then cleared as well.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559263.setOnClickListener(null);
    view2131559263 = null;
    view2131559144.setOnClickListener(null);
    view2131559144 = null;
    view2131559248.setOnClickListener(null);
    view2131559248 = null;
    view2131559279.setOnClickListener(null);
    view2131559279 = null;
    view2131559050.setOnClickListener(null);
    view2131559050 = null;
    view2131559051.setOnClickListener(null);
    view2131559051 = null;
    view2131559282.setOnClickListener(null);
    view2131559282 = null;
    view2131559575.setOnClickListener(null);
    view2131559575 = null;
    view2131559574.setOnClickListener(null);
    view2131559574 = null;
    view2131559577.setOnClickListener(null);
    view2131559577 = null;
    view2131559576.setOnClickListener(null);
    view2131559576 = null;
    view2131559578.setOnClickListener(null);
    view2131559578 = null;

    // Cleared last so a failure in the steps above leaves target set and the guard at the top can
    // still see the bindings as live.
    this.target = null;
  }
}
