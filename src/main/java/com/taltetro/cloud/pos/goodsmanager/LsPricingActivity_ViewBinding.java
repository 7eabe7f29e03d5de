/*
 * Binds LsPricingActivity's view fields to views found under a given source view and routes clicks
 * on iv_back, ly_morevipPrice and tv_save to target.onViewClicked. The constructor looks each view
 * up by id, checks its type and stores it on the target. unbind reverses this by nulling those
 * fields and removing the three click listeners. A binding can be cleared once; a second unbind
 * throws IllegalStateException.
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

public class LsPricingActivity_ViewBinding<T extends LsPricingActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * View found for iv_back, kept so unbind can remove its click listener.
   */
  private View view2131559111;

  /**
   * View found for ly_morevipPrice, kept so unbind can remove its click listener.
   */
  private View view2131559172;

  /**
   * View found for tv_save, kept so unbind can remove its click listener.
   */
  private View view2131559124;

  @UiThread
  public LsPricingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Clickable views are first found as plain Views and then cast, so the raw View stays at hand
    // for the listener and the stored reference.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131559111 = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before doClick forwards the
    // view to the activity.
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
    // Guards against a second unbind after target was cleared.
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

    // Removing the listeners drops their references to the target, and nulling the views drops
    // this binding's own.
    view2131559111.setOnClickListener(null);
    view2131559111 = null;
    view2131559172.setOnClickListener(null);
    view2131559172 = null;
    view2131559124.setOnClickListener(null);
    view2131559124 = null;

    // Clearing target makes any later unbind hit the guard above.
    this.target = null;
  }
}
