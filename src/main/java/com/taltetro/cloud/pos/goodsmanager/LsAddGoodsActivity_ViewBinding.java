/*
 * Binds the views of an add-goods screen to fields of a LsAddGoodsActivity and routes twenty
 * clickable views to its single onViewClicked handler, following ButterKnife's Unbinder contract.
 * The constructor runs once with the activity and the root view that holds its layout. For each id
 * it finds the view under source, casts it and stores it in the activity's field. For clickable
 * views it also keeps a private reference here and attaches a debouncing listener. unbind reverses
 * that: it clears the activity fields it set, detaches every listener this object installed and
 * drops the target, after which a second call throws.
 */
package com.taltetro.cloud.pos.goodsmanager;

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

/**
 * Generic in T so a subclass of LsAddGoodsActivity can be bound with its own type and target can
 * be used without casts. Implementing Unbinder lets the activity hold this object and release all
 * bindings through one unbind call.
 */
public class LsAddGoodsActivity_ViewBinding<T extends LsAddGoodsActivity> implements Unbinder {
  /**
   * The bound activity. It is non-null from construction until unbind, which sets it to null and
   * relies on that null to reject a repeated call.
   */
  protected T target;

  /**
   * Each of these twenty fields holds one view that received a click listener, so unbind can
   * detach exactly those listeners later. Views bound only as activity fields are not kept here
   * because they carry no listener to remove.
   */
  private View view2131558662;

  private View view2131559140;

  private View view2131559144;

  private View view2131559148;

  private View view2131559153;

  private View view2131559156;

  private View view2131559158;

  private View view2131559194;

  private View view2131559200;

  private View view2131559203;

  private View view2131559206;

  private View view2131559209;

  private View view2131559218;

  private View view2131559124;

  private View view2131559221;

  private View view2131559172;

  private View view2131559183;

  private View view2131559145;

  /**
   * This field and the next hold views that get a click listener but are never stored on the
   * activity. This object is therefore the only holder through which unbind can reach them to
   * remove their listeners.
   */
  private View view2131559212;

  private View view2131559214;

  /**
   * Must run on the main thread, as the annotation states, because it reads views and sets
   * listeners on them. Every id is searched for under source. A required id that is missing from
   * the layout, or that belongs to a view of the wrong widget type, makes the lookup throw, and
   * the constructor stops with the target only partly bound. target is final so the anonymous
   * listeners below can capture it.
   */
  @UiThread
  public LsAddGoodsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType finds and casts in one step. The quoted text only describes the field
    // in the exception raised when the lookup or the cast fails.
    target.tvAutoCode = Utils.findRequiredViewAsType(source, R.id.tv_autoCode, "field 'tvAutoCode'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Reused scratch variable. Each clickable view is first found as a plain View so the same
    // reference can be cast into the activity field, saved in a private field and given a
    // listener.
    View view;
    // The description names both the field and the handler because this one view serves both
    // bindings. The text appears only in the failure message.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    // Saved here rather than read back from target later, because unbind nulls the activity's
    // fields before it removes listeners and still needs to reach this view.
    view2131558662 = view;
    // DebouncingOnClickListener ignores further clicks until a runnable it posts to the main
    // thread re-enables them. That block is shared by all such listeners, so a quick double tap,
    // or taps on two rows at once, yields a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same handler and passes itself as the argument.
        // onViewClicked must therefore tell the views apart from the passed view, and any new
        // clickable view added here has to be handled there too.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_proPic, "field 'ivProPic' and method 'onViewClicked'");
    target.ivProPic = Utils.castView(view, R.id.iv_proPic, "field 'ivProPic'", ImageView.class);
    view2131559140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etItemcode = Utils.findRequiredViewAsType(source, R.id.et_itemcode, "field 'etItemcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onViewClicked'");
    target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
    view2131559144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etItemName = Utils.findRequiredViewAsType(source, R.id.et_itemName, "field 'etItemName'", EditText.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.ivCategoryArrow = Utils.findRequiredViewAsType(source, R.id.iv_category_arrow, "field 'ivCategoryArrow'", ImageView.class);
    // For selector rows such as category, unit, brand and vendor, the click is taken on the whole
    // LinearLayout row. The TextView and the arrow ImageView inside the row are bound as fields
    // only, so taps on them reach the row's listener unless those child views consume clicks
    // themselves.
    view = Utils.findRequiredView(source, R.id.ly_category_view, "field 'lyCategoryView' and method 'onViewClicked'");
    target.lyCategoryView = Utils.castView(view, R.id.ly_category_view, "field 'lyCategoryView'", LinearLayout.class);
    view2131559148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etSpecifi = Utils.findRequiredViewAsType(source, R.id.et_specifi, "field 'etSpecifi'", EditText.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.ivUnitArrow = Utils.findRequiredViewAsType(source, R.id.iv_unit_arrow, "field 'ivUnitArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_unit_view, "field 'lyUnitView' and method 'onViewClicked'");
    target.lyUnitView = Utils.castView(view, R.id.ly_unit_view, "field 'lyUnitView'", LinearLayout.class);
    view2131559153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBrand = Utils.findRequiredViewAsType(source, R.id.tv_brand, "field 'tvBrand'", TextView.class);
    target.ivBrandArrow = Utils.findRequiredViewAsType(source, R.id.iv_brand_arrow, "field 'ivBrandArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_brand_view, "field 'lyBrandView' and method 'onViewClicked'");
    target.lyBrandView = Utils.castView(view, R.id.ly_brand_view, "field 'lyBrandView'", LinearLayout.class);
    view2131559156 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvVendor = Utils.findRequiredViewAsType(source, R.id.tv_vendor, "field 'tvVendor'", TextView.class);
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
    target.etStork = Utils.findRequiredViewAsType(source, R.id.et_stork, "field 'etStork'", EditText.class);
    // The rows lyStorkView, lyBuyPriceView, lyRetailPriceView and lyMinPriceView are bound as
    // fields only, and none of them gets a listener.
    target.lyStorkView = Utils.findRequiredViewAsType(source, R.id.ly_stork_view, "field 'lyStorkView'", LinearLayout.class);
    target.etBuyPrice = Utils.findRequiredViewAsType(source, R.id.et_buyPrice, "field 'etBuyPrice'", EditText.class);
    target.lyBuyPriceView = Utils.findRequiredViewAsType(source, R.id.ly_buyPrice_view, "field 'lyBuyPriceView'", LinearLayout.class);
    target.etRetailPrice = Utils.findRequiredViewAsType(source, R.id.et_retailPrice, "field 'etRetailPrice'", EditText.class);
    target.lyRetailPriceView = Utils.findRequiredViewAsType(source, R.id.ly_retailPrice_view, "field 'lyRetailPriceView'", LinearLayout.class);
    target.etMinPrice = Utils.findRequiredViewAsType(source, R.id.et_minPrice, "field 'etMinPrice'", EditText.class);
    target.lyMinPriceView = Utils.findRequiredViewAsType(source, R.id.ly_minPrice_view, "field 'lyMinPriceView'", LinearLayout.class);
    target.ivMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more_arrow, "field 'ivMoreArrow'", ImageView.class);
    // lyMore receives clicks. lyMoreblock, bound further down, is only a field and has no
    // listener.
    view = Utils.findRequiredView(source, R.id.ly_more, "field 'lyMore' and method 'onViewClicked'");
    target.lyMore = Utils.castView(view, R.id.ly_more, "field 'lyMore'", LinearLayout.class);
    view2131559194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMemoric = Utils.findRequiredViewAsType(source, R.id.et_memoric, "field 'etMemoric'", EditText.class);
    target.etGuige = Utils.findRequiredViewAsType(source, R.id.et_guige, "field 'etGuige'", EditText.class);
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'etDescription'", EditText.class);
    // llDes is taken as a plain View with no cast, so the activity field must be declared with a
    // type that a View can be assigned to. The same holds for vAllowDiscount below.
    target.llDes = Utils.findRequiredView(source, R.id.llDes, "field 'llDes'");
    target.tvProType = Utils.findRequiredViewAsType(source, R.id.tv_proType, "field 'tvProType'", TextView.class);
    target.ivProTypeArrow = Utils.findRequiredViewAsType(source, R.id.iv_proType_arrow, "field 'ivProTypeArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_proType_view, "field 'lyProTypeView' and method 'onViewClicked'");
    target.lyProTypeView = Utils.castView(view, R.id.ly_proType_view, "field 'lyProTypeView'", LinearLayout.class);
    view2131559200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPriceway = Utils.findRequiredViewAsType(source, R.id.tv_priceway, "field 'tvPriceway'", TextView.class);
    target.ivPricewayArrow = Utils.findRequiredViewAsType(source, R.id.iv_priceway_arrow, "field 'ivPricewayArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_priceway_view, "field 'lyPricewayView' and method 'onViewClicked'");
    target.lyPricewayView = Utils.castView(view, R.id.ly_priceway_view, "field 'lyPricewayView'", LinearLayout.class);
    view2131559203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCommisway = Utils.findRequiredViewAsType(source, R.id.tv_commisway, "field 'tvCommisway'", TextView.class);
    target.ivCommiswayArrow = Utils.findRequiredViewAsType(source, R.id.iv_commisway_arrow, "field 'ivCommiswayArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_commisway_view, "field 'lyCommiswayView' and method 'onViewClicked'");
    target.lyCommiswayView = Utils.castView(view, R.id.ly_commisway_view, "field 'lyCommiswayView'", LinearLayout.class);
    view2131559206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvProstatus = Utils.findRequiredViewAsType(source, R.id.tv_prostatus, "field 'tvProstatus'", TextView.class);
    target.ivProstatusArrow = Utils.findRequiredViewAsType(source, R.id.iv_prostatus_arrow, "field 'ivProstatusArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_prostatus_view, "field 'lyProstatusView' and method 'onViewClicked'");
    target.lyProstatusView = Utils.castView(view, R.id.ly_prostatus_view, "field 'lyProstatusView'", LinearLayout.class);
    view2131559209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the row lyAllowDiscount_view listens for clicks. vAllowDiscount and tvAllowDiscount,
    // bound next, are fields only and do not react to taps on their own.
    view = Utils.findRequiredView(source, R.id.ly_allowDiscount_view, "field 'lyAllowDiscount_view' and method 'onViewClicked'");
    target.lyAllowDiscount_view = Utils.castView(view, R.id.ly_allowDiscount_view, "field 'lyAllowDiscount_view'", LinearLayout.class);
    view2131559218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vAllowDiscount = Utils.findRequiredView(source, R.id.v_allowDiscount, "field 'vAllowDiscount'");
    target.tvAllowDiscount = Utils.findRequiredViewAsType(source, R.id.tv_allowDiscount, "field 'tvAllowDiscount'", TextView.class);
    target.lyMoreblock = Utils.findRequiredViewAsType(source, R.id.ly_moreblock, "field 'lyMoreblock'", LinearLayout.class);
    // tvSave and tvSaveAdd both route to onViewClicked. The handler can tell which save action was
    // chosen only from the view it receives.
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    view2131559124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save_add, "field 'tvSaveAdd' and method 'onViewClicked'");
    target.tvSaveAdd = Utils.castView(view, R.id.tv_save_add, "field 'tvSaveAdd'", TextView.class);
    view2131559221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The five etVipPrice fields and the five ettradePrice fields below are all looked up
    // unconditionally. Every one of these ids must therefore exist in the layout, whether or not
    // the views are currently visible.
    target.lyVipMore = Utils.findRequiredViewAsType(source, R.id.ly_vipMore, "field 'lyVipMore'", LinearLayout.class);
    target.tvVipPrice = Utils.findRequiredViewAsType(source, R.id.tv_vipPrice, "field 'tvVipPrice'", TextView.class);
    target.etVipPrice2 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice2, "field 'etVipPrice2'", EditText.class);
    target.etVipPrice3 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice3, "field 'etVipPrice3'", EditText.class);
    target.etVipPrice4 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice4, "field 'etVipPrice4'", EditText.class);
    target.etVipPrice5 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice5, "field 'etVipPrice5'", EditText.class);
    target.etVipPrice = Utils.findRequiredViewAsType(source, R.id.et_vipPrice, "field 'etVipPrice'", EditText.class);
    target.ivMvipArrow = Utils.findRequiredViewAsType(source, R.id.iv_mvip_arrow, "field 'ivMvipArrow'", ImageView.class);
    // lyMorevipPrice and lyMoretradePrice are the only clickable rows in the VIP and trade price
    // blocks. Their arrow ImageViews and text views are bound as fields only.
    view = Utils.findRequiredView(source, R.id.ly_morevipPrice, "field 'lyMorevipPrice' and method 'onViewClicked'");
    target.lyMorevipPrice = Utils.castView(view, R.id.ly_morevipPrice, "field 'lyMorevipPrice'", LinearLayout.class);
    view2131559172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMVipText = Utils.findRequiredViewAsType(source, R.id.tv_mvip_text, "field 'tvMVipText'", TextView.class);
    target.lytradeMore = Utils.findRequiredViewAsType(source, R.id.ly_tradeMore, "field 'lytradeMore'", LinearLayout.class);
    target.tvMTradeText = Utils.findRequiredViewAsType(source, R.id.tv_mtrade_text, "field 'tvMTradeText'", TextView.class);
    target.tvtradePrice = Utils.findRequiredViewAsType(source, R.id.tv_tradePrice, "field 'tvtradePrice'", TextView.class);
    target.ettradePrice2 = Utils.findRequiredViewAsType(source, R.id.et_tradePrice2, "field 'ettradePrice2'", EditText.class);
    target.ettradePrice3 = Utils.findRequiredViewAsType(source, R.id.et_tradePrice3, "field 'ettradePrice3'", EditText.class);
    target.ettradePrice4 = Utils.findRequiredViewAsType(source, R.id.et_tradePrice4, "field 'ettradePrice4'", EditText.class);
    target.ettradePrice5 = Utils.findRequiredViewAsType(source, R.id.et_tradePrice5, "field 'ettradePrice5'", EditText.class);
    target.ettradePrice = Utils.findRequiredViewAsType(source, R.id.et_tradePrice, "field 'ettradePrice'", EditText.class);
    target.ivMtradeArrow = Utils.findRequiredViewAsType(source, R.id.iv_mtrade_arrow, "field 'ivMtradeArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_moretradePrice, "field 'lyMoretradePrice' and method 'onViewClicked'");
    target.lyMoretradePrice = Utils.castView(view, R.id.ly_moretradePrice, "field 'lyMoretradePrice'", LinearLayout.class);
    view2131559183 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lltrade = Utils.findRequiredViewAsType(source, R.id.lltrade, "field 'lltrade'", LinearLayout.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_Name, "field 'tvName'", TextView.class);
    target.tvBuyPrice = Utils.findRequiredViewAsType(source, R.id.tv_buyPrice, "field 'tvBuyPrice'", TextView.class);
    target.tvRetailprice = Utils.findRequiredViewAsType(source, R.id.tv_retailprice, "field 'tvRetailprice'", TextView.class);
    target.tvMinPrice = Utils.findRequiredViewAsType(source, R.id.tv_minPrice, "field 'tvMinPrice'", TextView.class);
    target.tvCategoryHead = Utils.findRequiredViewAsType(source, R.id.tv_categoryHead, "field 'tvCategoryHead'", TextView.class);
    target.tvGuige = Utils.findRequiredViewAsType(source, R.id.tv_guige, "field 'tvGuige'", TextView.class);
    target.tvMemoSize = Utils.findRequiredViewAsType(source, R.id.tv_memoSize, "field 'tvMemoSize'", TextView.class);
    // The order of lookups matters only for failures: when several ids are missing, the first one
    // reached in this sequence is the one reported.
    view = Utils.findRequiredView(source, R.id.iv_delete_code, "field 'ivDeleteCode' and method 'onViewClicked'");
    target.ivDeleteCode = Utils.castView(view, R.id.iv_delete_code, "field 'ivDeleteCode'", ImageView.class);
    view2131559145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvProductionDate = Utils.findRequiredViewAsType(source, R.id.tv_production_date, "field 'tvProductionDate'", TextView.class);
    target.etValidityDay = Utils.findRequiredViewAsType(source, R.id.et_validity_days, "field 'etValidityDay'", EditText.class);
    target.llRootView = Utils.findRequiredViewAsType(source, R.id.ll_root_view, "field 'llRootView'", LinearLayout.class);
    // The description names only the method, and no field is set. The view is never stored on the
    // activity and survives only in the private field assigned next, for unbind.
    view = Utils.findRequiredView(source, R.id.ly_validity_days_view, "method 'onViewClicked'");
    view2131559212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound the same way as the validity-days row above: the view gets a listener and is kept only
    // in this object.
    view = Utils.findRequiredView(source, R.id.ly_production_date_view, "method 'onViewClicked'");
    view2131559214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * The annotation requires any override to call this method. It must run on the main thread, and
   * only after the constructor has completed, because every saved click view is dereferenced here
   * without a null check.
   */
  @CallSuper
  @Override
  public void unbind() {
    // Read into a local first, so the null check and all the clearing work on one reference before
    // this.target is dropped at the end.
    T target = this.target;
    // A second unbind fails here, before any field or listener is touched, because the first call
    // left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields means the activity no longer holds references to these views.
    // Any later use of a field then fails with a NullPointerException instead of reaching a stale
    // view.
    target.tvAutoCode = null;
    target.tvTitle = null;
    target.ivWback = null;
    target.ivProPic = null;
    target.etItemcode = null;
    target.ivScan = null;
    target.etItemName = null;
    target.tvCategory = null;
    target.ivCategoryArrow = null;
    target.lyCategoryView = null;
    target.etSpecifi = null;
    target.tvUnit = null;
    target.ivUnitArrow = null;
    target.lyUnitView = null;
    target.tvBrand = null;
    target.ivBrandArrow = null;
    target.lyBrandView = null;
    target.tvVendor = null;
    target.ivVendorArrow = null;
    target.lyVendorView = null;
    target.etStork = null;
    target.lyStorkView = null;
    target.etBuyPrice = null;
    target.lyBuyPriceView = null;
    target.etRetailPrice = null;
    target.lyRetailPriceView = null;
    target.etMinPrice = null;
    target.lyMinPriceView = null;
    target.ivMoreArrow = null;
    target.lyMore = null;
    target.etMemoric = null;
    target.etGuige = null;
    target.etDescription = null;
    target.llDes = null;
    target.tvProType = null;
    target.ivProTypeArrow = null;
    target.lyProTypeView = null;
    target.tvPriceway = null;
    target.ivPricewayArrow = null;
    target.lyPricewayView = null;
    target.tvCommisway = null;
    target.ivCommiswayArrow = null;
    target.lyCommiswayView = null;
    target.tvProstatus = null;
    target.ivProstatusArrow = null;
    target.lyProstatusView = null;
    target.lyAllowDiscount_view = null;
    target.vAllowDiscount = null;
    target.tvAllowDiscount = null;
    target.lyMoreblock = null;
    target.tvSave = null;
    target.tvSaveAdd = null;
    target.lyVipMore = null;
    target.tvVipPrice = null;
    target.etVipPrice2 = null;
    target.etVipPrice3 = null;
    target.etVipPrice4 = null;
    target.etVipPrice5 = null;
    target.etVipPrice = null;
    target.ivMvipArrow = null;
    target.lyMorevipPrice = null;
    target.tvMVipText = null;
    target.lytradeMore = null;
    target.tvMTradeText = null;
    target.tvtradePrice = null;
    target.ettradePrice2 = null;
    target.ettradePrice3 = null;
    target.ettradePrice4 = null;
    target.ettradePrice5 = null;
    target.ettradePrice = null;
    target.ivMtradeArrow = null;
    target.lyMoretradePrice = null;
    target.lltrade = null;
    target.tvCode = null;
    target.tvName = null;
    target.tvBuyPrice = null;
    target.tvRetailprice = null;
    target.tvMinPrice = null;
    target.tvCategoryHead = null;
    target.tvGuige = null;
    target.tvMemoSize = null;
    target.ivDeleteCode = null;
    target.tvProductionDate = null;
    target.etValidityDay = null;
    target.llRootView = null;

    // Listeners are removed through the saved views because each anonymous listener captures
    // target, so an attached listener keeps the activity reachable from the view. Each field is
    // nulled right after, so this object also lets go of the views.
    view2131558662.setOnClickListener(null);
    view2131558662 = null;
    view2131559140.setOnClickListener(null);
    view2131559140 = null;
    view2131559144.setOnClickListener(null);
    view2131559144 = null;
    view2131559148.setOnClickListener(null);
    view2131559148 = null;
    view2131559153.setOnClickListener(null);
    view2131559153 = null;
    view2131559156.setOnClickListener(null);
    view2131559156 = null;
    view2131559158.setOnClickListener(null);
    view2131559158 = null;
    view2131559194.setOnClickListener(null);
    view2131559194 = null;
    view2131559200.setOnClickListener(null);
    view2131559200 = null;
    view2131559203.setOnClickListener(null);
    view2131559203 = null;
    view2131559206.setOnClickListener(null);
    view2131559206 = null;
    view2131559209.setOnClickListener(null);
    view2131559209 = null;
    view2131559218.setOnClickListener(null);
    view2131559218 = null;
    view2131559124.setOnClickListener(null);
    view2131559124 = null;
    view2131559221.setOnClickListener(null);
    view2131559221 = null;
    view2131559172.setOnClickListener(null);
    view2131559172 = null;
    view2131559183.setOnClickListener(null);
    view2131559183 = null;
    view2131559145.setOnClickListener(null);
    view2131559145 = null;
    view2131559212.setOnClickListener(null);
    view2131559212 = null;
    view2131559214.setOnClickListener(null);
    view2131559214 = null;

    // Clearing target last marks the binding as released. This null is what the check at the start
    // of unbind tests on any later call.
    this.target = null;
  }
}
