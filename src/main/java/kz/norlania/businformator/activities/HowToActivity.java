/*
 * Shows the activity_how_to layout. startMainActivity opens MainActivity and finishes this
 * activity, so Back from the map leaves the app instead of going back to the guide.
 */
package kz.norlania.businformator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.debug.LLog;

/**
 * The launcher: hosts the how-to pages (HowToActivityFragment), whose last Next opens the map.
 */
public class HowToActivity extends AppCompatActivity {
    private static final String TAG = HowToActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);
    }

    public void startMainActivity() {
        LLog.e(TAG, "startMainActivity");
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes this screen off the task's stack.
        finish();
    }
}
