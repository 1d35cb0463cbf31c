/*
 * Robolectric tests of BusStopInfoActivity against the local test server and database that
 * TestHost prepares. Each test opens the screen through open, which waits until loading ends. It
 * then reads views through the activity's fields and adapter rows. Events the screen posts on the
 * default EventBus are recorded by this test instance as "message link" strings, compared in order
 * of arrival.
 */
package kz.norlania.businformator.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusStopInfoActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Prepares the server, signature and click debouncer before the screen touches the
        // network; subscribing afterwards records only the screen's events.
        TestHost.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is static, so without this the instance would keep receiving events
        // during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // String.valueOf writes a null link as "null". A Route list becomes its numbers, e.g. a
        // list holding route 10 gives "[10]".
        String link = String.valueOf(event.link);
        if (event.link instanceof List) {
            List<String> numbers = new ArrayList<>();
            for (Object route : (List<?>) event.link)
                numbers.add(((Route) route).getNumber());
            link = numbers.toString();
        }
        events.add(event.message + " " + link);
    }

    /**
     * The screen as MainActivity opens it for a stop, once its arrivals have come: the request
     * manager has one listener, so a reply still on its way would fill the next screen's list.
     */
    private static BusStopInfoActivity open(String serverId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopInfoActivity.class)
                .putExtra("serverId", serverId);
        BusStopInfoActivity activity = Robolectric.buildActivity(BusStopInfoActivity.class, intent).setup().get();
        // waitFor fails after 15 seconds if the bar stays VISIBLE.
        TestHost.waitFor(() -> activity.mLoadingProgressBar.getVisibility() != View.VISIBLE);
        return activity;
    }

    private static String row(ListAdapter adapter, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row on each call.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static int starIcon(BusStopInfoActivity activity) {
        // Runs pending main-looper work, such as a menu rebuild, before the icon is read;
        // getCreatedFromResId returns the drawable's resource id.
        shadowOf(getMainLooper()).idle();
        MenuItem star = activity.mToolbar.getMenu().findItem(R.id.menu_close_bus_info);
        return shadowOf(star.getIcon()).getCreatedFromResId();
    }

    @Test
    public void arrivalsFromTheServerFillTheListAndARowShowsItsRouteOnTheMap() {
        BusStopInfoActivity activity = open("1001");
        // The banner appears only after loading ends, so the test waits for it separately.
        TestHost.waitFor(() -> activity.mBannerImageView.getVisibility() == View.VISIBLE);

        assertEquals("Западный посёлок", activity.mTitle.getText().toString());
        assertEquals("1, 10", activity.mSubTitle.getText().toString());
        assertEquals(View.GONE, activity.mLoadingProgressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.mBannerImageView.getVisibility());
        // The stand-in also reports route 7, which the local network lacks.
        ListAdapter adapter = activity.mListView.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("1", row(adapter, 0, R.id.busstop_info_number));
        assertEquals("Западный посёлок → Восточный рынок", row(adapter, 0, R.id.busstop_info_points));
        // The first arrival shows as 0 to 7 minutes and the second as an HH:MM clock time.
        assertTrue(row(adapter, 0, R.id.busstop_info_time).matches("[0-7] мин"));
        assertEquals("10", row(adapter, 1, R.id.busstop_info_number));
        assertTrue(row(adapter, 1, R.id.busstop_info_time).matches("\\d\\d:\\d\\d"));

        // Clicking row 1 (route 10) must post the route and then the stop, and close the screen.
        activity.mListView.performItemClick(adapter.getView(1, null, null), 1, 1);

        assertEquals("[SHOW_SELECTED_ROUTES_ON_MAP [10], SET_BUSSTOP_SERVER_ID 1001]", events.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStarTogglesTheStoredFavourite() {
        BusStopInfoActivity activity = open("1004");
        // star_hover marks a stop that is not a favourite.
        assertEquals(R.mipmap.star_hover, starIcon(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_close_bus_info);

        assertEquals(R.mipmap.star_active, starIcon(activity));
        assertTrue(BusStop.getByServerId(HelperFactory.getHelper(), "1004").isFavorite());
        // A new screen for the same stop reads the stored flag, so the star reflects the database
        // and not just the first screen's icon.
        assertEquals(R.mipmap.star_active, starIcon(open("1004")));

        // Clicking on the first screen again clears the stored flag, so the toggle follows what is
        // saved.
        shadowOf(activity).clickMenuItem(R.id.menu_close_bus_info);

        assertFalse(BusStop.getByServerId(HelperFactory.getHelper(), "1004").isFavorite());
    }

    /** A stop the server knows but the local database lacks, as a widget may still name. */
    @Test
    public void aStopMissingLocallyOpensWithNoListAndItsStarDoesNothing() throws Exception {
        // Removing the stop first means neither loading nor the star click may create it again.
        HelperFactory.getHelper().getBusStopDao().deleteById("1002");
        BusStopInfoActivity activity = open("1002");

        shadowOf(activity).clickMenuItem(R.id.menu_close_bus_info);

        assertEquals(View.GONE, activity.mLoadingProgressBar.getVisibility());
        assertNull(activity.mListView.getAdapter());
        assertNull(BusStop.getByServerId(HelperFactory.getHelper(), "1002"));
    }

    @Test
    public void backAndHomeClearTheSelectedStop() {
        BusStopInfoActivity back = open("1002");
        back.onBackPressed();
        BusStopInfoActivity home = open("1003");
        shadowOf(home).clickMenuItem(android.R.id.home);

        // Back and home each post SET_BUSSTOP_SERVER_ID with an empty link, shown here as a
        // trailing space.
        assertEquals("[SET_BUSSTOP_SERVER_ID , SET_BUSSTOP_SERVER_ID ]", events.toString());
        assertTrue(back.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void arrivalsAreToldInMinutesUnderAnHourElseInHoursOrByTheClock() throws Exception {
        BusStopInfoActivity activity = open("1004");
        ListAdapter adapter = activity.mListView.getAdapter();
        int before = adapter.getCount();
        // Calls the private reply parser directly; its rows are appended after the ones loaded on
        // open, hence reading from before.
        Method parse = BusStopInfoActivity.class.getDeclaredMethod("parseBusStopInfoResponse", String.class);
        parse.setAccessible(true);

        // The JSON uses single quotes, which org.json accepts. mins_left 59 stays in minutes,
        // while 60 and 125 become about 1 and 2 hours shown with ~. The arrival_time entry shows
        // as the clock time 14:05.
        parse.invoke(activity, "{time:'2026-12-17T12:00:00',buses:[{route:'12',mins_left:59},"
                + "{route:'32',mins_left:60},{route:'101',mins_left:125},{route:'1',arrival_time:'2026-12-17T14:05:00'}]}");

        List<String> rows = new ArrayList<>();
        for (int i = before; i < adapter.getCount(); i++)
            rows.add(row(adapter, i, R.id.busstop_info_number) + " " + row(adapter, i, R.id.busstop_info_time));
        assertEquals("[12 59 мин, 32 ~ 1 ч, 101 ~ 2 ч, 1 14:05]", rows.toString());
    }
}
