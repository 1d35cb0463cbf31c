/*
 * Inflates fragment_about_app, fills its version text with this app's versionName from the package
 * manager, and sets the screen title through the main activity each time the screen resumes.
 */
package kz.norlania.businformator.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.debug.LLog;

/**
 * The about screen: the logo and the app's version.
 */
public class AboutAppFragment extends BaseFragment {
    public static final String TAG = AboutAppFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        try {
            // Looks up the app's own package; if the name is not found, the exception is printed
            // and the version text keeps whatever the layout gives it.
            String version = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_app_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, so it is shown again when the user comes back to this
        // screen from another.
        mMainActivity.showTitle(getString(R.string.about_title));
    }
}
