package kz.norlania.businformator.fragments.cabinet;

import static android.os.Looper.getMainLooper;
import static kz.norlania.businformator.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.ProfileActivity;
import kz.norlania.businformator.activities.SignInActivity;
import kz.norlania.businformator.model.Ticket;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CabinetTest {
    /**
     * Set by open(); tearDown uses it, so every test must call open() first.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** The activity and its cabinet leave the (process-wide) EventBus. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Signs in as a user of stubs/data/users.json with the given stored tickets, opens the cabinet. */
    private void open(String token, String user, Ticket... tickets) {
        // These values are read by the activity as it starts, so they must be written before
        // buildActivity.
        SharedPreferencesHelper.setToken(token);
        SharedPreferencesHelper.setUser(user);
        JSONArray stored = new JSONArray();
        // Each ticket is stored as its toString() string inside the array, so the inner quotes end
        // up backslash-escaped in the stored text.
        for (Ticket ticket : tickets)
            stored.put(ticket.toString());
        // No tickets are stored as "" rather than "[]"; the purchase test compares against "" to
        // show that nothing was stored.
        SharedPreferencesHelper.setTickets(tickets.length == 0 ? "" : stored.toString());
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        activity = controller.get();
        // 0 is View.VISIBLE, so the wait ends once the progress bar hides. It also ends on
        // isFinishing, which a refused token causes.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.base_progressbar).getVisibility() != 0);
    }

    private static Ticket ticket(long id, boolean used, String bus) {
        // For example, ticket(501, false, null) parses
        // {"id":501,"ticket_type_id":1,"isUsed":false}, with no bus list at all.
        return new Gson().fromJson("{\"id\":" + id + ",\"ticket_type_id\":1,\"isUsed\":" + used
                + (bus == null ? "" : ",\"busNumberList\":[\"" + bus + "\"]") + "}", Ticket.class);
    }

    /** An unused ticket whose minute on bus 7 started the given seconds ago. */
    private static Ticket started(long id, int secondsAgo) {
        Ticket ticket = ticket(id, false, "7");
        // The timer holds the start time in milliseconds, so started(502, 120) began 120 s ago and
        // its minute has already ended by the time the cabinet opens.
        ticket.setTimer(System.currentTimeMillis() - secondsAgo * 1000L);
        return ticket;
    }

    /** Pulls the list down, as the user does, and waits for the server's tickets. */
    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.pcf_swiperefresh);
        // The refresh listener is private, so it is read by reflection and called directly instead
        // of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private static Ticket[] stored() throws Exception {
        // The stored value must be a JSON array of ticket strings; "" (no tickets) makes the
        // JSONArray constructor throw.
        JSONArray array = new JSONArray(SharedPreferencesHelper.getTickets());
        Ticket[] tickets = new Ticket[array.length()];
        for (int i = 0; i < tickets.length; i++)
            tickets[i] = new Gson().fromJson(array.getString(i), Ticket.class);
        return tickets;
    }

    @Test
    public void aTokenTheServerRefusesLeadsToSignIn() {
        // The server does not know this token, so the cabinet gets NEED_AUTH and finishes after
        // starting SignInActivity.
        open("tok-unknown", "{\"id\":7,\"name\":\"Aigerim\",\"surname\":\"Seitkali\"}", ticket(502, true, "12"));
        assertTrue(activity.isFinishing());
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketIsUsedOnTheBusOfAScannedQrCode() throws Exception {
        // The stored list holds an unused ticket with no bus and one whose minute ended 120 s ago.
        // The wait just below searches for the escaped form \"isSend\":true because each ticket is
        // a quoted string inside the stored array.
        open("tok-aigerim-7", "{\"id\":7,\"name\":\"Aigerim\",\"surname\":\"Seitkali\"}", ticket(501, false, null), started(502, 120));
        // the ride of the ticket whose minute ended while the app was closed went to the server on opening
        waitFor(() -> SharedPreferencesHelper.getTickets().contains("\\\"isSend\\\":true"));
        assertEquals("Aigerim Seitkali", ((TextView) activity.findViewById(R.id.pcf_username)).getText().toString());
        // The permission is granted before the QR reader opens, because that screen opens the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        RecyclerView list = activity.findViewById(R.id.pcf_recyclerview);
        // The first row opens a dialog; its negative button leads to the QR reader, which the wait
        // below confirms.
        list.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> screen() instanceof QrCodeFragment);
        // The camera is held in a private field of the fragment, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(screen(), "mCamera");
        // The frame shows the text "12" at the camera's preview size. Decoding it returns the user
        // to the cabinet, which treats the scanned bus like a found beacon.
        shadowOf(camera).invokePreviewCallback(TestHost.qrFrame("12", camera.getParameters().getPreviewSize()));
        waitFor(() -> screen() instanceof ProfileCabinetFragment);

        // The confirmation dialog appears once the cabinet takes bus 12 as found.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.view_confirm_use_ticket_yes_btn).performClick();
        // The first stored ticket is the one just confirmed: its timer has started, its bus list
        // is [12], and its activation date has the form dd.MM.yyyy.
        Ticket used = stored()[0];
        assertTrue(used.getTimer() > 0);
        assertEquals("[12]", used.getBusNumberList().toString());
        assertTrue(used.getActivationDate().matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(shadowOf(camera).isReleased());

        // its minute ends: the ride sent on opening stays sent, so it is not sent again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s both tickets are used. Only 502, whose ride went out when the cabinet opened,
        // is marked sent.
        for (Ticket ticket : stored())
            assertTrue(ticket.isUsed() && ticket.isSend() == (ticket.getId() == 502));
    }

    private static String texts(View view) {
        // An EditText is also a TextView, so its text is collected here.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /**
     * setText passes the text through the field's text watchers, such as a mask formatter.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The browser's part on the 3-D Secure page: submits its form with the chosen button and
     * reports the resulting page's markup to the page's console the way the fragment asks for.
     */
    private void submitSecurePage(String button) throws Exception {
        // The page is the HTML the fragment loaded with loadDataWithBaseURL; its first form action
        // gives the address to post to.
        WebView webView = activity.findViewById(R.id.epay_webview);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        HttpURLConnection connection = (HttpURLConnection) new URL(form.group(1)).openConnection();
        // setDoOutput turns the request into a POST whose body carries the chosen button as
        // action=button.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("action=" + button).getBytes(StandardCharsets.UTF_8));
        }
        String result;
        try (InputStream in = connection.getInputStream()) {
            result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // For example, "<html><body>ok</body></html>" becomes "<head></head><body>ok</body>". It
        // is then sent to the console behind the MAGIC marker.
        String innerHtml = "<head></head>" + result.replace("<html>", "").replace("</html>", "");
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("MAGIC" + innerHtml, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void boughtTicketsArriveAfterCardAndSecurePage() throws Exception {
        // Nothing is stored for this user, so the stored tickets stay "" until a purchase
        // succeeds.
        open("tok-daniyar-8", "{\"id\":8,\"name\":\"Daniyar\",\"surname\":\"Omarov\"}");
        activity.findViewById(R.id.pcf_balance_btn).performClick();
        waitFor(() -> screen() instanceof InputMoneySelectionFragment);
        View plus = activity.findViewById(R.id.type_city_full_picker).findViewById(R.id.hnp_plus);
        // Two presses choose two full-fare tickets; the secure page then shows 300 KZT, and two
        // type-1 tickets are expected at the end.
        plus.performClick();
        plus.performClick();
        activity.findViewById(R.id.buy_btn).performClick();
        waitFor(() -> screen() instanceof CardInfoPaymentFagment);

        // This number differs from the accepted one only in its last digit and is rejected with
        // "The card is not valid".
        type(R.id.cipf_card_number, "4111111111111112");
        type(R.id.cipf_card_holder, "DANIYAR OMAROV");
        type(R.id.cipf_card_date_month, "07");
        type(R.id.cipf_card_date_year, "29");
        type(R.id.cipf_card_cvv, "123");
        activity.findViewById(R.id.cipf_buy_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The card is not valid"));

        type(R.id.cipf_card_number, "4111111111111111");
        // The field shows the typed digits grouped in fours.
        assertEquals("4111 1111 1111 1111", ((EditText) activity.findViewById(R.id.cipf_card_number)).getText().toString());
        // Running the main looper reopens the click debouncer that the first buy press shut;
        // without it the next press would be ignored.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.cipf_buy_btn).performClick();
        waitFor(() -> screen() instanceof EpayFragment);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.epay_webview)).getLastLoadDataWithBaseURL().data.contains("300 KZT"));
        submitSecurePage("confirm");
        // the card payment stand-in answers unpaid: its message, no tickets
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The card was not charged"));
        assertEquals("", SharedPreferencesHelper.getTickets());
        activity.onBackPressed();
        waitFor(() -> screen() instanceof CardInfoPaymentFagment);
        // The server is shared by the whole process, so finally sets it back to unpaid for the
        // other tests.
        TestHost.server().cabinet.setPaid(true);
        try {
            activity.findViewById(R.id.cipf_buy_btn).performClick();
            waitFor(() -> screen() instanceof EpayFragment);
            submitSecurePage("confirm");
        } finally {
            TestHost.server().cabinet.setPaid(false);
        }
        waitFor(() -> screen() instanceof ProfileCabinetFragment);
        // The last dialog must not be the load-failure message, which would mean the tickets did
        // not arrive.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("could not be loaded"));

        Ticket[] tickets = stored();
        assertEquals(2, tickets.length);
        for (Ticket ticket : tickets)
            assertTrue(ticket.getTicket_type() == 1 && !ticket.isUsed());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.pcf_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void boughtTicketsThatCannotBeLoadedAreTold() {
        open("tok-daniyar-8", "{\"id\":8,\"name\":\"Daniyar\",\"surname\":\"Omarov\"}");
        // the server's reply to the ticket request after the payment: a failure, then an error status
        for (ResponseBody reply : new ResponseBody[]{ResponseBody.create(null, "{\"success\":0}"), null}) {
            // The card screens are skipped: a secure page is posted directly, then the ticket
            // reply is faked.
            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_EPAY_SCREEN, "<p>3-D Secure</p>"));
            waitFor(() -> screen() instanceof EpayFragment);
            // The first reply is a failure body and the second a null body; each must bring the
            // "could not be loaded" dialog, so two are counted.
            EventBus.getDefault().post(new MessageEvent(Messages.RESPONSE_GET_TICKETS, reply));
            waitFor(() -> screen() instanceof ProfileCabinetFragment);
        }
        assertEquals(2, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> texts(dialog.getWindow().getDecorView()).contains("could not be loaded")).count());
    }

    @Test
    public void refreshKeepsUnusedAndUnsentTicketsAndAddsTheServersNewOnes() throws Exception {
        // Ticket 900 is unused, 901 is used on bus 7 but not yet sent, and 902 started 50 s ago,
        // so it still has 10 s of its minute left.
        open("tok-marat-9", "{\"id\":9,\"name\":\"Marat\",\"surname\":\"Akhmetov\"}",
                ticket(900, false, null), ticket(901, true, "7"), started(902, 50));
        // the used ticket went to the server on opening
        waitFor(() -> SharedPreferencesHelper.getTickets().contains("\\\"isSend\\\":true"));
        // the started ticket's minute ends: used, not yet sent
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));

        refresh();
        Ticket[] tickets = stored();
        // After the refresh, 900 and the used but unsent 902 are kept, 901 (already sent) is gone,
        // and the server adds 301 and 302. That leaves three unused tickets: 900, 301 and 302.
        assertEquals(4, tickets.length);
        assertEquals(900, tickets[0].getId());
        assertTrue(tickets[1].getId() == 902 && tickets[1].isUsed() && !tickets[1].isSend());
        assertEquals(301, tickets[2].getId());
        assertEquals(302, tickets[3].getId());
        assertEquals("Trips left: 3", ((TextView) activity.findViewById(R.id.pcf_left_count)).getText().toString());
    }

    @Test
    public void aTicketStartedBeforeARefreshIsUsedWhenItsMinuteEnds() throws Exception {
        open("tok-aigerim-7", "{\"id\":7,\"name\":\"Aigerim\",\"surname\":\"Seitkali\"}",
                ticket(504, false, null), ticket(505, true, "7"), ticket(506, false, null), started(503, 50));
        // the started ticket first, the unused ones in their stored order, the used one last
        StringBuilder order = new StringBuilder();
        for (Ticket ticket : ReflectionHelpers.<List<Ticket>>getField(screen(), "mTicketsList"))
            order.append(ticket.getId()).append(' ');
        // The trailing space comes from the loop, which adds one after every id.
        assertEquals("503 504 506 505 ", order.toString());

        refresh();
        // The refresh must not lose the running timer: 61 s later only 503 is used. Since every
        // other stored ticket must be unused, the used 505 is no longer stored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (Ticket ticket : stored())
            assertEquals(ticket.getId() == 503, ticket.isUsed());
        assertEquals("Trips left: 3", ((TextView) activity.findViewById(R.id.pcf_left_count)).getText().toString());
    }

    @Test
    public void aBusFoundWithNoTicketLeftAsksNothing() {
        // The only ticket is already used, so finding bus 12 must not open the use-ticket
        // confirmation; either no dialog exists or the latest one has no confirm button.
        open("tok-aigerim-7", "{\"id\":7,\"name\":\"Aigerim\",\"surname\":\"Seitkali\"}", ticket(502, true, "7"));
        EventBus.getDefault().post(new MessageEvent(Messages.BEACON_DETECTED, "12"));
        shadowOf(getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.view_confirm_use_ticket_yes_btn) == null);
    }
}
