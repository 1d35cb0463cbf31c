/*
 * Edits the stored profile. init fills the form from the User JSON in shared preferences; the
 * birthday field opens a date picker whose result replaces mBirthdayDate; the menu's next item
 * sends an update request built from the form, the stored phone and the Firebase token. The answer
 * comes back over EventBus: on success the returned user replaces the stored one and the cabinet
 * screen is requested, otherwise a snackbar reports the error.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.User;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.RegisterUserRequestBody;
import kz.norlania.businformator.network.responsebody.CreateProfileResponse;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import org.apache.commons.lang.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import static kz.norlania.businformator.utils.Messages.SHOW_PROFILE_CABINET_SCREEN;
import static kz.norlania.businformator.utils.Messages.SHOW_PROGRESSBAR;

public class EditProfileFagment extends CabinetBaseFragment {
    private static final String TAG = EditProfileFagment.class.getSimpleName();
    /**
     * These fields are package-visible so the generated binding can assign them and null them on
     * unbind.
     */
    MaterialEditText mFirstNameET;
    MaterialEditText mLastNameET;
    RadioGroup mGenderGroup;
    RadioButton mFemaleBtn;
    RadioButton mMaleBtn;
    MaterialEditText mYearOfBithdayET;
    private User mUser;
    /**
     * The request is built from this value, not from the field text, which only shows a formatted
     * copy.
     */
    private DateTime mBirthdayDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_create_profile, container, false);
        ButterKnife.bind(this, view);
        // init fills views, so it has to follow bind.
        init();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        mMainActivity.setTitle(R.string.edit_profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LLog.e(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_next, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LLog.e(TAG, "");
        switch (item.getItemId()) {
            case R.id.menu_next:
                sendUpdateProfileRequest();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LLog.e(TAG, "onPrepareOptionsMenu");
        menu.findItem(R.id.menu_next);

        super.onPrepareOptionsMenu(menu);
    }

    private void init() {
        LLog.e(TAG, "init");
        mUser = new Gson().fromJson(SharedPreferencesHelper.getUser(), User.class);
        mFirstNameET.setText(mUser.getFirstName());
        mLastNameET.setText(mUser.getLastName());

        // Gender 1 checks male and any other value checks female; sendUpdateProfileRequest maps
        // them back to 1 and 0.
        if (mUser.getGender() == 1)
            mMaleBtn.setChecked(true);
        else
            mFemaleBtn.setChecked(true);

        // The stored birthday has to match DATE_FORMAT_FOR_REQUEST, or parseDateTime throws
        // IllegalArgumentException; it is shown in DATE_FORMAT, with each word capitalized.
        mBirthdayDate = DateTimeFormat.forPattern(Consts.DATE_FORMAT_FOR_REQUEST).parseDateTime(mUser.getBirthday());
        mYearOfBithdayET.setText(WordUtils.capitalize(mBirthdayDate.toString(Consts.DATE_FORMAT)));
        mFirstNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setCurrentDate() {
        LLog.e(TAG, "setCurrentDate");
        Calendar calendar = Calendar.getInstance();
        // Falls back to 1 January 1970 when no birthday has been set.
        if (mBirthdayDate == null)
            mBirthdayDate = new DateTime("1970-01-01");
        // Calendar months are 0-based and go to the picker unchanged; the picker reports them back
        // 0-based to onDateSet.
        calendar.setTime(mBirthdayDate.toDate());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new CustomDatePickerListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Setting today as the maximum keeps a future date from being picked.
        datePickerDialog.setMaxDate(Calendar.getInstance());
        // The activity's framework FragmentManager is used to show this dialog.
        datePickerDialog.show(mMainActivity.getFragmentManager(), DatePickerDialog.class.getSimpleName());
    }

    private void sendUpdateProfileRequest() {
        LLog.e(TAG, "sendRegistrationRequest");
        EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, true));
        RegisterUserRequestBody registerUserRequestBody = new RegisterUserRequestBody();
        registerUserRequestBody.setFirstName(mFirstNameET.getText().toString());
        registerUserRequestBody.setLastName(mLastNameET.getText().toString());
        // Female gives 0 and anything else gives 1, the inverse of the mapping in init.
        registerUserRequestBody.setGender(mFemaleBtn.isChecked() ? 0 : 1);
        // Printed back in the same pattern that init parses, so an unchanged profile sends its
        // birthday text as stored.
        registerUserRequestBody.setBirthday(DateTimeFormat.forPattern(Consts.DATE_FORMAT_FOR_REQUEST).print(mBirthdayDate));
        registerUserRequestBody.setPhone(SharedPreferencesHelper.getPhone());
        registerUserRequestBody.setToken(FirebaseInstanceId.getInstance().getToken());
        registerUserRequestBody.setPlatform("Android");
        registerUserRequestBody.setPlatformVersion(Build.VERSION.RELEASE);
        // The answer arrives as a RESPONSE_UPDATE_PROFILE or RESPONSE_SERVER_ERROR event in
        // onMessageEvent.
        RequestsFactory.requestUpdateProfile(registerUserRequestBody);
    }

    public void onBirthdayViewClick() {
        LLog.e(TAG, "onBirthdayViewClick");
        setCurrentDate();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        LLog.e(TAG, "onMessageEvent");
        switch (messageEvent.message) {
            case RESPONSE_UPDATE_PROFILE:
                // Progress is hidden first, so every result path leaves the bar hidden.
                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
                CreateProfileResponse createProfileResponse = (CreateProfileResponse) messageEvent.link;
                if (createProfileResponse != null) {
                    if (createProfileResponse.getSuccess()) {
                        // The server's user data replaces the stored copy, so the next init shows
                        // what the server returned.
                        SharedPreferencesHelper.setUser(createProfileResponse.getData().toJsonString());
                        EventBus.getDefault().post(new MessageEvent(SHOW_PROFILE_CABINET_SCREEN, null));
                    } else {
                        // A snackbar needs a view inside the layout to find its parent; the
                        // birthday field serves as the anchor.
                        Snackbar.make(mYearOfBithdayET, R.string.error_register, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mYearOfBithdayET, R.string.error_register, Snackbar.LENGTH_LONG).show();
                }
                break;
            case RESPONSE_SERVER_ERROR:
                EventBus.getDefault().post(new MessageEvent(SHOW_PROGRESSBAR, false));
                break;
        }
    }

    private class CustomDatePickerListener implements DatePickerDialog.OnDateSetListener {
        private final String TAG = CustomDatePickerListener.class.getSimpleName();

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            LLog.e(TAG, "onDateSet - " + year + ", " + month + ", " + day);
            // The picker's 0-based month is shifted; e.g. 1990, 4, 12 becomes 12 May 1990. Hour,
            // minute and second are kept from the previous date, so the birthday has to be set
            // already.
            mBirthdayDate = new DateTime(year, month + 1, day, mBirthdayDate.getHourOfDay(), mBirthdayDate.getMinuteOfHour(), mBirthdayDate.getSecondOfMinute());
            mYearOfBithdayET.setText(WordUtils.capitalize(mBirthdayDate.toString(Consts.DATE_FORMAT)));
        }
    }
}
