/*
 * Gives every sign-in screen the host SignInActivity, taken in onCreate, and keeps the fragment
 * registered on the default EventBus from onStart to onStop, so subclasses receive messages only
 * while started. EventBus refuses to register an object that has no @Subscribe method, so each
 * subclass needs one.
 */
package kz.norlania.businformator.fragments.sigin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kz.norlania.businformator.activities.SignInActivity;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the sign-in screens: they talk to SignInActivity and get the bus events while started.
 */
public class SignInBaseFragment extends Fragment {
    private static final String TAG = SignInBaseFragment.class.getSimpleName();
    protected SignInActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (SignInActivity) getActivity();
    }

    @Override
    public void onStart() {
        LLog.e(TAG, "onStart");
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        LLog.e(TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void hideKeyboard() {
        LLog.e(TAG, "hideKeyboard");
        // The focused view supplies the window token the keyboard belongs to; with nothing focused
        // there is no keyboard to hide, and the call does nothing.
        View view = mMainActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(mMainActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
