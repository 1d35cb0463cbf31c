/*
 * Base for the cabinet screens. It caches the hosting ProfileActivity when the fragment is created
 * and ties each fragment's subscription to the default EventBus to the start/stop lifecycle, so
 * subclass @Subscribe handlers get events only while the fragment is started.
 * ProfileCabinetFragment is the exception and keeps its subscription after stop.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kz.norlania.businformator.activities.ProfileActivity;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

public class CabinetBaseFragment extends Fragment {
    private static final String TAG = CabinetBaseFragment.class.getSimpleName();
    protected ProfileActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other activity; subclasses rely on this
        // field in onResume and for system services.
        mMainActivity = (ProfileActivity) getActivity();
    }

    @Override
    public void onStart() {
        LLog.e(TAG, "onStart");
        super.onStart();
        // The check stops EventBus from throwing on a second registration, which would happen when
        // a ProfileCabinetFragment restarts, since it is never unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        LLog.e(TAG, "onStop");
        if (!(this instanceof ProfileCabinetFragment))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void hideKeyboard() {
        LLog.e(TAG, "hideKeyboard");
        // With no focused view there is no window token to use, so nothing happens.
        View view = mMainActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(mMainActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
