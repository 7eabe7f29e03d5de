/*
 * Binds the views of an LsAddishbatchActivity layout to the activity's fields and routes clicks on
 * the back icon and the save text to its onViewClicked method. The constructor finds each view by
 * id under the source view, casts it to the field's type and stores it on the target. It also
 * keeps the two clickable views so that unbind can detach their listeners. The constructor must
 * run before the target's view fields are read, and unbind can succeed only once.
 */
package com.taltetro.cloud.pos.storemanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.tdhelper.R;

public class LsAddishbatchActivity_ViewBinding<T extends LsAddishbatchActivity> implements Unbinder {
  /**
   * Set to null by unbind, and a null value means the bindings have already been released.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on this view. The target's own field is
   * cleared separately.
   */
  private View viewIvWback;

  private View viewTvSave;

  @UiThread
  public LsAddishbatchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Utils puts this description into the exception message if the id is missing or the view has
    // the wrong type. That is why it names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.iv_wback, "field 'ivWback' and method 'onViewClicked'");
    target.ivWback = Utils.castView(view, R.id.iv_wback, "field 'ivWback'", ImageView.class);
    viewIvWback = view;
    // DebouncingOnClickListener ignores clicks that arrive right after an earlier one, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDishbranch = Utils.findRequiredViewAsType(source, R.id.tv_dishbranch, "field 'tvDishbranch'", TextView.class);
    target.tvDishscope = Utils.findRequiredViewAsType(source, R.id.tv_dishscope, "field 'tvDishscope'", TextView.class);
    target.ivScopeArrow = Utils.findRequiredViewAsType(source, R.id.iv_scope_arrow, "field 'ivScopeArrow'", ImageView.class);
    target.rbSingledish = Utils.findRequiredViewAsType(source, R.id.rb_singledish, "field 'rbSingledish'", RadioButton.class);
    target.rbAlldish = Utils.findRequiredViewAsType(source, R.id.rb_alldish, "field 'rbAlldish'", RadioButton.class);
    target.rbCategorydish = Utils.findRequiredViewAsType(source, R.id.rb_categorydish, "field 'rbCategorydish'", RadioButton.class);
    target.rbBrandish = Utils.findRequiredViewAsType(source, R.id.rb_brandish, "field 'rbBrandish'", RadioButton.class);
    target.rgScope = Utils.findRequiredViewAsType(source, R.id.rg_scope, "field 'rgScope'", RadioGroup.class);
    target.eTmemo = Utils.findRequiredViewAsType(source, R.id.et_memo, "field 'eTmemo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBatchno = Utils.findRequiredViewAsType(source, R.id.tv_batchno, "field 'tvBatchno'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of reaching setOnClickListener on the view references,
    // which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivWback = null;
    target.tvDishbranch = null;
    target.tvDishscope = null;
    target.ivScopeArrow = null;
    target.rbSingledish = null;
    target.rbAlldish = null;
    target.rbCategorydish = null;
    target.rbBrandish = null;
    target.rgScope = null;
    target.eTmemo = null;
    target.tvSave = null;
    target.tvBatchno = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the released activity.
    viewIvWback.setOnClickListener(null);
    viewIvWback = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;

    this.target = null;
  }
}
