/*
 * Shows the contact-centre screen and sets the toolbar title on each resume; the two click methods
 * hand off to other apps through implicit intents built from string resources.
 */
package kz.norlania.businformator.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.debug.LLog;

/**
 * The contact centre: the call button dials its number, the other view opens its page.
 */
public class ContactCentrFragment extends BaseFragment {
    public static final String TAG = ContactCentrFragment.class.getSimpleName();

    View mCallBtn;
    View mFacebookView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_contact_centr, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.showTitle(getString(R.string.contact_centr_title));
    }

    void onCallBtnClick() {
        LLog.e(TAG, "onCallBtnClick");
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_centr_phone))));
    }

    void onFacebookClick() {
        LLog.e(TAG, "onFacebookClick");
        // The page address comes from a string resource, and ACTION_VIEW lets the browser or a
        // matching app open it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.contact_centr_page))));
    }
}
