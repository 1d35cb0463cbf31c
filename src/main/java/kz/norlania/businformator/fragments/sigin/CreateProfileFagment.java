/*
 * Collects first and last name, gender and birthday, and sends them with the stored phone and push
 * token to create the user profile. Tapping the birthday field opens a date picker, whose listener
 * writes the chosen date into mBirthdayDate and into the field. The Next item calls
 * sendRegistrationRequest, which refuses to run until that date exists. The server reply arrives
 * as a MessageEvent; on success the API token and user JSON are saved and the home screen is
 * requested over the event bus. Only the birthday is checked; the names may be empty.
 */
package kz.norlania.businformator.fragments.sigin;

import android.os.Build;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import kz.norlania.businformator.R;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.RegisterUserRequestBody;
import kz.norlania.businformator.network.responsebody.CreateProfileResponse;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import org.apache.commons.lang.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * {@link SignInBaseFragment} subclass.
 */
public class CreateProfileFagment extends SignInBaseFragment {

    private static final String TAG = CreateProfileFagment.class.getSimpleName();

    @BindView(R.id.cpf_first_name)
    MaterialEditText mFirstNameET;
    @BindView(R.id.cpf_last_name)
    MaterialEditText mLastNameET;
    @BindView(R.id.cpf_gender_group)
    RadioGroup mGenderGroup;
    @BindView(R.id.cpf_gender_female)
    RadioButton mFemaleBtn;
    @BindView(R.id.cpf_gender_male)
    RadioButton mMaleBtn;
    @BindView(R.id.cpf_year_of_birthday)
    MaterialEditText mYearOfBithdayET;


    /**
     * Null until the date picker first opens. setCurrentDate sets it to 1 January 1970 if it is
     * still null, and onDateSet replaces it. Opening the picker and dismissing it leaves
     * 1970-01-01 in place, which sendRegistrationRequest accepts.
     */
    private DateTime mBirthdayDate;


    public CreateProfileFagment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_profile, container, false);

        ButterKnife.bind(this, view);

        init();

        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();

        mMainActivity.setTitle(R.string.registration);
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
        switch (item.getItemId()){
            case R.id.menu_next:
                sendRegistrationRequest();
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

    private void init(){
        LLog.e(TAG, "init");
        mFirstNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    /**
     * Opens the date picker preset to mBirthdayDate, filling in 01/01/1970 the first time.
     */
    private void setCurrentDate() {
        LLog.e(TAG, "setCurrentDate");
        Calendar calendar = Calendar.getInstance();
        if (mBirthdayDate == null){
            mBirthdayDate = DateTime.parse("01/01/1970", DateTimeFormat.forPattern("dd/MM/yyyy"));
        }
        // Calendar months count from 0, which is what the picker takes, so the three values go
        // across unchanged; for 01/01/1970 it gets 1970, 0 and 1.
        calendar.setTime(mBirthdayDate.toDate());
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new CustomDatePickerListener(),
                calendar.get(Calendar.YEAR), // Initial year selection
                calendar.get(Calendar.MONTH), // Initial month selection
                calendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        // A fresh Calendar holds the current moment, so future dates cannot be picked.
        dpd.setMaxDate(Calendar.getInstance());
        dpd.show(mMainActivity.getFragmentManager(), DatePickerDialog.class.getSimpleName());
    }


    /**
     * Nothing is sent until a birthday has been picked. The progress bar is shown before the other
     * fields are read. The response handler hides it on success and on server error.
     */
    private void sendRegistrationRequest() {
        LLog.e(TAG, "sendRegistrationRequest");
        if (mBirthdayDate == null) {
            Snackbar.make(mYearOfBithdayET, R.string.need_fill_all_values, Snackbar.LENGTH_LONG).show();
            return;
        }
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, true));
        RegisterUserRequestBody requestBody = new RegisterUserRequestBody();
        // Names longer than two characters get their first letter upper-cased and the rest left as
        // typed: "anna" gives "Anna" and "mcDonald" gives "McDonald". Names of two characters or
        // fewer, such as "al" or an empty field, are sent unchanged.
        if (mFirstNameET.getText().toString().length() > 2){
            requestBody.setFirstName(mFirstNameET.getText().toString().substring(0, 1)
                    .toUpperCase() + mFirstNameET.getText().toString().substring(1));
        } else {
            requestBody.setFirstName(mFirstNameET.getText().toString());
        }
        if (mLastNameET.getText().toString().length() > 2){
            requestBody.setLastName(mLastNameET.getText().toString().substring(0, 1)
                    .toUpperCase() + mLastNameET.getText().toString().substring(1));
        } else {
            requestBody.setLastName(mLastNameET.getText().toString());
        }

        // Female sends 0; male, or no choice at all, sends 1.
        requestBody.setGender(!mFemaleBtn.isChecked() ? 1 : 0);
        // The date is printed with the request pattern from Consts, which is separate from the
        // display pattern used in onDateSet.
        requestBody.setBirthday(DateTimeFormat.forPattern(Consts.DATE_FORMAT_FOR_REQUEST).print(mBirthdayDate));
        // The phone comes from shared preferences, not from this screen, so this relies on an
        // earlier step having stored it.
        requestBody.setPhone(SharedPreferencesHelper.getPhone());
        requestBody.setToken(FirebaseInstanceId.getInstance().getToken());
        requestBody.setPlatform("Android");
        requestBody.setPlatformVersion(Build.VERSION.RELEASE);
        RequestsFactory.requestCreateProfile(requestBody);
    }


    @OnClick(R.id.cpf_year_of_birthday)
    public void onBirthdayViewClick() {
        LLog.e(TAG, "onBirthdayViewClick");
        setCurrentDate();
    }

    /**
     * Receives the picked date from the picker and stores it as the birthday.
     */
    private class CustomDatePickerListener implements DatePickerDialog.OnDateSetListener {

        private final String TAG = CustomDatePickerListener.class.getSimpleName();

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            LLog.e(TAG, "onDateSet - " + year + ", " + monthOfYear + ", " + dayOfMonth);

            // The picker counts months from 0 and Joda counts from 1, hence the +1; picking 15
            // March gives monthOfYear 2 and month 3 here. The time of day is copied from the
            // previous value, which setCurrentDate made non-null before the picker opened.
            mBirthdayDate = new DateTime(year, monthOfYear + 1, dayOfMonth,
                    mBirthdayDate.getHourOfDay(), mBirthdayDate.getMinuteOfHour(),
                    mBirthdayDate.getSecondOfMinute());
            // WordUtils.capitalize upper-cases the first letter of every word of the formatted
            // date, so a month name printed in lower case starts with a capital.
            mYearOfBithdayET.setText(WordUtils.capitalize(mBirthdayDate.toString(Consts.DATE_FORMAT)));
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent){
        LLog.e(TAG, "onMessageEvent");
        // Only profile replies and server errors are handled; other messages pass through.
        switch (messageEvent.message) {
            case RESPONSE_CREATE_PROFILE:
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                // Unlike in the account screen, link already holds a parsed CreateProfileResponse
                // here, so no JSON parsing or IOException handling is needed.
                CreateProfileResponse createProfileResponse = (CreateProfileResponse) messageEvent.link;
                // The token and user are saved before the home screen is requested.
                if (createProfileResponse.getSuccess()) {
                    // set api key from createProfileResponse
                    SharedPreferencesHelper.setToken(createProfileResponse.getData().getApi_token());
                    // set user from createProfileResponse
                    SharedPreferencesHelper.setUser(createProfileResponse.getData().toJsonString());
                    // open main screen
                    EventBus.getDefault().post(new MessageEvent(Messages.SHOW_HOME_SCREEN, null));
                } else {
                    Snackbar.make(mYearOfBithdayET, R.string.error_register, Snackbar.LENGTH_LONG).show();
                }
                break;
            // A server error only hides the progress bar; no message is shown on this screen.
            case RESPONSE_SERVER_ERROR:
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                break;
        }
    }
}
