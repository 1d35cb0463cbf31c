/*
 * Runs the screen where the user types the SMS code for the phone number passed in the fragment
 * arguments. The code is submitted from the next menu item, the keyboard Done action or a click on
 * the no-code label. Each of these builds a CheckSmsCodeRequestBody and hands it to
 * RequestsFactory after posting a show-progress event. The reply comes back later as a
 * MessageEvent to onMessageEvent. That method hides the progress and either saves the phone, token
 * and user and requests the next screen, or shows an error and resets the field. Views are bound
 * by VerificationCodeFragment_ViewBinding inside onCreateView, before init touches them.
 */
package kz.norlania.businformator.fragments.sigin;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import kz.norlania.businformator.R;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.requestbody.CheckSmsCodeRequestBody;
import kz.norlania.businformator.network.responsebody.CheckSmsCodeResponse;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VerificationCodeFragment extends SignInBaseFragment
{
	private static final String TAG = VerificationCodeFragment.class.getSimpleName();

	// Bound in VerificationCodeFragment_ViewBinding
	TextView mTitleTV;
	/**
	 * Source of the submitted code; its text is cleared after a rejected code.
	 */
	EditText mCodeET;
	TextView mNoCodeTV;

	/**
	 * Stays empty when the fragment has no arguments; it is sent with the code and saved once the
	 * code is accepted.
	 */
	private String mPhoneNumber = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LLog.e(TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.fragment_verification_code, container, false);
		// Binding must come before init(), which dereferences mCodeET and would otherwise hit a
		// null field.
		ButterKnife.bind(this, rootView);

		init();

		// Without this the fragment's onCreateOptionsMenu is not called and the next item never
		// appears.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume()
	{
		LLog.e(TAG, "onResume");

		super.onResume();

		mMainActivity.setTitle(R.string.autorization);
		mMainActivity.setHomeIndicator(R.drawable.ic_arrow_back_black_24px);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		LLog.e(TAG, "onCreateOptionsMenu");
		
		inflater.inflate(R.menu.menu_next, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LLog.e(TAG, "");

		// The next item submits the code, but the return value still comes from the base class
		// rather than reporting the item as handled.
		if (item.getItemId() == R.id.menu_next) {
			sendVerificationCodeRequest();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		LLog.e(TAG, "onPrepareOptionsMenu");

		menu.findItem(R.id.menu_next);

		super.onPrepareOptionsMenu(menu);
	}

	private void init()
	{
		LLog.e(TAG, "init");

		if (getArguments() != null) {
			// getString returns null if the bundle lacks the key, replacing the empty default.
			mPhoneNumber = getArguments().getString(Consts.KEY_PHONE);
		}

		mCodeET.requestFocus();

		mCodeET.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
				LLog.e(TAG, "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				LLog.e(TAG, "onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				LLog.e(TAG, "afterTextChanged");
				// Every edit invalidates the options menu, so onPrepareOptionsMenu runs again
				// after each change.
				validateCodeLength(editable.toString());
			}
		});

		mCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only Done is consumed; other actions return false so the editor's default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					LLog.e(TAG, "onEditorAction");
					sendVerificationCodeRequest();
					return true;
				}

				return false;
			}
		});
	}

	private boolean isValid(String number)
	{
		LLog.e(TAG, "isValid");

		// Spaces are ignored when counting, so "12 34" gives length 4 and passes, while "12 3"
		// gives 3 and fails.
		return number.replace(" ", "").length() >=  4;
	}

	private void validateCodeLength(String code)
	{
		LLog.e(TAG, "validateCodeLength");

		mMainActivity.invalidateOptionsMenu();
	}


	private void sendVerificationCodeRequest()
	{
		LLog.e(TAG, "sendVerificationCodeRequest");

		hideKeyboard();

		// The progress bar shown here is hidden again in onMessageEvent on both the success and
		// the server-error replies.
		EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, true));

		CheckSmsCodeRequestBody body = new CheckSmsCodeRequestBody();

		body.setPhone(mPhoneNumber);
		// Spaces are stripped, so "12 34" is sent as "1234".
		body.setSmsCode(mCodeET.getText().toString().replace(" ", ""));
		body.setPush_token(FirebaseInstanceId.getInstance().getToken());
		body.setPlatform("Android");
		body.setPlatformVersion(Build.VERSION.RELEASE);

		// Nothing is returned here; the outcome arrives as a MessageEvent handled by
		// onMessageEvent.
		RequestsFactory.sendSmsCodeRequest(body);
	}

	private void repeateEnterCodeAfterMistake()
	{
		LLog.e(TAG, "repeateEnterCodeAfterMistake");

		mNoCodeTV.setVisibility(View.GONE);
		// Clearing the text also fires afterTextChanged, refreshing the menu.
		mCodeET.setText("");
		mTitleTV.setText(R.string.repeate_enter_code);
	}

	public void onNoCodeClick()
	{
		LLog.e(TAG, "onNoCodeClick");
		sendVerificationCodeRequest();
	}

	@Subscribe
	public void onMessageEvent(MessageEvent event) {
		LLog.e(TAG, "onMessageEvent");

		switch (event.message)
		{
			case RESPONSE_SMS_CODE:
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
                // The cast relies on a RESPONSE_SMS_CODE event carrying a CheckSmsCodeResponse in
                // link.
                CheckSmsCodeResponse response = (CheckSmsCodeResponse) event.link;
                if (response.getSuccess() == 1) {

                    // The phone is saved before branching, so both the new-profile and home paths
                    // have it stored.
                    SharedPreferencesHelper.setPhone(mPhoneNumber);

                    // Success with no data leads to profile creation; with data, the token and
                    // user JSON are stored before the home screen is requested.
                    if (response.getData() == null) {
                        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_CREATE_PROFILE_SCREEN, null));
                    } else {
                        SharedPreferencesHelper.setToken(response.getData().getApi_token());
                        SharedPreferencesHelper.setUser(response.getData().toJsonString());
						EventBus.getDefault().post(new MessageEvent(Messages.SHOW_HOME_SCREEN, null));
                    }
                } else {
                    // On a rejected code the server's own message is shown, then the field is
                    // reset for another try.
                    Snackbar.make(mCodeET, response.getMessage(), Snackbar.LENGTH_LONG).show();
                    repeateEnterCodeAfterMistake();
                }
                break;

			case RESPONSE_SERVER_ERROR:
				EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PROGRESSBAR, false));
				// Unlike a rejected code, a server error leaves the typed code and title as they
				// are.
				Snackbar.make(mCodeET, R.string.error_register, Snackbar.LENGTH_LONG).show();
				break;
		}
	}
}
