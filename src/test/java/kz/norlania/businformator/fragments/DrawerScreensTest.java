/*
 * Walks the navigation drawer of MainActivity and checks that each item shows its fragment, its
 * toolbar title and content loaded from the server. It then follows taps from schedules, news, the
 * contact centre and payment points to the screen or outside activity each one opens.
 * MapScreen.drawer performs the menu action, runs the looper and returns the fragment in the main
 * container, so every assertion sees the screen that item led to. Outside activities are read back
 * as the Intent the app started, via TestHost.nextStartedActivity.
 */
package kz.norlania.businformator.fragments;

import static kz.norlania.businformator.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's screens of the main activity, with the stand-in server behind them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private MapScreen screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        screen = new MapScreen();
        activity = screen.activity;
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Reads the toolbar title that the activity shares across its screens.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void eachDrawerScreenOpensWithItsTitleAndContent() {
        assertTrue(screen.drawer(R.id.nav_about) instanceof AboutAppFragment);
        assertEquals(activity.getString(R.string.about_title), title());
        assertEquals("Version 2.0", ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString());

        assertTrue(screen.drawer(R.id.nav_contact_centr) instanceof ContactCentrFragment);
        assertEquals(activity.getString(R.string.contact_centr_title), title());

        assertTrue(screen.drawer(R.id.nav_news) instanceof NewsFragment);
        assertEquals(activity.getString(R.string.news_title), title());
        ListView news = activity.findViewById(R.id.news_list);
        // The news list fills asynchronously. Waiting for exactly two items ties the check to the
        // two news entries the server returns.
        waitFor(() -> news.getCount() == 2);

        assertTrue(screen.drawer(R.id.nav_astra_plat) instanceof AstraPlatFragment);
        assertEquals(activity.getString(R.string.astra_plat_title), title());
        ListView places = activity.findViewById(R.id.astra_plat_list);
        waitFor(() -> places.getCount() > 0);

        assertTrue(screen.drawer(R.id.nav_complaint) instanceof ComplaintsListFragment);
        assertEquals(activity.getString(R.string.menu_complaints), title());

        assertTrue(screen.drawer(R.id.nav_shedule) instanceof SchedulesFragment);
        // The schedule's title is the bus type spinner.
        assertEquals(View.VISIBLE, activity.getSpinner().getVisibility());
        // The toolbar title is hidden while the bus-type spinner takes its place.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_title).getVisibility());
        RecyclerView schedules = activity.findViewById(R.id.schedule_list);
        waitFor(() -> schedules.getAdapter().getItemCount() > 0);
        int all = schedules.getAdapter().getItemCount();
        // Choosing spinner position 2 must leave fewer rows than the unfiltered count kept in all.
        activity.getSpinner().setSelection(2);
        waitFor(() -> schedules.getAdapter().getItemCount() < all);

        // The map item brings back GoogleMapFragment.
        assertTrue(screen.drawer(R.id.nav_astra_bus) instanceof GoogleMapFragment);
    }

    @Test
    public void scheduleTapShowsTheRouteOnTheMap() {
        screen.drawer(R.id.nav_shedule);
        RecyclerView schedules = activity.findViewById(R.id.schedule_list);
        waitFor(() -> schedules.findViewHolderForAdapterPosition(0) != null);
        String route = ((TextView) schedules.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_route_number)).getText().toString();
        schedules.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The new map draws the saved route once it is ready: its subtitle names the route.
        TextView subtitle = activity.findViewById(R.id.toolbat_subtitle);
        waitFor(() -> screen.fragment() instanceof GoogleMapFragment && subtitle.getVisibility() == View.VISIBLE);
        // The subtitle text starts with the route number followed by ": ".
        assertTrue(subtitle.getText().toString().startsWith(route + ": "));
    }

    @Test
    public void newsItemOpensWithItsLink() {
        screen.drawer(R.id.nav_news);
        ListView news = activity.findViewById(R.id.news_list);
        waitFor(() -> news.getCount() == 2);
        // A null view with position and id 1 clicks the second news item, the one that has a link.
        news.performItemClick(null, 1, 1);
        waitFor(() -> screen.fragment() instanceof NewsInfoFragment);
        assertEquals("New payment points opened in the city centre.",
                ((TextView) activity.findViewById(R.id.news_info_message)).getText().toString());
        View link = activity.findViewById(R.id.news_info_link);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The link leaves the app with an ACTION_VIEW Intent for the news URL instead of opening
        // another screen.
        link.performClick();
        Intent intent = TestHost.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.busservice.example/news/points", intent.getDataString());
    }

    @Test
    public void contactCentreDialsAndOpensItsPage() {
        screen.drawer(R.id.nav_contact_centr);
        activity.findViewById(R.id.contact_centr_call_btn).performClick();
        Intent call = TestHost.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial Intent carries the phone string resource prefixed with "tel:", while the page
        // Intent carries the page resource unchanged.
        assertEquals("tel:" + activity.getString(R.string.contact_centr_phone), call.getDataString());
        activity.findViewById(R.id.facebook_linear).performClick();
        Intent page = TestHost.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.contact_centr_page), page.getDataString());
    }

    @Test
    public void paymentPointOpensItsInfoAndTheMap() {
        screen.drawer(R.id.nav_astra_plat);
        ListView places = activity.findViewById(R.id.astra_plat_list);
        waitFor(() -> places.getCount() > 0);
        // The adapter shows each item through toString, and the info screen must show the same
        // text as its title.
        String title = places.getAdapter().getItem(0).toString();
        places.performItemClick(null, 0, 0);
        waitFor(() -> screen.fragment() instanceof AstraPlatInfoFragment);
        assertEquals(title, ((TextView) activity.findViewById(R.id.astra_plat_info_title)).getText().toString());
        activity.findViewById(R.id.astra_plat_info_map_btn).performClick();
        waitFor(() -> screen.fragment() instanceof GoogleMapFragment);
        // The map opened from a payment place carries is_payment true in its arguments, the same
        // flag the payment-places map is checked for in GoogleMapFragmentTest.
        assertTrue(screen.fragment().getArguments().getBoolean("is_payment"));
    }
}
