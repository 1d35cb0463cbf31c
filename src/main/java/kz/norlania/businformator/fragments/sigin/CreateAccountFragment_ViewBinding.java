/*
 * Connects CreateAccountFragment's three view fields to the views in its layout and wires a tap on
 * the policy text to onPoliticsClick. The constructor fills the fields; unbind clears them and the
 * listener, and may run only once.
 */
package kz.norlania.businformator.fragments.sigin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.MaskEditText.MaskedEditText;

public class CreateAccountFragment_ViewBinding implements Unbinder {
  private CreateAccountFragment target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View mPoliticsView;

  @UiThread
  public CreateAccountFragment_ViewBinding(final CreateAccountFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the layout or the view has another type; the
    // quoted string names the field in that error.
    target.mPhoneNumberET = Utils.findRequiredViewAsType(source, R.id.caf_phone_number, "field " +
        "'mPhoneNumberET'", MaskedEditText.class);
    view = Utils.findRequiredView(source, R.id.caf_politics, "field 'mPoliticsTV' and method " +
        "'onPoliticsClick'");
    target.mPoliticsTV = Utils.castView(view, R.id.caf_politics, "field 'mPoliticsTV'", TextView
        .class);
    mPoliticsView = view;
    // The debouncing listener drops clicks that arrive while an earlier one is still pending, so a
    // double tap opens the policy screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPoliticsClick();
      }
    });
    target.mPoliticsCB = Utils.findRequiredViewAsType(source, R.id.caf_politics_check, "field " +
        "'mPoliticsCB'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateAccountFragment target = this.target;
    // A second unbind throws instead of silently passing, because target was nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneNumberET = null;
    target.mPoliticsTV = null;
    target.mPoliticsCB = null;

    mPoliticsView.setOnClickListener(null);
    mPoliticsView = null;
  }
}
