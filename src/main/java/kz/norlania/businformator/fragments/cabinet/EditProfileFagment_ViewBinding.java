/*
 * Connects the inflated profile form to EditProfileFagment. It finds the name fields, the gender
 * group and its two buttons, and the birthday field by id and assigns them to the fragment's
 * package-visible fields. The birthday field also gets a debouncing click listener that calls
 * onBirthdayViewClick, so it opens the date picker. unbind nulls these fields and removes that
 * listener, and it may run only once.
 */
package kz.norlania.businformator.fragments.cabinet;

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

public class EditProfileFagment_ViewBinding implements Unbinder {
    @UiThread
    public EditProfileFagment_ViewBinding(final EditProfileFagment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if its id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.mFirstNameET = Utils.findRequiredViewAsType(source, R.id.cpf_first_name, "field 'mFirstNameET'", MaterialEditText.class);
        target.mLastNameET = Utils.findRequiredViewAsType(source, R.id.cpf_last_name, "field 'mLastNameET'", MaterialEditText.class);
        target.mGenderGroup = Utils.findRequiredViewAsType(source, R.id.cpf_gender_group, "field 'mGenderGroup'", RadioGroup.class);
        target.mFemaleBtn = Utils.findRequiredViewAsType(source, R.id.cpf_gender_female, "field 'mFemaleBtn'", RadioButton.class);
        target.mMaleBtn = Utils.findRequiredViewAsType(source, R.id.cpf_gender_male, "field 'mMaleBtn'", RadioButton.class);
        // The birthday field is looked up as a plain View first, because it is both a field and a
        // click target.
        view = Utils.findRequiredView(source, R.id.cpf_year_of_birthday, "field 'mYearOfBithdayET' and method 'onBirthdayViewClick'");
        target.mYearOfBithdayET = Utils.castView(view, R.id.cpf_year_of_birthday, "field 'mYearOfBithdayET'", MaterialEditText.class);
        // Kept so unbind can still remove the listener after the fragment's fields are cleared.
        mBirthdayView = view;
        // Clicks that arrive before the main thread re-enables the listener are ignored, so a
        // quick double tap opens one picker.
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
        EditProfileFagment target = this.target;
        // The target is cleared first, so a repeated unbind fails at once with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFirstNameET = null;
        target.mLastNameET = null;
        target.mGenderGroup = null;
        target.mFemaleBtn = null;
        target.mMaleBtn = null;
        target.mYearOfBithdayET = null;

        // Removing the listener drops its reference to the fragment once the bindings are gone.
        mBirthdayView.setOnClickListener(null);
        mBirthdayView = null;
    }

    private View mBirthdayView;

    private EditProfileFagment target;
}
