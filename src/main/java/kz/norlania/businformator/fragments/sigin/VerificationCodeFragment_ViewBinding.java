/*
 * Connects VerificationCodeFragment to its layout. The constructor looks up the title, code and
 * no-code views by id and stores them in the fragment's fields, failing at once if one is missing
 * or of the wrong type. It also routes clicks on the no-code label to onNoCodeClick. unbind
 * reverses all of this and can succeed only once.
 */
package kz.norlania.businformator.fragments.sigin;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class VerificationCodeFragment_ViewBinding implements Unbinder {
  private VerificationCodeFragment target;

  /**
   * Kept separately so unbind can detach the click listener after the fragment's fields are
   * nulled.
   */
  private View noCodeView;

  public VerificationCodeFragment_ViewBinding(final VerificationCodeFragment target, View source) {
    this.target = target;

    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.vcf_verification_title, "field 'mTitleTV'", TextView.class);
    target.mCodeET = Utils.findRequiredViewAsType(source, R.id.vcf_code, "field 'mCodeET'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.vcf_no_code, "field 'mNoCodeTV' and method 'onNoCodeClick'");
    target.mNoCodeTV = Utils.castView(view, R.id.vcf_no_code, "field 'mNoCodeTV'", TextView.class);
    noCodeView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, which avoids
    // duplicate code submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNoCodeClick();
      }
    });
  }

  @Override
  public void unbind() {
    VerificationCodeFragment target = this.target;
    // Throws on a second call, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTV = null;
    target.mCodeET = null;
    target.mNoCodeTV = null;

    noCodeView.setOnClickListener(null);
    noCodeView = null;
  }
}
