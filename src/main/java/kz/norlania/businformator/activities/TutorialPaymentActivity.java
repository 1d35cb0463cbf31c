/*
 * Shows a payment tutorial once, and when the user taps OK, stores a preference saying not to show
 * it again before closing.
 */
package kz.norlania.businformator.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.debug.LLog;

public class TutorialPaymentActivity extends AppCompatActivity {
  private final static String TAG = TutorialPaymentActivity.class.getSimpleName();
  View mOkBtn;
  private SharedPreferences prefs;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    LLog.e(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tutorial_payment_activity);
    // ButterKnife.bind uses TutorialPaymentActivity_ViewBinding, which sets mOkBtn and makes a
    // click on it call onOkBtnClick.
    ButterKnife.bind(this);
  }

  public void onOkBtnClick() {
    LLog.e(TAG, "onOkBtnClick");
    prefs = getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
    // commit writes synchronously, so the flag is saved before the activity finishes.
    prefs.edit().putBoolean("key_show_payment_tutorial", false).commit();
    this.finish();
  }
}
