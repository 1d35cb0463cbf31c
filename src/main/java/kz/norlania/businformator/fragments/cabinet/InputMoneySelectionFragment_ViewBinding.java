/*
 * Butter Knife binding for InputMoneySelectionFragment. The constructor looks up four required
 * views. It wires the buy and info buttons to onBuyBtnClick and onInfoClick through
 * DebouncingOnClickListener, and casts the two pickers to HorizontalNumberPicker. The button views
 * are also kept here, so unbind can remove their click listeners after nulling the fragment's
 * fields. A second unbind throws IllegalStateException.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.HorizontalNumberPicker.HorizontalNumberPicker;

public class InputMoneySelectionFragment_ViewBinding implements Unbinder {
  private InputMoneySelectionFragment target;

  /**
   * Held separately from target.mBuyBtn so unbind can still reach the view after that field is
   * nulled.
   */
  private View mBuyBtnView;

  private View mInfoBtnView;

  @UiThread
  public InputMoneySelectionFragment_ViewBinding(final InputMoneySelectionFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buy_btn, "field 'mBuyBtn' and method 'onBuyBtnClick'");
    target.mBuyBtn = Utils.castView(view, R.id.buy_btn, "field 'mBuyBtn'", AppCompatButton.class);
    mBuyBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap sends a single sum request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_btn, "field 'mInfoBtn' and method 'onInfoClick'");
    target.mInfoBtn = Utils.castView(view, R.id.info_btn, "field 'mInfoBtn'", AppCompatButton.class);
    mInfoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick();
      }
    });
    // No listeners are attached here; the fragment's init sets itself as the listener on both
    // pickers.
    target.mFullNumberPicker = Utils.findRequiredViewAsType(source, R.id.type_city_full_picker, "field 'mFullNumberPicker'", HorizontalNumberPicker.class);
    target.mChildNumberPicker = Utils.findRequiredViewAsType(source, R.id.type_city_child_picker, "field 'mChildNumberPicker'", HorizontalNumberPicker.class);
  }

  @Override
  public void unbind() {
    InputMoneySelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBuyBtn = null;
    target.mInfoBtn = null;
    target.mFullNumberPicker = null;
    target.mChildNumberPicker = null;

    // Removing the listener drops the reference from the view back to this binding and its target.
    mBuyBtnView.setOnClickListener(null);
    mBuyBtnView = null;
    mInfoBtnView.setOnClickListener(null);
    mInfoBtnView = null;
  }
}
