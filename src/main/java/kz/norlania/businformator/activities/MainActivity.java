/*
 * Runs the app's main screen: a toolbar holding a title, a subtitle and a route spinner, a
 * navigation drawer, and one container whose fragment is swapped as the user picks menu items or
 * as EventBus messages arrive. Lifecycle methods start the schedule fetch and the version check,
 * stay registered on EventBus from the first onStart until onDestroy, and listen for connectivity
 * broadcasts only while resumed. Messages posted elsewhere reach onMessageEvent, which hands them
 * to the screen helpers, and push or widget extras reach checkPush through onNewIntent. The
 * back-stack depth and mBusStopServerId together decide whether the toolbar shows the drawer icon
 * or an up arrow, and what back does.
 */
package kz.norlania.businformator.activities;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.connection.VolleyRequestManager;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.fragments.AboutAppFragment;
import kz.norlania.businformator.fragments.AstraPlatFragment;
import kz.norlania.businformator.fragments.AstraPlatInfoFragment;
import kz.norlania.businformator.fragments.ComplaintsFragment;
import kz.norlania.businformator.fragments.ComplaintsInfoFragment;
import kz.norlania.businformator.fragments.ComplaintsListFragment;
import kz.norlania.businformator.fragments.ContactCentrFragment;
import kz.norlania.businformator.fragments.GoogleMapFragment;
import kz.norlania.businformator.fragments.NewsFragment;
import kz.norlania.businformator.fragments.NewsInfoFragment;
import kz.norlania.businformator.fragments.SchedulesFragment;
import kz.norlania.businformator.model.News;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.network.RequestsFactory;
import kz.norlania.businformator.network.responsebody.CreateProfileResponse;
import kz.norlania.businformator.receivers.NetworkChangeReceiver;
import kz.norlania.businformator.service.ForegroundScanService;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.Keys;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.utils.font.RobotoTypefaceSpan;
import kz.norlania.businformator.utils.font.TypefaceUtil;
import kz.norlania.businformator.widgets.SingleWidget;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener,
        NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in onCreate, so these views are null until after setContentView
     * has run.
     */
    @BindView(R.id.drawer_layout) DrawerLayout mDrawer;
    @BindView(R.id.nav_view) NavigationView mNavView;
    @BindView(R.id.schedule_type_spinner) Spinner mSpinner;
    @BindView(R.id.toolbar_title) RobotoBoldTextView mTitle;
    @BindView(R.id.toolbat_subtitle) RobotoTextView mSubTitle;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Switch inside the notification menu item's action view; its checked state mirrors the
     * "key_show_notification" preference.
     */
    private SwitchCompat mNotificationSwithOnOff;
    /**
     * Built once in onCreate and reused, so stopService in onResume and startService in onPause
     * address the same service.
     */
    private Intent serviceIntent;
    /**
     * The last toast is kept so showToast can cancel it before showing the next one, instead of
     * letting long toasts queue up.
     */
    private Toast mToast;
    /**
     * A new receiver is created in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Empty means no bus stop is selected. SET_BUSSTOP_SERVER_ID sets it, and any non-empty value
     * changes both back handling and the toolbar icon.
     */
    private String mBusStopServerId = "";
    /**
     * Installed versionName. It stays empty if the package lookup fails, and onResume then skips
     * the update check.
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_google_activity);
        ButterKnife.bind(this);
        try {
            // A NameNotFoundException is only printed, leaving version empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
        serviceIntent = ForegroundScanService.createIntent(this);
        // initToolbar must run before init, because init calls shouldDisplayHomeUp, which uses
        // getSupportActionBar, and that is null until setSupportActionBar has run.
        initToolbar();
        init();
        // Stays hidden until some screen calls showSubtitles with non-empty text.
        mSubTitle.setVisibility(View.GONE);
        // The right panel lists its routes from the stored schedules, so they are fetched at start.
        VolleyRequestManager.getInstance(this).sendScheduleRequest();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LLog.e(TAG, "onPostCreate");
        // A failing syncState is only logged, so it cannot abort activity creation.
        try {
            mDrawerToggle.syncState();
        } catch (Exception e) {
            LLog.e(TAG, "onPostCreate. error: " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle redraw its indicator after rotation or other configuration changes.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        LLog.e(TAG, "onStart");
        super.onStart();
        // Unregistering happens only in onDestroy, so after onStop and a later onStart the
        // activity is still registered; this guard avoids a second register call, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        LLog.e(TAG, "onDestroy");
        // Matches the registration in onStart, so events are delivered even while the activity is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        LLog.e(TAG, "onNewIntent");
        // Extras of an intent delivered to the already running activity, such as a push or widget
        // tap, are routed by checkPush.
        checkPush(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is stopped while the screen is in the foreground; onPause decides whether to
        // start it again.
        stopService(serviceIntent);
        // The server's answer comes back as a RESPONSE_NEED_UPDATE message handled in
        // onMessageEvent.
        if (!version.equalsIgnoreCase(""))
            RequestsFactory.checkNeedUpdate(version);
        // A fresh receiver each time pairs one register call in onResume with one unregister call
        // in onPause.
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        // The service is started only if checkBluetoothActive passes, the stored token is longer
        // than 10 characters, and no running instance of ForegroundScanService is found.
        if (checkBluetoothActive())
            if ((SharedPreferencesHelper.getToken().length() > 10)
                    && (!isMyServiceRunning(ForegroundScanService.class)))
                startService(serviceIntent);
        // Unregistered before super.onPause, mirroring the registration in onResume.
        unregisterNetworkChanges();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a bus stop is selected, back reopens its info activity instead of popping the
        // fragment stack. The state is cleared only by a SET_BUSSTOP_SERVER_ID message carrying an
        // empty string.
        if (mBusStopServerId.length() > 0)
            showBusStopInfo(mBusStopServerId);
        else
            super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        LLog.e(TAG, "onBackStackChanged");
        // Each push or pop re-evaluates whether the toolbar shows the drawer icon or the up arrow.
        shouldDisplayHomeUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        LLog.e(TAG, "onSupportNavigateUp");
        // Pops one back-stack entry; onBackStackChanged then restores the drawer icon once the
        // stack is empty.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        LLog.e(TAG, "onNavigationItemSelected");
        // Each screen item logs an Answers event when AstraBusApi.useAnswers is set and then swaps
        // the main fragment; the drawer is closed afterwards.
        switch (item.getItemId()) {
            case R.id.nav_about:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_AboutClick"));
                showAboutScreen();
                break;
            case R.id.nav_astra_bus:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_AstraBusClick"));
                showMapScreen(false);
                break;
            case R.id.nav_astra_plat:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_AstraPlatClick"));
                showAstraPlatScreen();
                break;
            case R.id.nav_complaint:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_ComplaintsClick"));
                showComplaintsListScreen();
                break;
            case R.id.nav_contact_centr:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_ContactCentrClick"));
                showContactCentrScreen();
                break;
            case R.id.nav_news:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_NewsClick"));
                showNewsScreen();
                break;
            case R.id.nav_notification:
                // Only the switch is toggled; its listener in init does the saving and the server
                // call. Returning early keeps the drawer open.
                mNotificationSwithOnOff.setChecked(!mNotificationSwithOnOff.isChecked());
                return true;
            case R.id.nav_shedule:
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_ScheduleClick"));
                showScheduleScreen();
                break;
        }
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Cancels the previous toast first, so only the newest message is shown.
     */
    public void showToast(String text) {
        LLog.e(TAG, "showToast");
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void showSignInScreen() {
        LLog.e(TAG, "showSignInScreen");
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void showProfileCabinetScreen() {
        LLog.e(TAG, "showProfileCabinetScreen");
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Lets hosted fragments fill and listen to the toolbar's route spinner.
     */
    public Spinner getSpinner() {
        LLog.e(TAG, "getRoutesSpinner");
        return mSpinner;
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        LLog.e(TAG, "onMessageEvent - " + event.message);
        switch (event.message) {
            case SHOW_BUS_STOP_SCREEN:
                showBusStopInfo((String) event.link);
                break;
            case SHOW_RIGHT_PANEL:
                showRightPanel();
                break;
            case SHOW_MAP_SCREEN:
                showMapScreen(false);
                break;
            case RESPONSE_NEED_UPDATE:
                // ResponseBody.string reads and closes the body, so it can be read only once.
                ResponseBody body = (ResponseBody) event.link;
                try {
                    JSONObject json = new JSONObject(body.string());
                    // The dialog appears when the server's "version" equals the installed
                    // versionName, ignoring case, and "android" is true. A missing key makes
                    // getString or getBoolean throw a JSONException, which is caught below.
                    if (json.getString("version").equalsIgnoreCase(version) && json.getBoolean("android"))
                        new MaterialStyledDialog.Builder(this)
                                .setStyle(Style.HEADER_WITH_ICON)
                                .setTitle(getString(R.string.attention))
                                .setIcon(R.mipmap.about_logo)
                                .setDescription(getString(R.string.need_update))
                                .setCancelable(false)
                                .setPositiveText(R.string.update)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        // The store app is tried first through the market scheme;
                                        // if no activity handles it, the web store page opens
                                        // instead.
                                        final String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id="
                                                            + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + appPackageName)));
                                        }
                                        // The dialog is not cancelable, so this button is the only
                                        // way it closes.
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                } catch (JSONException e) {
                    // Parsing or reading errors are only printed, and no dialog is shown.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_PAYMENT_PLACES_ON_MAP:
                showMapScreen(true);
                break;
            case SHOW_ASTRAPLAT_INFO_SCREEN:
                showAstraPlatInfoFragment((PaymentPlace) event.link);
                break;
            case SET_BUSSTOP_SERVER_ID:
                // A non-empty id locks the drawer closed and shows the up arrow; an empty id
                // unlocks the drawer again.
                mBusStopServerId = (String) event.link;
                if (mBusStopServerId.length() > 0){
                    setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                else
                    setDrawerIndicatorEnabled(true);
                break;
            case GET_USER_INFO:
                CreateProfileResponse response = (CreateProfileResponse) event.link;
                // On success the user JSON is stored, so calling showQRCodePaymentScreen again now
                // finds a user and opens PaymentActivity.
                if (response != null && response.getSuccess()) {
                    SharedPreferencesHelper.setUser(response.getData().toJsonString());
                    showQRCodePaymentScreen();
                }
                break;
        }
    }

    /**
     * Empty text hides the subtitle; any other text is set and shown.
     */
    public void showSubtitles(String text) {
        LLog.e(TAG, "showSubtitles");
        if (text.equalsIgnoreCase(""))
            mSubTitle.setVisibility(View.GONE);
        else {
            mSubTitle.setText(text);
            mSubTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text hides the title and subtitle and puts the route spinner in its place; non-empty
     * text shows the title and hides the spinner, leaving the subtitle unchanged.
     */
    public void showTitle(String text) {
        LLog.e(TAG, "showSubtitles");
        if (text.equalsIgnoreCase("")) {
            mTitle.setVisibility(View.GONE);
            mSubTitle.setVisibility(View.GONE);
            mSpinner.setVisibility(View.VISIBLE);
        }
        else {
            mTitle.setText(text);
            mTitle.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * A token shorter than 8 characters sends the user to sign in. With a token and a stored user
     * PaymentActivity opens; otherwise user info is requested, and the reply arrives as
     * GET_USER_INFO, which calls this method again.
     */
    public void showQRCodePaymentScreen() {
        LLog.e(TAG, "showQRCodePaymentScreen");
        if (SharedPreferencesHelper.getToken().length() < 8)
            showSignInScreen();
        else {
            if (SharedPreferencesHelper.getUser() != null
                    && (SharedPreferencesHelper.getUser().length() > 0))
                startActivity(new Intent(this, PaymentActivity.class));
            else
                RequestsFactory.requestGetUserInfo();
        }
    }

    /**
     * Runs once from onCreate, after initToolbar, and leaves the map without payment places as the
     * first screen.
     */
    private void init() {
        LLog.e(TAG, "init");
        initDrawer();
        mNotificationSwithOnOff = MenuItemCompat
                .getActionView(mNavView.getMenu().findItem(R.id.nav_notification))
                .findViewById(R.id.switch_notification);
        // Defaults to true when the preference has never been written.
        mNotificationSwithOnOff.setChecked(
                getSharedPreferences("main_prefs", MODE_PRIVATE).getBoolean("key_show_notification", true));
        mNotificationSwithOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("Menu_NotificationClick"));
                // A change is saved locally, sent to the server with the Firebase token, and
                // mirrored by subscribing to or unsubscribing from the push topic.
                getSharedPreferences("main_prefs", MODE_PRIVATE).edit()
                        .putBoolean("key_show_notification", isChecked).apply();
                sendSwitchOnOffNotificationRequest(isChecked);
                if (isChecked)
                    FirebaseMessaging.getInstance().subscribeToTopic(Keys.KEY_PUSH_ENABLED);
                else
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(Keys.KEY_PUSH_ENABLED);
            }
        });
        // Registered before the first screen is shown; that screen is added without a back-stack
        // entry, so the drawer icon stays visible.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();
        showMapScreen(false);
    }

    private void initToolbar() {
        LLog.e(TAG, "initToolbar");
        setSupportActionBar(mToolbar);
        // The built-in title is turned off, so titles appear only through the custom mTitle view.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setText(R.string.app_name);
    }

    private void initDrawer(){
        LLog.e(TAG, "initDrawer");
        // The toggle is tied to the toolbar, so its navigation icon opens the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        Menu menu = mNavView.getMenu();
        // Only items directly in the menu are restyled; items inside submenus are not visited.
        for (int i = 0; i < menu.size(); ++i)
            applyFontToMenuItem(menu.getItem(i));
        mNavView.setNavigationItemSelectedListener(this);
        // The header (the user's place in the drawer) opens the cabinet for a signed-in user, else sign-in.
        mNavView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getToken().length() < 8)
                    showSignInScreen();
                else
                    showProfileCabinetScreen();
            }
        });

        // Used when the drawer indicator is disabled and the icon is the up arrow; routing through
        // onBackPressed means a selected bus stop reopens its info screen.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LLog.e(TAG, "onClick");
                onBackPressed();
            }
        });
    }

    /**
     * The bold Roboto span covers the whole title, from index 0 to its length.
     */
    private void applyFontToMenuItem(MenuItem menuItem) {
        LLog.e(TAG, "applyFontToMenuItem");
        Typeface font = TypefaceUtil.getTypefaceBold(this);
        SpannableString newTitle = new SpannableString(menuItem.getTitle());
        newTitle.setSpan(new RobotoTypefaceSpan("", font), 0,
                newTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(newTitle);
    }

    /**
     * Disabling the indicator also locks the drawer closed, so it cannot be swiped open while the
     * up arrow is shown.
     */
    public void setDrawerIndicatorEnabled(boolean isEnabled) {
        LLog.e(TAG, "setDrawerIndicatorEnabled");
        if(mDrawerToggle != null)
            mDrawerToggle.setDrawerIndicatorEnabled(isEnabled);

        if(mDrawer != null) {
            int lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;

            if (!isEnabled)
                lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
            mDrawer.setDrawerLockMode(lockMode);
        }
    }

    private void shouldDisplayHomeUp(){
        LLog.e(TAG, "shouldDisplayHomeUp");
        // For example, depth 0 on the map gives the drawer icon, while depth 1 after opening
        // NewsInfoFragment gives the up arrow.
        boolean canGoBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if(!canGoBack)
            setDrawerIndicatorEnabled(true);
        else {
            setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(canGoBack);
        }
    }

    /**
     * The class's simple name serves as both fragment tag and back-stack name. Detail screens use
     * a back-stack commit; top-level screens replace the container with commitAllowingStateLoss,
     * which may be lost if state was already saved.
     */
    private void showFragment(Fragment fragment, boolean saveToBackStack) {
        LLog.e(TAG, "showFragment");
        String backStateName = fragment.getClass().getSimpleName();
        if (saveToBackStack)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, fragment, backStateName)
                    .addToBackStack(backStateName)
                    .commit();
        else
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, fragment, backStateName)
                    .commitAllowingStateLoss();
    }

    private void showAboutScreen() {
        LLog.e(TAG, "showAboutScreen");
        showFragment(new AboutAppFragment(), false);
    }

    private void showAstraPlatScreen() {
        LLog.e(TAG, "showAstraPlatScreen");
        showFragment(new AstraPlatFragment(), false);
    }

    public void showAstraPlatInfoFragment(PaymentPlace place) {
        LLog.e(TAG, "showAstraPlatInfoFragment");
        Bundle args = new Bundle();
        // The info fragment reads the place id from the "placeId" argument.
        args.putLong("placeId", place.getFieldId());
        AstraPlatInfoFragment fragment = new AstraPlatInfoFragment();
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    /**
     * clearStack pops one entry before the list replaces the container.
     */
    public void showComplaintsListScreen() {
        LLog.e(TAG, "showComplaintsListScreen");
        clearStack();
        showFragment(new ComplaintsListFragment(), false);
    }

    public void showCreateComplaintScreen() {
        LLog.e(TAG, "showComplaintsListScreen");
        showFragment(new ComplaintsFragment(), true);
    }

    private void showContactCentrScreen() {
        LLog.e(TAG, "showContactCentrScreen");
        showFragment(new ContactCentrFragment(), false);
    }

    private void showNewsScreen() {
        LLog.e(TAG, "showNewsScreen");
        showFragment(new NewsFragment(), false);
    }

    private void showScheduleScreen() {
        LLog.e(TAG, "showScheduleScreen");
        showFragment(new SchedulesFragment(), false);
    }

    /**
     * The flag, under Consts.KEY_IS_PAYMENT, tells the map whether to show payment places instead
     * of the default view.
     */
    private void showMapScreen(boolean showPayments) {
        LLog.e(TAG, "showMapScreen");
        Bundle args = new Bundle();
        args.putBoolean(Consts.KEY_IS_PAYMENT, showPayments);
        GoogleMapFragment fragment = new GoogleMapFragment();
        fragment.setArguments(args);
        showFragment(fragment, false);
    }

    public void showComplaintsInfoFragment(String complaint) {
        Bundle args = new Bundle();
        args.putString("complaint", complaint);
        ComplaintsInfoFragment fragment = new ComplaintsInfoFragment();
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    /**
     * The text, date and url of the news item are passed as plain string arguments.
     */
    public void showNewsInfoScreen(News news) {
        Bundle args = new Bundle();
        args.putString("text", news.getMessage());
        args.putString("date", news.getDate());
        args.putString("url", news.getUrl());
        NewsInfoFragment fragment = new NewsInfoFragment();
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    /**
     * Bus stop details open in a separate activity that gets the server id as an extra.
     */
    private void showBusStopInfo(String id) {
        LLog.e(TAG, "showBusStopInfo");
        Intent intent = new Intent(this, BusStopInfoActivity.class);
        intent.putExtra(Consts.KEY_SERVER_ID, id);
        startActivity(intent);
    }

    private void showRightPanel() {
        LLog.e(TAG, "showRightPanel");
        startActivity(new Intent(this, RightPanelActivity.class));
    }

    /**
     * Keys are checked in this order: notification type, then widget route number, then widget bus
     * stop id; only the first key found is handled.
     */
    private void checkPush(Intent intent) {
        LLog.e(TAG, "checkPush");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey(Consts.KEY_NOTIFICATION_TYPE)) {
                // Any notification type other than "news", ignoring case, opens the complaints
                // list.
                if (bundle.getString(Consts.KEY_NOTIFICATION_TYPE).equalsIgnoreCase("news")) {
                    showNewsScreen();
                } else {
                    showComplaintsListScreen();
                }
            }
            else if (bundle.containsKey(SingleWidget.WIDGET_ROUTE_NUMBER)) {
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("RouteFromWidget"));
                String number = bundle.getString(SingleWidget.WIDGET_ROUTE_NUMBER, "");
                if (number.length() > 0) {
                    // The list holds at most one route and stays empty when the number is not
                    // found in the database; the map receives it as SHOW_SELECTED_ROUTES_ON_MAP.
                    ArrayList<Route> routesList = new ArrayList<>();
                    Route route = Route.getByNumber(HelperFactory.getHelper(), number);
                    if (route != null)
                        routesList.add(route);
                    EventBus.getDefault().post(new MessageEvent(
                            Messages.SHOW_SELECTED_ROUTES_ON_MAP, routesList));
                }
            }
            else if (bundle.containsKey(SingleWidget.WIDGET_BUSSTOP_SERVERID)) {
                if (AstraBusApi.useAnswers)
                    Answers.getInstance().logCustom(new CustomEvent("BusStopFromWidget"));
                String id = bundle.getString(
                        SingleWidget.WIDGET_BUSSTOP_SERVERID, "");
                if (!id.isEmpty())
                    showBusStopInfo(id);
            }
        }
    }

    private void sendSwitchOnOffNotificationRequest(boolean switchedOn) {
        LLog.e(TAG, "sendSwitchOnOffNotificationRequest");
        // Sends the new switch state together with the device's current Firebase token.
        VolleyRequestManager.getInstance(this).sendSwitchOnOffNotificationRequest(switchedOn,
                FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Pops only the top entry; for example, with two entries on the stack one remains.
     */
    private void clearStack() {
        LLog.e(TAG, "clearStack");
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Matches by fully qualified class name against each entry that getRunningServices returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service
                : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Always false, so the background scan service is never started from onPause
    private boolean checkBluetoothActive() {
        LLog.e(TAG, "checkBluetoothActive");
        return false;
    }

    /**
     * A receiver is registered only on API 23 and above. Below that nothing is registered, and
     * unregisterNetworkChanges then catches the resulting IllegalArgumentException.
     */
    private void registerNetworkBroadcastForNougat() {
        LLog.e(TAG, "registerNetworkBroadcastForNougat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * An IllegalArgumentException, thrown for a receiver that is not registered, is printed and
     * ignored.
     */
    protected void unregisterNetworkChanges() {
        LLog.e(TAG, "unregisterNetworkChanges");
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
