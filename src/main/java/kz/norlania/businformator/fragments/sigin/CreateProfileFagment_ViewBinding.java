/*
 * Fills CreateProfileFagment's six view fields from its layout and routes clicks on the birthday
 * field to onBirthdayViewClick. The constructor does all the lookups at once. unbind nulls every
 * field and removes the click listener, and it throws if run a second time.
 */
package kz.norlania.businformator.fragments.sigin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import kz.norlania.businformator.R;

public class CreateProfileFagment_ViewBinding implements Unbinder {
  private CreateProfileFagment target;

  /**
   * The same view as mYearOfBithdayET, kept separately so unbind can remove its listener after the
   * field is cleared.
   */
  private View mBirthdayView;

  @UiThread
  public CreateProfileFagment_ViewBinding(final CreateProfileFagment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.mFirstNameET = Utils.findRequiredViewAsType(source, R.id.cpf_first_name, "field " +
        "'mFirstNameET'", MaterialEditText.class);
    target.mLastNameET = Utils.findRequiredViewAsType(source, R.id.cpf_last_name, "field " +
        "'mLastNameET'", MaterialEditText.class);
    target.mGenderGroup = Utils.findRequiredViewAsType(source, R.id.cpf_gender_group, "field " +
        "'mGenderGroup'", RadioGroup.class);
    target.mFemaleBtn = Utils.findRequiredViewAsType(source, R.id.cpf_gender_female, "field " +
        "'mFemaleBtn'", RadioButton.class);
    target.mMaleBtn = Utils.findRequiredViewAsType(source, R.id.cpf_gender_male, "field " +
        "'mMaleBtn'", RadioButton.class);
    // The birthday view is looked up once and used for both the field and the click handler, so
    // both refer to the same view.
    view = Utils.findRequiredView(source, R.id.cpf_year_of_birthday, "field 'mYearOfBithdayET'" +
        " and method 'onBirthdayViewClick'");
    target.mYearOfBithdayET = Utils.castView(view, R.id.cpf_year_of_birthday, "field " +
        "'mYearOfBithdayET'", MaterialEditText.class);
    mBirthdayView = view;
    // Rapid repeated taps are debounced, so a burst of taps opens one date picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateProfileFagment target = this.target;
    // Guards against a second unbind, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstNameET = null;
    target.mLastNameET = null;
    target.mGenderGroup = null;
    target.mFemaleBtn = null;
    target.mMaleBtn = null;
    target.mYearOfBithdayET = null;

    // Removing the listener drops its reference back to the fragment.
    mBirthdayView.setOnClickListener(null);
    mBirthdayView = null;
  }
}
