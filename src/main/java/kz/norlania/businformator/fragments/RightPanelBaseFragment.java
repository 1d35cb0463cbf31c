/*
 * Base fragment that stores its host activity as a RightPanelActivity in onCreate, so subclasses
 * can call that activity's panel methods.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import kz.norlania.businformator.activities.RightPanelActivity;

public class RightPanelBaseFragment extends Fragment {
    private static final String TAG = RightPanelBaseFragment.class.getSimpleName();

    protected RightPanelActivity mRightPanelActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosting this in any other activity type fails with ClassCastException here, and the
        // field stays null until onCreate runs.
        mRightPanelActivity = (RightPanelActivity) getActivity();
    }

}
