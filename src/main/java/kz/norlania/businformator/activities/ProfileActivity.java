package kz.norlania.businformator.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import kz.norlania.businformator.fragments.cabinet.CardInfoPaymentFagment;
import kz.norlania.businformator.fragments.cabinet.EditProfileFagment;
import kz.norlania.businformator.fragments.cabinet.EpayFragment;
import kz.norlania.businformator.fragments.cabinet.InputMoneySelectionFragment;
import kz.norlania.businformator.fragments.cabinet.ProfileCabinetFragment;
import kz.norlania.businformator.fragments.cabinet.QrCodeFragment;
import kz.norlania.businformator.fragments.cabinet.TicketsInfoFragment;
import kz.norlania.businformator.service.ForegroundScanService;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The personal cabinet: opens on the profile and tickets and switches its screens, the QR reader
 * and the beacon scanner on the messages the cabinet fragments post.
 */
public class ProfileActivity extends BaseActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    @Override
    public void init() {
        LLog.e(TAG, "init");
        super.init();
        showFragment(new ProfileCabinetFragment(), false);
    }

    /**
     * Screens reached by a server reply: the wait for it is over.
     */
    private void showFragment(Fragment fragment, String key, String value) {
        showProgressBar(false);
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    /**
     * A bus link the cabinet was opened with counts as the bus found; it is used once.
     */
    private void checkDeepLinking() {
        Uri data = getIntent().getData();
        if (data != null) {
            getIntent().setData(null);
            EventBus.getDefault().post(new MessageEvent(Messages.BEACON_DETECTED, data.toString()));
        }
    }

    /**
     * Runs on the main thread: replies arrive from network threads and screens change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);
        switch (event.message) {
            case SHOW_PROGRESSBAR:
                showProgressBar((Boolean) event.link);
                break;
            case SHOW_EDIT_PROFILE_SCREEN:
                showFragment(new EditProfileFagment(), true);
                break;
            case SHOW_SELECT_PAYMENT_SCREEN:
                showFragment(new InputMoneySelectionFragment(), true);
                break;
            case SHOW_INFO_TICKETS_SCREEN:
                showFragment(new TicketsInfoFragment(), true);
                break;
            case SHOW_CARD_INFO_PAYMENT_SCREEN:
                showFragment(new CardInfoPaymentFagment(), "data", event.link.toString());
                break;
            case SHOW_EPAY_SCREEN:
                showFragment(new EpayFragment(), Consts.KEY_EPAY_PAGE, (String) event.link);
                break;
            case SHOW_PROFILE_CABINET_SCREEN:
                // A new cabinet shows the stored profile and tickets as they are now.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(new ProfileCabinetFragment(), false);
                break;
            case SHOW_QR_READER:
                showFragment(new QrCodeFragment(), true);
                break;
            case RETURN_TO_PROFILE_CABINET:
                getSupportFragmentManager().popBackStackImmediate();
                // The cabinet takes a scanned bus the same way as a beacon.
                EventBus.getDefault().post(new MessageEvent(Messages.BEACON_DETECTED, event.link));
                break;
            case START_BEACON_SCAN:
                startService(ForegroundScanService.createIntent(this));
                break;
            case STOP_BEACON_SCAN:
                stopService(ForegroundScanService.createIntent(this));
                break;
            case CHECK_DEEP_LINKING:
                checkDeepLinking();
                break;
            case NEED_AUTH:
                // The server no longer knows the stored token: sign in again.
                startActivity(new Intent(this, SignInActivity.class));
                finish();
                break;
        }
    }
}
