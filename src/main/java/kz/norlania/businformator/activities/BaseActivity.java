/*
 * Gives its subclasses one layout and lifecycle: onCreate inflates activity_base, finds the
 * toolbar, title view and progress overlay, makes the toolbar the action bar, and only then calls
 * init(). Because of that order, an init() override can already call showFragment or
 * showProgressBar. Each subclass gets an EventBus registration in onStart that onStop removes. The
 * toolbar's home button calls onBackPressed.
 */
package kz.norlania.businformator.activities;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the screens that swap fragments on EventBus messages: a toolbar with its own title view,
 * one fragment container and a progress overlay. Subclasses fill the container in init() and carry
 * the @Subscribe methods; they are registered on EventBus from onStart to onStop.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    protected Toolbar mToolbar;
    protected TextView mTitleTV;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mToolbar = findViewById(R.id.base_toolbar);
        mTitleTV = findViewById(R.id.base_toolbar_title);
        mProgressBar = findViewById(R.id.base_progressbar);
        setSupportActionBar(mToolbar);
        // The toolbar's own title is hidden so that only mTitleTV shows it, and onTitleChanged
        // copies every new title there.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Called last, so the container, the toolbar and the action bar all exist when a
        // subclass's init runs.
        init();
    }

    /**
     * Hook for subclasses: this version only logs, so an override may skip super.
     */
    public void init() {
        LLog.e(TAG, "init");
    }

    @Override
    protected void onStart() {
        // Registered before the fragments start, so their first messages reach the subclass.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Paired with the register call in onStart. The isRegistered check there matters because
        // EventBus refuses a second registration of the same object.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // mTitleTV stays null until onCreate has found it, so title changes that arrive before
        // that are skipped.
        if (mTitleTV != null)
            mTitleTV.setText(title);
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        LLog.e(TAG, "showFragment");
        // The simple class name is both the tag and the back stack name, so two fragments of the
        // same class share one name.
        String backStateName = fragment.getClass().getSimpleName();
        // With the back stack it uses commit(), which throws if state was already saved. Without
        // it, commitAllowingStateLoss lets a root swap go through late, but the swap may be lost
        // when the activity is restored.
        if (addToBackStack)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.base_container, fragment, backStateName)
                    .addToBackStack(backStateName)
                    .commit();
        else
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.base_container, fragment, backStateName)
                    .commitAllowingStateLoss();
    }

    public void showHomeButton(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    public void setHomeIndicator(@DrawableRes int indicator) {
        ActionBar actionBar = getSupportActionBar();
        // The up button has to be on for the custom indicator to show.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(indicator);
    }

    public void showProgressBar(Boolean show) {
        // The parameter is a boxed Boolean, so a null value throws NullPointerException on
        // unboxing.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like Back: it pops the fragment back stack or, if that is
        // empty, leaves the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
