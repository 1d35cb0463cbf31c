/*
 * Connects the tutorial's OK icon to TutorialPaymentActivity by storing the view in mOkBtn and
 * setting a debounced click listener that calls onOkBtnClick. unbind reverses both steps. A
 * missing view id makes construction fail, and unbind may run only once.
 */
package kz.norlania.businformator.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class TutorialPaymentActivity_ViewBinding implements Unbinder {
  private TutorialPaymentActivity target;

  private View okBtnView;

  public TutorialPaymentActivity_ViewBinding(TutorialPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TutorialPaymentActivity_ViewBinding(final TutorialPaymentActivity target, View source) {
    this.target = target;

    View view;
    // The OK action is attached to the tutorial_payment_icon view, so tapping that icon is what
    // dismisses the tutorial.
    view = Utils.findRequiredView(source, R.id.tutorial_payment_icon, "field 'mOkBtn' and method 'onOkBtnClick'");
    target.mOkBtn = view;
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialPaymentActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkBtn = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
