/*
 * Connects the add-goods screen's layout to an AddGoodsActivity instance. The constructor looks up
 * each widget in the source view by id, type-checks it, and writes it into the matching field on
 * the target. Widgets that respond to taps also get a debounced click listener that forwards the
 * tapped view to the target's single onViewClicked handler, and those widgets are kept in private
 * fields. unbind undoes this: it clears every target field, detaches every listener, and drops the
 * target, so each binding can be unbound once.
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
 * T is bounded by AddGoodsActivity, so one binding serves that activity or a subclass and can
 * still assign its fields directly.
 */
public class AddGoodsActivity_ViewBinding<T extends AddGoodsActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that to detect a
   * second call.
   */
  protected T target;

  /**
   * Each viewNNN field holds one widget that was given a click listener, kept only so unbind can
   * detach that listener later; the names are used as they stand.
   */
  private View view2131558662;

  private View view2131559140;

  private View view2131559144;

  private View view2131559148;

  private View view2131559153;

  private View view2131559156;

  private View view2131559158;

  private View view2131559172;

  private View view2131559194;

  private View view2131559200;

  private View view2131559203;

  private View view2131559206;

  private View view2131559209;

  private View view2131559124;

  private View view2131559221;

  private View view2131559145;

  private View view2131559214;

  /**
   * Runs on the UI thread, with source as the root that holds the whole layout; every lookup is
   * required, so a layout that lacks any of these ids fails here rather than later with a null
   * field.
   */
  @UiThread
  public AddGoodsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the id under source and casts it to the given class; the quoted
    // text appears only in the exception thrown when the view is absent or of the wrong type.
    target.tvAutoCode = Utils.findRequiredViewAsType(source, R.id.tv_autoCode, "field 'tvAutoCode'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // One local is reused for every clickable widget, because each is needed both as a field value
    // and as the object the listener is set on.
    View view;
    // The lookup and the cast are split for clickable widgets so the untyped View can be kept in a
    // private field and given a listener whatever its declared field type.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    // Keeping this reference lets unbind remove the listener even after the target's field has
    // been cleared.
    view2131558662 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // released on the main thread, so a fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable widget calls the same target method with the view passed in, so the
        // activity tells the sources apart by the view's id; the listener captures the final
        // target parameter, not this.target.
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
    // Plain fields with no listener use the single-step typed lookup.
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
    // The whole row layout, not its text or arrow, receives the tap, so a touch anywhere on the
    // row reaches onViewClicked; the same pattern repeats for unit, brand and vendor.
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
    // These stock and price rows are bound only as fields with no listener, so taps on them never
    // reach onViewClicked.
    target.etStork = Utils.findRequiredViewAsType(source, R.id.et_stork, "field 'etStork'", EditText.class);
    target.lyStorkView = Utils.findRequiredViewAsType(source, R.id.ly_stork_view, "field 'lyStorkView'", LinearLayout.class);
    target.etBuyPrice = Utils.findRequiredViewAsType(source, R.id.et_buyPrice, "field 'etBuyPrice'", EditText.class);
    target.lyBuyPriceView = Utils.findRequiredViewAsType(source, R.id.ly_buyPrice_view, "field 'lyBuyPriceView'", LinearLayout.class);
    target.etRetailPrice = Utils.findRequiredViewAsType(source, R.id.et_retailPrice, "field 'etRetailPrice'", EditText.class);
    target.lyRetailPriceView = Utils.findRequiredViewAsType(source, R.id.ly_retailPrice_view, "field 'lyRetailPriceView'", LinearLayout.class);
    target.etMinPrice = Utils.findRequiredViewAsType(source, R.id.et_minPrice, "field 'etMinPrice'", EditText.class);
    target.lyMinPriceView = Utils.findRequiredViewAsType(source, R.id.ly_minPrice_view, "field 'lyMinPriceView'", LinearLayout.class);
    target.etVipPrice = Utils.findRequiredViewAsType(source, R.id.et_vipPrice, "field 'etVipPrice'", EditText.class);
    target.ivMvipArrow = Utils.findRequiredViewAsType(source, R.id.iv_mvip_arrow, "field 'ivMvipArrow'", ImageView.class);
    // This row is clickable, while the ivMvipArrow bound just above is only a field; any arrow
    // change on tap is left to the target's handler.
    view = Utils.findRequiredView(source, R.id.ly_morevipPrice, "field 'lyMorevipPrice' and method 'onViewClicked'");
    target.lyMorevipPrice = Utils.castView(view, R.id.ly_morevipPrice, "field 'lyMorevipPrice'", LinearLayout.class);
    view2131559172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same split as the vip row: the arrow is a plain field and the enclosing lyMore layout takes
    // the click.
    target.ivMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more_arrow, "field 'ivMoreArrow'", ImageView.class);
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
    // Product type, pricing way, commission way and status each follow the row pattern: text,
    // arrow, then a clickable layout wired to onViewClicked.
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
    // lyMoreblock is bound without a listener, unlike lyMore above, so it cannot by itself trigger
    // the handler.
    target.lyMoreblock = Utils.findRequiredViewAsType(source, R.id.ly_moreblock, "field 'lyMoreblock'", LinearLayout.class);
    // Both save buttons share onViewClicked as well; which save path runs depends only on the id
    // the target checks.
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
    // The extra vip price inputs and the label TextViews below are bound as fields only, with no
    // click handling.
    target.tvMVipText = Utils.findRequiredViewAsType(source, R.id.tv_mvip_text, "field 'tvMVipText'", TextView.class);
    target.lyVipMore = Utils.findRequiredViewAsType(source, R.id.ly_vipMore, "field 'lyVipMore'", LinearLayout.class);
    target.etVipPrice2 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice2, "field 'etVipPrice2'", EditText.class);
    target.etVipPrice3 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice3, "field 'etVipPrice3'", EditText.class);
    target.etVipPrice4 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice4, "field 'etVipPrice4'", EditText.class);
    target.etVipPrice5 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice5, "field 'etVipPrice5'", EditText.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_Name, "field 'tvName'", TextView.class);
    target.tvBuyPrice = Utils.findRequiredViewAsType(source, R.id.tv_buyPrice, "field 'tvBuyPrice'", TextView.class);
    target.tvRetailprice = Utils.findRequiredViewAsType(source, R.id.tv_retailprice, "field 'tvRetailprice'", TextView.class);
    target.tvMinPrice = Utils.findRequiredViewAsType(source, R.id.tv_minPrice, "field 'tvMinPrice'", TextView.class);
    target.tvVipPrice = Utils.findRequiredViewAsType(source, R.id.tv_vipPrice, "field 'tvVipPrice'", TextView.class);
    target.tvCategoryHead = Utils.findRequiredViewAsType(source, R.id.tv_categoryHead, "field 'tvCategoryHead'", TextView.class);
    target.tvGuige = Utils.findRequiredViewAsType(source, R.id.tv_guige, "field 'tvGuige'", TextView.class);
    target.tvMemoSize = Utils.findRequiredViewAsType(source, R.id.tv_memoSize, "field 'tvMemoSize'", TextView.class);
    // The delete-code icon is the last clickable widget that also gets a field.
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
    // This row gets a listener but no field on the target, so its description names only the
    // method, and view2131559214 is its only reference.
    view = Utils.findRequiredView(source, R.id.ly_production_date_view, "method 'onViewClicked'");
    view2131559214 = view;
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
    // Reads the field into a local so the null check and the clearing below work on one value.
    T target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields lets the layout be collected while the activity object is still
    // reachable; the field list matches the constructor's assignments one for one.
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
    target.etVipPrice = null;
    target.ivMvipArrow = null;
    target.lyMorevipPrice = null;
    target.ivMoreArrow = null;
    target.lyMore = null;
    target.etMemoric = null;
    target.etGuige = null;
    target.etDescription = null;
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
    target.lyMoreblock = null;
    target.tvSave = null;
    target.tvSaveAdd = null;
    target.tvMVipText = null;
    target.lyVipMore = null;
    target.etVipPrice2 = null;
    target.etVipPrice3 = null;
    target.etVipPrice4 = null;
    target.etVipPrice5 = null;
    target.tvCode = null;
    target.tvName = null;
    target.tvBuyPrice = null;
    target.tvRetailprice = null;
    target.tvMinPrice = null;
    target.tvVipPrice = null;
    target.tvCategoryHead = null;
    target.tvGuige = null;
    target.tvMemoSize = null;
    target.ivDeleteCode = null;
    target.tvProductionDate = null;
    target.etValidityDay = null;
    target.llRootView = null;

    // Listeners are set to null before the references are dropped, because each anonymous listener
    // holds the target and would otherwise keep it reachable through the still-attached views.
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
    view2131559172.setOnClickListener(null);
    view2131559172 = null;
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
    view2131559124.setOnClickListener(null);
    view2131559124 = null;
    view2131559221.setOnClickListener(null);
    view2131559221 = null;
    view2131559145.setOnClickListener(null);
    view2131559145 = null;
    view2131559214.setOnClickListener(null);
    view2131559214 = null;

    // Marks the binding as used; from here on a further unbind throws as checked above.
    this.target = null;
  }
}
