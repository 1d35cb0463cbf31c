/*
 * Tests RightPanelActivity, whose two tabs list routes and favourite bus stops. The tall h1200dp
 * screen gives every row of these short lists a view the test can read. The first test opens the
 * panel from the main screen's route button and checks the routes drawn on the map. The other
 * tests start the panel on its own and read what it posts to EventBus through onMessageEvent,
 * which setUp registers and tearDown unregisters. Data is written through the shared
 * DatabaseHelper, and lists that fill in the background are awaited with TestHost.waitFor before
 * their rows are read.
 */
package kz.norlania.businformator.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.adapters.RoutesExpandableAdapter;
import kz.norlania.businformator.db.DatabaseHelper;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.fragments.MapScreen;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The right panel opened from the main screen's map, or started alone with EventBus standing in for the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RightPanelActivityTest {
    /**
     * Every MessageEvent posted on the default bus while a test runs, in posting order.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    /**
     * The helper obtained from HelperFactory. Tests write stops, routes and schedules through it
     * before the panel reads them.
     */
    private final DatabaseHelper helper = HelperFactory.getHelper();
    private MapScreen screen;

    @Before
    public void setUp() {
        TestHost.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (screen != null)
            screen.close();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /**
     * Reads the given text view from each attached row, in child order, and returns a list string
     * such as "[1, 10]". Rows without a view are not included.
     */
    private static String rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts.toString();
    }

    /**
     * A long press on a row of the list, a move by dy pixels and a release: a drag as ItemTouchHelper
     * sees it. The events go to the list itself, as the view pager's page is not scrolled into the
     * window here.
     */
    private static void drag(RecyclerView list, int row, int dy) {
        View view = list.getChildAt(row);
        // The gesture starts at the centre of the row.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding for a second passes the long-press timeout, so the drag has begun before the
        // first move.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves of a tenth of dy each, 20 ms apart. For dy of 200 px the pointer lands 20, 40
        // and so on up to 200 px below the start.
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + dy);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event carries the gesture's down time and a meta state of 0, and is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** On a fresh start the main screen has fetched the schedules the panel lists its routes from. */
    @Test
    public void showingSelectedRoutesDrawsAtMostFiveAndCloses() {
        screen = new MapScreen();
        // Waits until the main screen has saved six schedules, which is the number of routes the
        // panel must then list.
        TestHost.waitFor(() -> {
            try {
                return helper.getScheduleDao().getAllSchedules().size() == 6;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        screen.activity.findViewById(R.id.fab_route).performClick();
        // The panel is built from the intent that the route button started, as the host would
        // build it.
        RightPanelActivity activity = Robolectric.buildActivity(RightPanelActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.routes_tab_list);
        TestHost.waitFor(() -> list.getChildCount() == 6);
        assertEquals("[1, 10, 12, 21, 32, 101]", rowTexts(list, R.id.view_routes_list_item_number));

        // Position 2 of the routes spinner narrows the list to route 10 alone, and position 0
        // brings back all six routes.
        activity.mRoutesSpinner.setSelection(2);
        TestHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("[10]", rowTexts(list, R.id.view_routes_list_item_number));
        activity.mRoutesSpinner.setSelection(0);
        TestHost.waitFor(() -> list.getChildCount() == 6);

        // Clicking all six rows selects the first five. The sixth click is refused with the
        // max-five toast, and the count stays at 5.
        for (int i = 0; i < 6; i++) {
            list.getChildAt(i).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.max5_select_routes), ShadowToast.getTextOfLatestToast());
        TextView count = activity.findViewById(R.id.routes_tab_bottom_selected_count);
        assertEquals(activity.getString(R.string.selected_routes_count) + ": 5", count.getText().toString());

        // Show draws one line for each of the five selected routes, names them in the subtitle and
        // closes the panel.
        activity.findViewById(R.id.routes_tab_bottom_show_btn).performClick();
        assertEquals(5, screen.map.getPolylines().size());
        assertEquals("Routes: 1, 10, 12, 21, 32",
                ((TextView) screen.activity.findViewById(R.id.toolbat_subtitle)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteStopsShowAfterTheSpinnerSwitchesReorderFilterUnstarAndOpenByServerId() throws Exception {
        // Marks two stops as favourites, 1012 in position 0 and 1004 in position 1, before the
        // panel starts, so they are read when it opens.
        for (String id : new String[]{"1012", "1004"}) {
            BusStop stop = BusStop.getByServerId(helper, id);
            stop.setFavorite(true);
            stop.setOrderPos(id.equals("1012") ? 0 : 1);
            helper.getBusStopDao().update(stop);
        }
        RightPanelActivity activity = Robolectric.buildActivity(RightPanelActivity.class).setup().get();
        // On the second tab the favourites spinner takes the place of the routes spinner.
        activity.mViewPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.mRoutesSpinner.getVisibility());
        assertEquals(View.VISIBLE, activity.mFavoritesSpinner.getVisibility());

        activity.mFavoritesSpinner.setSelection(1);
        RecyclerView list = activity.findViewById(R.id.bus_stops_tab_list);
        // With spinner position 1 the list shows both favourites in their saved order.
        TestHost.waitFor(() -> list.isShown() && list.getChildCount() == 2);
        assertEquals("[Цирк, Центр]", rowTexts(list, R.id.view_bus_stops_list_item_name));
        // Dragging the first row down by two row heights moves it below the second. The new order
        // is written back, which gives stop 1004 position 0.
        drag(list, 0, 2 * list.getChildAt(0).getHeight());
        TestHost.waitFor(() -> "[Центр, Цирк]".equals(rowTexts(list, R.id.view_bus_stops_list_item_name)));
        assertEquals(0, BusStop.getByServerId(helper, "1004").getOrderPos());

        SearchView search = (SearchView) activity.mToolbar.getMenu().findItem(R.id.menu_item_route_search).getActionView();
        // The search ignores case, so the upper-case query keeps the one matching row. An empty
        // query restores both rows in their new order.
        search.setQuery("ЦЕНТ", false);
        TestHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("[Центр]", rowTexts(list, R.id.view_bus_stops_list_item_name));
        search.setQuery("", false);
        TestHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("[Центр, Цирк]", rowTexts(list, R.id.view_bus_stops_list_item_name));
        // Tapping the star on the second row unstars stop 1012 and removes it from the list.
        list.getChildAt(1).findViewById(R.id.view_bus_stops_list_item_favorite).performClick();
        TestHost.waitFor(() -> list.getChildCount() == 1);
        assertFalse(BusStop.getByServerId(helper, "1012").isFavorite());

        // A tap on the remaining row posts a single SHOW_BUS_STOP_SCREEN event carrying that
        // stop's server id, then closes the panel.
        list.getChildAt(0).performClick();
        assertEquals(1, events.size());
        assertEquals(Messages.SHOW_BUS_STOP_SCREEN, events.get(0).message);
        assertEquals("1004", events.get(0).link);
        assertTrue(activity.isFinishing());
    }

    /** A rotation: the panel and both its tabs are made again from saved state. */
    @Test
    public void afterRecreationRoutesAreListedByNumberWithLetteredOnesLast() throws Exception {
        // The routes tab lists routes that have schedules, and only these three schedules are
        // created, one of them for the lettered route 10B.
        helper.getRouteDao().create(new Route(99, "10B", "", "", Collections.emptyList()));
        for (String route : new String[]{"12", "10B", "1"})
            helper.getScheduleDao().create(Schedule.fromJsonObject(new JSONObject("{route:'" + route
                    + "',group:0,start:'',end:'',frwd_start:'',frwd_end:'',bkwd_start:'',bkwd_end:'',interval:''}")));
        // recreate destroys the activity and builds it again from its saved state before the list
        // is read.
        RightPanelActivity activity = Robolectric.buildActivity(RightPanelActivity.class).setup().recreate().get();
        RecyclerView list = activity.findViewById(R.id.routes_tab_list);
        TestHost.waitFor(() -> list.getChildCount() == 3);
        // Numbered routes sort by value, so 12 follows 1, and the lettered 10B comes after both.
        assertEquals("[1, 12, 10B]", rowTexts(list, R.id.view_routes_list_item_number));
    }

    /** The favourites are read on a thread of their own, over by the time the tab is switched to. */
    @Test
    public void afterRecreationFavouritesReloadAndTheShownListChangesOnlyOnTheMainThread() throws Exception {
        RightPanelActivity activity = Robolectric.buildActivity(RightPanelActivity.class).setup().recreate().get();
        BusStop stop = BusStop.getByServerId(helper, "1004");
        stop.setFavorite(true);
        helper.getBusStopDao().update(stop);
        // Each AsyncTask runs on a new thread while the caller waits for it. The load therefore
        // really happens off the main thread, yet has finished before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        RecyclerView list = activity.findViewById(R.id.bus_stops_tab_list);
        activity.mViewPager.setCurrentItem(1);
        // Switching tabs alone shows nothing: the list stays empty until the spinner picks
        // favourites.
        assertEquals(0, list.getAdapter().getItemCount());

        activity.mFavoritesSpinner.setSelection(1);
        TestHost.waitFor(() -> list.isShown() && list.getChildCount() == 1);
        assertEquals("[Центр]", rowTexts(list, R.id.view_bus_stops_list_item_name));
    }

    /** The grouped list of routes (city, express, suburban) when a search leaves the first group empty. */
    @Test
    public void aGroupedRouteSearchKeepsEachGroupUnderItsOwnTitle() {
        Context context = RuntimeEnvironment.getApplication();
        // Two groups, the first holding route 1 and the second route 10.
        ArrayList<ArrayList<Object>> groups = new ArrayList<>();
        for (String number : new String[]{"1", "10"})
            groups.add(new ArrayList<>(Collections.singletonList(Route.getByNumber(helper, number))));
        RoutesExpandableAdapter adapter = new RoutesExpandableAdapter(context, groups, RoutesExpandableAdapter.TYPE.All);
        boolean[] done = new boolean[1];
        // The filter runs asynchronously, and its callback sets the flag that waitFor polls.
        adapter.getFilter().filter("10", count -> done[0] = true);
        TestHost.waitFor(() -> done[0]);

        // Filtering on "10" leaves the first group without a match. The last remaining group must
        // still hold route 10 under the express title, not under the first group's title.
        int last = adapter.getGroupCount() - 1;
        TextView title = adapter.getGroupView(last, false, null, null).findViewById(R.id.view_group_indicator_title);
        assertEquals("10", ((Route) adapter.getChild(last, 0)).getNumber());
        assertEquals(context.getString(R.string.express_routes), title.getText().toString());
    }
}
