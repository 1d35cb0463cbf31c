/*
 * Runs the sign-in flow as a series of fragments inside one activity and moves between screens in
 * response to EventBus messages. It starts on account creation, moves to code verification with
 * the phone number, then to profile creation, and finally hands off to MainActivity. A progress
 * bar can be toggled by message at any step. The privacy policy screen is opened through a direct
 * public call instead.
 */
package kz.norlania.businformator.activities;

import android.content.Intent;
import android.os.Bundle;

import kz.norlania.businformator.fragments.sigin.CreateAccountFragment;
import kz.norlania.businformator.fragments.sigin.CreateProfileFagment;
import kz.norlania.businformator.fragments.sigin.PrivacyPolicyFragment;
import kz.norlania.businformator.fragments.sigin.VerificationCodeFragment;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.Subscribe;

public class SignInActivity extends BaseActivity {
  private final static String TAG = SignInActivity.class.getSimpleName();

  @Override
  public void init() {
    LLog.e(TAG, "init");
    super.init();
    showCreateAccountScreen();
  }

  private void showCreateAccountScreen() {
    LLog.e(TAG, "showCreateAccountScreen");
    showHomeButton(false);
    // The second showFragment argument is false here and for the profile screen, and true only for
    // the verification and policy screens.
    showFragment(new CreateAccountFragment(), false);
  }

  private void showVerificationCodeScreen(String phone) {
    LLog.e(TAG, "showVerificationCodeScreen");
    Bundle args = new Bundle();
    // The phone number reaches the verification fragment under Consts.KEY_PHONE, so that fragment
    // must read the same key.
    args.putString(Consts.KEY_PHONE, phone);
    VerificationCodeFragment fragment = new VerificationCodeFragment();
    fragment.setArguments(args);
    showFragment(fragment, true);
  }

  private void showCreateProfileScreen() {
    LLog.e(TAG, "showCreateProfileScreen");
    showFragment(new CreateProfileFagment(), false);
  }

  private void showHomeScreen() {
    LLog.e(TAG, "showHomeScreen");
    startActivity(new Intent(this, MainActivity.class));
    // Finishing removes sign-in from the task, so pressing back in MainActivity does not come back
    // here.
    this.finish();
  }

  public void showPoliticsScreen() {
    setTitle("");
    showFragment(new PrivacyPolicyFragment(), true);
  }

  @Subscribe
  public void onMessageEvent(MessageEvent event) {
    LLog.e(TAG, "onMessageEvent");
    switch (event.message) {
      case SHOW_VERIFIATION_CODE_SCREEN:
        showVerificationCodeScreen((String) event.link);
        break;
      case SHOW_CREATE_PROFILE_SCREEN:
        showCreateProfileScreen();
        break;
      case SHOW_HOME_SCREEN:
        showHomeScreen();
        break;
      case SHOW_PROGRESSBAR:
        showProgressBar((Boolean) event.link);
        break;
    }
  }

}
