/*
 * Drives the main screen through MapScreen and checks how it reaches the stub server and other
 * screens. The checks cover the drawer's notification switch, the update prompt, intents from the
 * widget and from pushes, and the controls that need a signed-in user. Results that arrive later
 * are polled with TestHost.waitFor rather than asserted at once. tearDown closes the screen each
 * test opened and clears the stubs.data property, so a test that points the stub server at its own
 * data does not affect the next one.
 */
package kz.norlania.businformator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.nio.file.Files;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.fragments.ComplaintsListFragment;
import kz.norlania.businformator.fragments.MapScreen;
import kz.norlania.businformator.fragments.NewsFragment;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.widgets.SingleWidget;
import kz.norlania.stubserver.NotificationEndpoints;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by each test so tearDown can close whichever screen it opened. It stays null if a test
     * fails before opening one.
     */
    private MapScreen screen;

    @After
    public void tearDown() {
        if (screen != null)
            screen.close();
        System.clearProperty("stubs.data");
    }

    @Test
    public void notificationSwitchIsSavedAndSentToTheServer() {
        screen = new MapScreen();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The first toggle turns notifications off. The read uses true as its default, so getting
        // false proves the value was written.
        screen.drawer(R.id.nav_notification);
        assertFalse(screen.activity.getSharedPreferences("main_prefs", 0).getBoolean("key_show_notification", true));
        // The server must receive the flag as the string "0" for this device's token. Polling
        // waits until that value has arrived.
        TestHost.waitFor(() -> "0".equals(NotificationEndpoints.sendFlag(token)));
        // A second toggle flips the switch back: it is stored as true and sent as "1".
        screen.drawer(R.id.nav_notification);
        assertTrue(screen.activity.getSharedPreferences("main_prefs", 0).getBoolean("key_show_notification", false));
        TestHost.waitFor(() -> "1".equals(NotificationEndpoints.sendFlag(token)));
    }

    @Test
    public void updatePromptShowsWhenTheServerListsThisVersion() throws Exception {
        File data = Files.createTempDirectory("stubs-data").toFile();
        // The file and the property are both in place before MapScreen is created, so they already
        // hold when the screen first contacts the server. By the test's name, "2.0" must be the
        // version this app reports.
        Files.write(new File(data, "update.json").toPath(), "{\"outdated\": [\"2.0\"]}".getBytes("UTF-8"));
        System.setProperty("stubs.data", data.getPath());
        screen = new MapScreen();
        // The dialog appears only after the answer comes back, so the test polls for it instead of
        // asserting at once.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void widgetAndPushIntentsOpenTheirScreens() {
        screen = new MapScreen();
        // A widget intent with route number 12 must leave one route line on the map after idling.
        // The toolbar subtitle must then start with "12:".
        screen.controller.newIntent(new Intent().putExtra(SingleWidget.WIDGET_ROUTE_NUMBER, "12"));
        MapScreen.idle(100);
        assertEquals(1, screen.map.getPolylines().size());
        assertTrue(((TextView) screen.activity.findViewById(R.id.toolbat_subtitle)).getText().toString().startsWith("12:"));

        // A bus stop server id instead starts BusStopInfoActivity, with the same id in its
        // serverId extra.
        screen.controller.newIntent(new Intent().putExtra(SingleWidget.WIDGET_BUSSTOP_SERVERID, "1004"));
        Intent stop = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(BusStopInfoActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("1004", stop.getStringExtra("serverId"));

        // Push intents carry a type extra: "news" and "complaint" each replace the main fragment
        // with the matching list.
        screen.controller.newIntent(new Intent().putExtra("type", "news"));
        MapScreen.idle(100);
        assertEquals(NewsFragment.class, screen.fragment().getClass());
        screen.controller.newIntent(new Intent().putExtra("type", "complaint"));
        MapScreen.idle(100);
        assertEquals(ComplaintsListFragment.class, screen.fragment().getClass());
    }

    /** The payment button and the drawer's header ask for sign-in first when there is no token. */
    @Test
    public void paymentAndCabinetNeedASignedInUser() {
        screen = new MapScreen();
        // With no token saved, both the payment button and the drawer header lead to
        // SignInActivity.
        screen.click(R.id.fab_payment);
        assertEquals(SignInActivity.class.getName(), TestHost.nextStartedActivity(screen.activity).getComponent().getClassName());
        ((NavigationView) screen.activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertEquals(SignInActivity.class.getName(), TestHost.nextStartedActivity(screen.activity).getComponent().getClassName());

        // Saving a token and a user is enough for the same two controls to open PaymentActivity
        // and ProfileActivity, without reopening the screen. The sign-in check therefore happens
        // at click time.
        SharedPreferencesHelper.setToken("token-of-a-user");
        SharedPreferencesHelper.setUser("{\"id\":1,\"name\":\"Aigul\"}");
        screen.click(R.id.fab_payment);
        assertEquals(PaymentActivity.class.getName(), TestHost.nextStartedActivity(screen.activity).getComponent().getClassName());
        ((NavigationView) screen.activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertEquals(ProfileActivity.class.getName(), TestHost.nextStartedActivity(screen.activity).getComponent().getClassName());
    }
}
