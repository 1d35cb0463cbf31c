/*
 * Tests the payment screen end to end, with the test playing the host's part. It runs each
 * MvisaService intent by hand, opens the activities that were started, and follows the payment
 * page's redirect over a real HTTP connection. setUp stores a user and a phone, marks the tutorial
 * as seen and grants the camera, so each test starts on the plain payment screen unless it undoes
 * one of these. The helpers chain: scanBusAndZones reaches the confirm dialog, runServices answers
 * the screen's requests, and followPaymentPage ends any flow that goes through the browser page.
 * Every activity opened through open is taken down in tearDown.
 */
package kz.norlania.businformator.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import money.paybox.pbsdkmvisa.MvisaService;
import money.paybox.pbsdkmvisa.models.Card;
import money.paybox.pbsdkmvisa.ui.CameraActivity;
import money.paybox.pbsdkmvisa.ui.WebActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK TLS, which trusts the gateway stand-in through the trust store settings
public class PaymentActivityTest {
    private Application app;
    /**
     * Every controller built by open, in order, so that tearDown can take each through its
     * remaining lifecycle.
     */
    private final List<ActivityController<PaymentActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.setUser("{\"id\":7,\"name\":\"Aida\",\"surname\":\"Sarsen\"}");
        SharedPreferencesHelper.setPhone("+7 701 123-45-67");
        // Marks the tutorial as seen so that open does not start TutorialPaymentActivity.
        // tutorialShowsOnFirstOpeningOnly clears the preferences to see the tutorial.
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().putBoolean("key_show_payment_tutorial", false).commit();
        // Granted here so a scan goes straight to the camera. scanAsksForTheCameraFirst denies the
        // permission again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the payment screen; tearDown stops it, so it leaves the (process-wide) EventBus. */
    private PaymentActivity open() {
        opened.add(Robolectric.buildActivity(PaymentActivity.class).setup());
        // Returns the activity of the controller just added, which is the last one in the list.
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void tearDown() {
        for (ActivityController<PaymentActivity> controller : opened)
            controller.pause().stop().destroy();
    }

    /** The next activity started as the given one, which the host would launch. */
    private Intent started(Class<? extends Activity> activity) {
        // Drains the started-activity queue until it finds a match. Intents for other activities
        // are consumed and lost, and intents without a component are skipped. It fails only when
        // the queue runs empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
                return intent;
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    /** The host's part: runs every started MvisaService intent and delivers its replies. */
    private void runServices() {
        // Idles first, so a service started from posted work is already queued when the loop reads
        // the queue.
        shadowOf(getMainLooper()).idle();
        // Each intent is handled synchronously and the looper is idled, so the reply reaches the
        // screen. The queue is read again every round, so a reply that starts another service is
        // handled in the same call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(MvisaService.class, intent).create().handleIntent();
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns root itself if it matches, otherwise the first match among
     * its children in order, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The browser engine's part: opens the payment page that was started and follows it to where
     * the gateway sends it.
     */
    private WebActivity followPaymentPage() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started(WebActivity.class)).setup().get();
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        // The URL the page loaded is fetched for real. Redirects are turned off so that the 302
        // status and its Location header can be read.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Passing the Location to the page's own WebViewClient does what the browser engine would
        // do on a redirect; the client decides from it how the page ends.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
        shadowOf(getMainLooper()).idle();
        return page;
    }

    /** Scans the mVisa code of bus 12, which has no amount, and picks zones 1 to 3: the confirm dialog. */
    private Dialog scanBusAndZones(PaymentActivity activity) throws Exception {
        click(activity.findViewById(R.id.btn_scan));

        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class, started(CameraActivity.class)).setup().get();
        // The scanner's camera is read from its private mCamera field by reflection, so a preview
        // frame can be fed to the scanner's callback.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // An mVisa code of bus 12 with no amount: the fare depends on the zones.
        shadowOf(camera).invokePreviewCallback(TestHost.qrFrame("000201010212" + "5303398" + "5802KZ" + "5908City Bus"
                + "6206" + "070212" + "6304ABCD", camera.getParameters().getPreviewSize()));
        // Idling delivers the decoded code, so the scanner has finished before the zone dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        assertTrue(scanner.isFinishing());

        // After the scan, the latest dialog is the zone picker. Spinner positions are zero-based,
        // so positions 0 and 2 pick the first and third zones.
        Dialog zones = ShadowDialog.getLatestDialog();
        ((Spinner) zones.findViewById(R.id.zone_from_list)).setSelection(0);
        ((Spinner) zones.findViewById(R.id.zone_to_list)).setSelection(2);
        click(((MaterialDialog) zones).getActionButton(DialogAction.POSITIVE));
        // Confirming the zones sends a request. Once runServices has answered it, the newest
        // dialog is the confirm dialog, which is what this helper returns.
        runServices();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanZonesConfirmAndPayEndsUnpaidWithGatewayMessage() throws Exception {
        PaymentActivity activity = open();
        Dialog confirm = scanBusAndZones(activity);
        assertEquals("250", ((TextView) confirm.findViewById(R.id.amount)).getText().toString());
        Spinner cards = (Spinner) confirm.findViewById(R.id.card_list);
        // Position 0 of the card list holds the first saved card, shown with its middle digits
        // masked.
        assertEquals("4405-63XX-XXXX-1234", ((Card) cards.getItemAtPosition(0)).getCardHash());
        cards.setSelection(cards.getCount() - 1); // another card: the payment page
        click(((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE));
        // Choosing the other-card entry makes the service reply with a page, which starts
        // WebActivity.
        runServices();

        WebActivity page = followPaymentPage();
        // The gateway stub is not marked paid here, so the page finishes, the toast carries the
        // gateway's message and no ticket is stored: getLastTicket stays 0.
        assertTrue(page.isFinishing());
        assertEquals("The payment was not made: the card was not charged", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SharedPreferencesHelper.getLastTicket());
    }

    @Test
    public void historyOpensTheTicketOfThePaidRide() throws Exception {
        PaymentActivity activity = open();
        // setPaid(true) makes the gateway stub report charges as made. The finally block resets
        // it, so later tests see unpaid again even if this one fails.
        TestHost.server().payBox.setPaid(true);
        try {
            // the first saved card: charged at once through its recurring profile
            click(((MaterialDialog) scanBusAndZones(activity)).getActionButton(DialogAction.POSITIVE));
            runServices();
        } finally {
            TestHost.server().payBox.setPaid(false);
        }
        // History opens the ticket page for route 12, with the ticket id saved by the paid ride
        // appended to it.
        click(activity.findViewById(R.id.btn_history));
        assertEquals("https://smsbus.kz/cd.jsp?id=12-" + SharedPreferencesHelper.getLastTicket(),
                TestHost.nextStartedActivity(activity).getDataString());
    }

    @Test
    public void tutorialShowsOnFirstOpeningOnly() {
        // Clearing the preferences removes the tutorial flag that setUp wrote, so this open counts
        // as the first one.
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        TutorialPaymentActivity tutorial = Robolectric.buildActivity(TutorialPaymentActivity.class, started(TutorialPaymentActivity.class)).setup().get();
        // Tapping the icon closes the tutorial. After that, the second open must start no activity
        // at all, so the queue stays empty.
        click(tutorial.findViewById(R.id.tutorial_payment_icon));
        assertTrue(tutorial.isFinishing());

        open();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void historySaysThereIsNoLastTicket() {
        PaymentActivity activity = open();
        // With no ticket paid, history shows only a toast and opens no page.
        click(activity.findViewById(R.id.btn_history));
        assertEquals(app.getString(R.string.no_last_payment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkErrorShowsItsTextAndHidesProgress() throws Exception {
        PaymentActivity activity = open();
        // A proxy that drops every connection.
        try (ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread dropper = new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    socket.getInputStream().read();
                } catch (Exception ignored) {
                }
            });
            dropper.start();
            // Only the HTTPS proxy port is changed, and it is set to the dropping socket's port.
            // The socket itself is closed when the try-with-resources exits.
            System.setProperty("https.proxyPort", String.valueOf(dropping.getLocalPort()));
            click(activity.findViewById(R.id.btn_add_card));
            // The progress bar shows as soon as the request starts, before any service has run.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progressbar).getVisibility());
            runServices();
        } finally {
            // Sits in finally, so it runs even when an assertion in the block fails.
            TestHost.server();
        }
        assertEquals("Internet connection error", ShadowToast.getTextOfLatestToast());
        // After the failed request the screen shows the network error text and hides the progress
        // bar again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progressbar).getVisibility());
    }

    @Test
    public void scanAsksForTheCameraFirst() {
        // Undoes the camera grant from setUp, for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PaymentActivity activity = open();
        click(activity.findViewById(R.id.btn_scan));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 is the code fed back to onRequestPermissionsResult below. While the
        // request is pending, the progress bar stays hidden.
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progressbar).getVisibility());

        // Feeding back a grant, as the system would, must open the camera screen and show
        // progress.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        started(CameraActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progressbar).getVisibility());
    }

    @Test
    public void addCardEndsUnpaidWithGatewayMessage() throws Exception {
        PaymentActivity activity = open();
        click(activity.findViewById(R.id.btn_add_card));
        runServices();
        // Adding a card also goes through the payment page. While the gateway stub is unpaid, the
        // page finishes with the gateway's message.
        assertTrue(followPaymentPage().isFinishing());
        assertEquals("The card was not added: it was not charged", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progressbar).getVisibility());
    }

    @Test
    public void cardPaidOnItsPageIsAdded() throws Exception {
        PaymentActivity activity = open();
        // Marked paid, the page ends in success: the card-added text shows and no ticket is
        // stored, since adding a card is not a ride.
        TestHost.server().payBox.setPaid(true);
        try {
            click(activity.findViewById(R.id.btn_add_card));
            runServices();
            followPaymentPage();
        } finally {
            TestHost.server().payBox.setPaid(false);
        }
        assertEquals(app.getString(R.string.card_is_added), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progressbar).getVisibility());
        assertEquals(0, SharedPreferencesHelper.getLastTicket());
    }
}
