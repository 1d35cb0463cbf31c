package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import kz.norlania.businformator.activities.MainActivity;

/**
 * Base of the screens MainActivity shows: mMainActivity is the host, set in onCreate.
 */
public class BaseFragment extends Fragment {

    protected MainActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity or this cast throws.
        mMainActivity = (MainActivity) getActivity();
    }
}
