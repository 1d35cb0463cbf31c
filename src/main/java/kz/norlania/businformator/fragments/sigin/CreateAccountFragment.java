/*
 * Collects a phone number and a consent checkbox, and starts registration once both pass their
 * checks. The Next menu item and the keyboard Done action both lead to sendRegisterRequest. That
 * method shows the progress bar over the event bus and hands the stripped number to
 * RequestsFactory. The reply comes back as a MessageEvent to onMessageEvent, which hides the
 * progress bar and parses the JSON body. On success it posts the same stripped number so the
 * verification-code screen can open. Tapping the policy text opens the policy screen instead.
 */
package kz.norlania.businformator.fragments.sigin;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.IOException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.MaskEditText.MaskedEditText;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.RegisterRequestBody;
import kz.norlania.businformator.network.responsebody.RegisterResponse;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * {@link SignInBaseFragment} subclass.
 */
public class CreateAccountFragment extends SignInBaseFragment {

    private static final String TAG = CreateAccountFragment.class.getSimpleName();

    /**
     * Bound views are null until ButterKnife.bind runs in onCreateView, so nothing may touch them
     * before that.
     */
    @BindView(R.id.caf_phone_number)
    MaskedEditText mPhoneNumberET;
    @BindView(R.id.caf_politics)
    TextView mPoliticsTV;
    @BindView(R.id.caf_politics_check)
    CheckBox mPoliticsCB;

    public CreateAccountFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);

        // Binding must come before init, because init attaches a listener to the phone field.
        ButterKnife.bind(this, view);

        init();

        // Without this flag onCreateOptionsMenu is not called and the Next item never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();

        mMainActivity.setTitle(R.string.autorization);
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
                sendRegisterRequest();
                break;
        }
        // The Next item is handled here, but the call still falls through to the base class, and
        // its return value is passed on.
        return super.onOptionsItemSelected(item);
    }


    private void init(){
        LLog.e(TAG, "init");
        mPhoneNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                // Only the Done action sends. Other editor actions return false, so the framework
                // keeps its default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    LLog.e(TAG, "onEditorAction");
                    sendRegisterRequest();
                    return true;
                }
                return false;
            }
        });
    }


    private void sendRegisterRequest() {
        LLog.e(TAG, "sendRegisterRequest");
        // The keyboard is hidden on every path, including when a check fails.
        hideKeyboard();
        // Consent is checked first, so with the box unchecked the consent message shows even if
        // the number is also invalid.
        if (mPoliticsCB.isChecked()){
            if (checkPhoneNumber()) {
                // The progress bar is shown only when a request is actually sent; onMessageEvent
                // hides it again for both reply kinds.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, true));
                RegisterRequestBody requestBody = new RegisterRequestBody();
                // Dashes and spaces are removed here the same way checkPhoneNumber and the success
                // branch of onMessageEvent remove them, so all three work on one string.
                requestBody.setPhoneNumber(mPhoneNumberET.getText().toString()
                        .replace("-", "").replace(" ", ""));
                RequestsFactory.requestRegistration(requestBody);
            }else {
                Snackbar.make(mPhoneNumberET, R.string.incorrect_phone_number, Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(mPhoneNumberET, R.string.require_consent, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the characters left after removing dashes and spaces; 12 or more passes. For example
     * "+7 701 123-45-67" becomes "+77011234567", exactly 12, so it passes, while one digit fewer
     * fails. Any other character, such as a plus sign or a letter, still counts toward the length.
     */
    private boolean checkPhoneNumber() {
        LLog.e(TAG, "checkPhoneNumber");
        return mPhoneNumberET.getText().toString()
                .replace("-", "").replace(" ", "").length() >= 12;

    }


    /**
     * Called by the binding class when the policy text is tapped; the keyboard is hidden before
     * the screen changes.
     */
    @OnClick(R.id.caf_politics)
    public void onPoliticsClick(){
        LLog.e(TAG, "onPoliticsClick");
        hideKeyboard();
        mMainActivity.showPoliticsScreen();
    }


    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent){
        LLog.e(TAG, "onMessageEvent");
        try {
            // Messages other than the two handled below are ignored.
            switch (messageEvent.message) {
                case RESPONSE_REGISTRATION:
                    // The progress bar is hidden before the body is read, so it is gone even if
                    // reading throws.
                    EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                    // Here link is expected to hold an OkHttp ResponseBody. string() reads the
                    // whole body and can throw IOException, which is caught below.
                    RegisterResponse registerResponse = new Gson().fromJson(((ResponseBody) messageEvent.link).string(), RegisterResponse.class);
                    // Only a success value of exactly 1 counts; any other value shows the generic
                    // registration error.
                    if (registerResponse.getSuccess() == 1) {
                        Snackbar.make(mPhoneNumberET, registerResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                        // The number is read again from the field at reply time, not taken from
                        // the request, so edits made while waiting are what gets passed on.
                        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_VERIFIATION_CODE_SCREEN,
                                mPhoneNumberET.getText().toString().replace("-", "").replace(" ", "")));
                    } else {
                        Snackbar.make(mPhoneNumberET, R.string.error_register, Snackbar.LENGTH_LONG).show();
                    }
                    break;
                case RESPONSE_SERVER_ERROR:
                    EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                    Snackbar.make(mPhoneNumberET, R.string.error_register, Snackbar.LENGTH_LONG).show();
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(mPhoneNumberET, R.string.error_register, Snackbar.LENGTH_LONG).show();
        }
    }
}
