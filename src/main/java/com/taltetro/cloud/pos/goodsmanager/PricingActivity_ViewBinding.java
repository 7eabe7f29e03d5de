/*
 * Wires PricingActivity's annotated fields to views found under the given source view and routes
 * clicks on the back, save and more-VIP views to target.onViewClicked. The constructor looks up
 * and casts every view by id; unbind nulls those fields, detaches the three click listeners and
 * clears target, so a second unbind throws.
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

public class PricingActivity_ViewBinding<T extends PricingActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept so unbind can remove their listeners after the target
   * fields are nulled.
   */
  private View view2131559111;

  private View view2131559172;

  private View view2131559124;

  @UiThread
  public PricingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw when the id is absent or the view has another type; the
    // quoted text names the field and method in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131559111 = view;
    // The debouncing listener drops repeated clicks that arrive before the next frame and passes
    // the tapped view on, so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etBuyPrice = Utils.findRequiredViewAsType(source, R.id.et_buyPrice, "field 'etBuyPrice'", EditText.class);
    target.lyBuyPriceView = Utils.findRequiredViewAsType(source, R.id.ly_buyPrice_view, "field 'lyBuyPriceView'", LinearLayout.class);
    target.etRetailPrice = Utils.findRequiredViewAsType(source, R.id.et_retailPrice, "field 'etRetailPrice'", EditText.class);
    target.lyRetailPriceView = Utils.findRequiredViewAsType(source, R.id.ly_retailPrice_view, "field 'lyRetailPriceView'", LinearLayout.class);
    target.etMinPrice = Utils.findRequiredViewAsType(source, R.id.et_minPrice, "field 'etMinPrice'", EditText.class);
    target.lyMinPriceView = Utils.findRequiredViewAsType(source, R.id.ly_minPrice_view, "field 'lyMinPriceView'", LinearLayout.class);
    target.etVipPrice = Utils.findRequiredViewAsType(source, R.id.et_vipPrice, "field 'etVipPrice'", EditText.class);
    target.ivMvipArrow = Utils.findRequiredViewAsType(source, R.id.iv_mvip_arrow, "field 'ivMvipArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ly_morevipPrice, "field 'lyMorevipPrice' and method 'onViewClicked'");
    target.lyMorevipPrice = Utils.castView(view, R.id.ly_morevipPrice, "field 'lyMorevipPrice'", LinearLayout.class);
    view2131559172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etVipPrice2 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice2, "field 'etVipPrice2'", EditText.class);
    target.etVipPrice3 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice3, "field 'etVipPrice3'", EditText.class);
    target.etVipPrice4 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice4, "field 'etVipPrice4'", EditText.class);
    target.etVipPrice5 = Utils.findRequiredViewAsType(source, R.id.et_vipPrice5, "field 'etVipPrice5'", EditText.class);
    target.lyVipMore = Utils.findRequiredViewAsType(source, R.id.ly_vipMore, "field 'lyVipMore'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    view2131559124 = view;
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
    // Clearing target at the end makes this check fail on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivBack = null;
    target.etBuyPrice = null;
    target.lyBuyPriceView = null;
    target.etRetailPrice = null;
    target.lyRetailPriceView = null;
    target.etMinPrice = null;
    target.lyMinPriceView = null;
    target.etVipPrice = null;
    target.ivMvipArrow = null;
    target.lyMorevipPrice = null;
    target.etVipPrice2 = null;
    target.etVipPrice3 = null;
    target.etVipPrice4 = null;
    target.etVipPrice5 = null;
    target.lyVipMore = null;
    target.tvSave = null;

    // Listeners are detached so the views no longer hold the anonymous classes that reference the
    // activity.
    view2131559111.setOnClickListener(null);
    view2131559111 = null;
    view2131559172.setOnClickListener(null);
    view2131559172 = null;
    view2131559124.setOnClickListener(null);
    view2131559124 = null;

    this.target = null;
  }
}
