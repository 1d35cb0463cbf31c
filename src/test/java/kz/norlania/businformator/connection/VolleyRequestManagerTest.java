/*
 * Runs VolleyRequestManager's schedule, payment-place and notification requests under Robolectric
 * and checks both the listener callbacks and what ends up in the database. setUp prepares the host
 * through TestHost and registers a listener that records every callback as a string in calls, so
 * each test can check the callbacks and their order with a single toString comparison. awaitResult
 * polls until a success or failure string appears. Tests that change the default locale or the
 * stubs.data property rely on tearDown to restore them.
 */
package kz.norlania.businformator.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.db.DatabaseHelper;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.stubserver.NotificationEndpoints;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyRequestManagerTest {
    private final Locale locale = Locale.getDefault();
    /**
     * The listener fills this list in callback order. JUnit creates a new test instance for each
     * test method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        TestHost.setUp();
        helper = HelperFactory.getHelper();
        // Each test calls getInstance again, and the assertions rely on it returning the manager
        // that holds this listener.
        VolleyRequestManager.getInstance(RuntimeEnvironment.getApplication()).setListener(
                new VolleyRequestManager.ResultRequestListener() {
                    public void onResultSuccess(RequestType type, String data) { calls.add("success " + type); }
                    public void onDataResponseFailed() { calls.add("data failed"); }
                    public void onResultFailed() { calls.add("failed"); }
                    public void onConnectionFailed() { calls.add("connection failed"); }
                });
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        System.clearProperty("stubs.data");
    }

    private void awaitResult() {
        // The words "data failed", "failed" and "connection failed" all contain "failed", so any
        // of the four callbacks ends the wait.
        TestHost.waitFor(() -> calls.stream().anyMatch(c -> c.contains("success") || c.contains("failed")));
    }

    @Test
    public void schedulesReplaceTheStoredOnesInTheDeviceLanguage() throws Exception {
        // A route 99 row is stored before the request. It is missing from the routes read back
        // afterwards, which shows that the reply replaces the table instead of adding to it.
        helper.getScheduleDao().create(Schedule.fromJsonObject(new JSONObject("{route:'99',start:'A',end:'B',"
                + "frwd_start:'',frwd_end:'',bkwd_start:'',bkwd_end:'',interval:'',group:0}")));
        // With the default locale set to Kazakh, the Kazakh start name asserted for route 12 shows
        // that the stored text follows Locale.getDefault.
        Locale.setDefault(new Locale("kk"));

        VolleyRequestManager.getInstance(RuntimeEnvironment.getApplication()).sendScheduleRequest();
        awaitResult();

        assertEquals("[success Schedule]", calls.toString());
        List<String> routes = new ArrayList<>();
        for (Schedule schedule : helper.getScheduleDao().getAllSchedules())
            routes.add(schedule.getRoute());
        // The expected order is the order getAllSchedules returns the rows. It is not a numeric
        // sort: 32 comes before 10.
        assertEquals("[1, 12, 32, 10, 101, 21]", routes.toString());
        assertEquals("Оңтүстік вокзал", helper.getScheduleDao().queryForId("12").getStart());
        assertEquals("10", helper.getScheduleDao().getScheduleByGroup(1).get(0).getRoute());
        assertEquals(1, helper.getScheduleDao().getScheduleByGroup(2).size());
    }

    @Test
    public void anAllInvalidScheduleReplyIsReported() throws Exception {
        // A temporary directory gets a schedules.json with two entries that carry only a number.
        // The test relies on the schedule request being answered from this file once stubs.data
        // points at the directory.
        File data = Files.createTempDirectory("stubs-data").toFile();
        Files.write(new File(data, "schedules.json").toPath(),
                "[{\"number\":\"1\"},{\"number\":\"12\"}]".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", data.getPath());

        VolleyRequestManager.getInstance(RuntimeEnvironment.getApplication()).sendScheduleRequest();
        awaitResult();

        // When no entry in the reply is valid, onDataResponseFailed is reported before
        // onResultSuccess and nothing is stored.
        assertEquals("[data failed, success Schedule]", calls.toString());
        assertEquals(0, helper.getScheduleDao().countOf());
    }

    @Test
    public void notificationSwitchReachesTheServer() {
        VolleyRequestManager.getInstance(RuntimeEnvironment.getApplication()).sendSwitchOnOffNotificationRequest(false, "push-volley");
        // No listener callback is awaited here. The test waits until NotificationEndpoints reports
        // "0" for this token, which is how false arrives at the server.
        TestHost.waitFor(() -> "0".equals(NotificationEndpoints.sendFlag("push-volley")));
    }

    @Test
    public void paymentPlacesAreCreatedOrUpdatedById() throws Exception {
        // Id 1 already exists with old values, so the reply's id 1 must update that row. The total
        // of four places shows that no extra row was added for it.
        helper.getPaymentPlaceDao().create(new PaymentPlace(1, "Old", "Old street", 0, 0, "", false));
        // An English default locale is what makes the English names below the expected ones.
        Locale.setDefault(Locale.ENGLISH);

        VolleyRequestManager.getInstance(RuntimeEnvironment.getApplication()).sendPaymentPlaceRequest();
        awaitResult();

        assertEquals("[success PaymentPlaces]", calls.toString());
        List<PaymentPlace> places = helper.getPaymentPlaceDao().getAllPaymentPlaces();
        assertEquals(4, places.size());
        PaymentPlace centre = helper.getPaymentPlaceDao().queryForId(1L);
        // The row keeps id 1 but now shows the name and address from the reply in place of "Old".
        assertEquals("Centre kiosk", centre.toString());
        assertEquals("1 Central Square", centre.getAddress());
        // Place 3 arrives with its working flag off, and that flag is stored as it came.
        assertFalse(helper.getPaymentPlaceDao().queryForId(3L).isWorking());
    }
}
