/*
 * Exercises GoogleMapFragment through MapScreen, the way a user would. It covers route and
 * bus-marker drawing, restoring a saved selection, stop markers that depend on zoom, the A-to-B
 * and address searches, the sheet and buttons that use the device location, payment places, and
 * failed polls. Routes reach the map as MessageEvents posted on the default EventBus, the same way
 * the app sends them. The GoogleMap held in MapScreen.map is then inspected for polylines and
 * markers. Each test builds its own MapScreen, and tearDown closes it only when one was created.
 */
package kz.norlania.businformator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.BusStopInfoActivity;
import kz.norlania.businformator.connection.VolleyRequestManager;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusNew;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentTest {
    private MapScreen screen;

    @After
    public void tearDown() {
        if (screen != null)
            screen.close();
    }

    /**
     * Looks up each number through Route.getByNumber on the shared helper. The list keeps the
     * given order, which is also the order the polylines are checked in.
     */
    private static ArrayList<Route> routes(String... numbers) {
        ArrayList<Route> routes = new ArrayList<>();
        for (String number : numbers)
            routes.add(Route.getByNumber(HelperFactory.getHelper(), number));
        return routes;
    }

    /**
     * Counts only markers whose title starts with "№", the prefix bus markers carry, so stop
     * markers are not counted.
     */
    private int busMarkers() {
        int n = 0;
        for (Marker m : screen.map.getMarkers())
            if (m.getTitle().startsWith("№"))
                n++;
        return n;
    }

    /**
     * Takes the next started activity, checks that it is BusStopInfoActivity, and returns its
     * serverId extra, which identifies the stop the app opened.
     */
    private String startedStop() {
        Intent started = TestHost.nextStartedActivity(screen.activity);
        assertEquals(BusStopInfoActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("serverId");
    }

    @Test
    public void chosenRoutesAreDrawnAndTheirBusesMoveOnEachPoll() {
        screen = new MapScreen();
        // The polylines are asserted straight after the post, with no wait.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, routes("1", "12")));
        assertEquals(2, screen.map.getPolylines().size());
        // The first polyline belongs to route 1 and uses its track points unchanged.
        assertEquals(routes("1").get(0).getTrackPoints(), screen.map.getPolylines().get(0).getPoints());
        assertEquals("Routes: 1, 12", ((TextView) screen.activity.findViewById(R.id.toolbat_subtitle)).getText().toString());

        // The first poll yields four bus markers for the two routes. Waiting on the count avoids
        // depending on poll timing.
        TestHost.waitFor(() -> busMarkers() == 4);
        Marker bus = null;
        for (Marker m : screen.map.getMarkers())
            if (m.getTitle().equals("№ 510"))
                bus = m;
        assertNotNull(bus);
        LatLng before = bus.getPosition();
        final Marker moving = bus;
        // A later poll must move this same Marker object while the count stays at four, so polls
        // update existing markers instead of adding new ones.
        TestHost.waitFor(() -> !moving.getPosition().equals(before));
        assertEquals(4, busMarkers());
    }

    /** Known routes lend their line colour, a new route takes the next one; known buses move. */
    @Test
    public void busMarkersTakeTheirRouteColourAndAreUpdatedInPlace() throws Exception {
        screen = new MapScreen();
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, routes("1", "12")));
        // drawBusMarkerOnMap is private, so it is reached by reflection to feed it buses directly,
        // without waiting for a poll.
        Method draw = GoogleMapFragment.class.getDeclaredMethod("drawBusMarkerOnMap", ArrayList.class);
        draw.setAccessible(true);
        draw.invoke(screen.fragment(), new ArrayList<>(Arrays.asList(
                bus("7", "12", 51.15, 71.43, "10:00"), bus("8", "99", 51.16, 71.44, "10:00"))));
        assertEquals(2, screen.map.getMarkers().size());
        Marker onTwelve = screen.map.getMarkers().get(0), onNew = screen.map.getMarkers().get(1);
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), iconColour(onTwelve)); // route 12 was drawn second: green
        assertEquals(Color.rgb(0xFB, 0x8C, 0x00), iconColour(onNew)); // an unseen route takes the third colour
        assertEquals("Route 12, 10:00", onTwelve.getSnippet());

        // A second call with only bus 7, at latitude 51.17 and time 10:01, keeps two markers. Bus
        // 7's marker moves and its snippet changes, and bus 8's marker stays even though bus 8 is
        // missing from this call.
        draw.invoke(screen.fragment(), new ArrayList<>(Arrays.asList(bus("7", "12", 51.17, 71.43, "10:01"))));
        assertEquals(2, screen.map.getMarkers().size());
        assertEquals(51.17, onTwelve.getPosition().latitude, 1e-9);
        assertEquals("Route 12, 10:01", onTwelve.getSnippet());
    }

    private static BusNew bus(String id, String route, double lat, double lon, String time) {
        // Gson builds the bus from the JSON text, and the server id is set afterwards because it
        // is not part of that text.
        BusNew bus = new Gson().fromJson("{\"route\":\"" + route + "\",\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"angle\":0,\"time\":\"" + time + "\"}", BusNew.class);
        bus.setServerId(id);
        return bus;
    }

    private int iconColour(Marker marker) {
        // Samples the pixel at (3, 3) of the icon bitmap and sets its alpha to full with OR
        // 0xff000000. A partly transparent pixel then still compares equal to an opaque Color.rgb
        // value.
        return marker.getIcon().getBitmap(screen.activity.getResources()).getPixel(3, 3) | 0xff000000;
    }

    @Test
    public void savedSelectionIsRestoredWithoutUnknownRoutes() {
        // "/1/999" stores routes 1 and 999. Only one polyline is drawn and the subtitle names
        // route 1 alone, so the unknown 999 is dropped.
        SharedPreferencesHelper.setSelectedRoutes("/1/999");
        screen = new MapScreen();
        assertEquals(1, screen.map.getPolylines().size());
        assertEquals(routes("1").get(0).toString(),
                ((TextView) screen.activity.findViewById(R.id.toolbat_subtitle)).getText().toString());
    }

    @Test
    public void stopsShowFromZoom14AndASecondTapOpensTheStop() {
        screen = new MapScreen();
        BusStop stop = BusStop.getByServerId(HelperFactory.getHelper(), "1002");
        // Moves the camera to stop 1002 at zoom 14, the lowest zoom at which this test expects
        // stops to be drawn.
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(stop.getPointGoogle(), 14));
        // Stop markers are drawn after the camera move, so the looper runs for 200 ms before the
        // markers are searched.
        MapScreen.idle(200);
        Marker marker = null;
        for (Marker m : screen.map.getMarkers())
            if ("1002".equals(m.getSnippet()))
                marker = m;
        assertNotNull("the stop is drawn at zoom 14", marker);
        // Zooming in to 15 must keep the very same marker object for stop 1002, so a camera move
        // neither duplicates nor replaces it.
        screen.map.moveCamera(CameraUpdateFactory.zoomTo(15));
        MapScreen.idle(200);
        for (Marker m : screen.map.getMarkers())
            if ("1002".equals(m.getSnippet()))
                assertSame("a camera move keeps the stop's one marker", marker, m);

        // The first tap only shows the info window and starts no activity. The second tap on the
        // same stop opens it.
        screen.tap(stop.getPointGoogle());
        assertTrue(marker.isInfoWindowShown());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        screen.tap(stop.getPointGoogle());
        assertEquals("1002", startedStop());

        // At zoom 13 every marker is gone. This holds here because no routes or buses were chosen.
        screen.map.moveCamera(CameraUpdateFactory.zoomTo(13));
        MapScreen.idle(200);
        assertTrue("stops are cleared below zoom 14", screen.map.getMarkers().isEmpty());
    }

    /** Without a location permission only my-location is off: saved routes and stops are drawn. */
    @Test
    public void withoutLocationPermissionRoutesAndStopsAreStillDrawn() {
        SharedPreferencesHelper.setSelectedRoutes("/1");
        screen = new MapScreen();
        // The permissions are denied after the screen started with them granted. The map item is
        // then picked again and the map fetched anew, so the drawing happens under the denial.
        shadowOf(screen.activity.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.drawer(R.id.nav_astra_bus);
        screen.reloadMap();
        assertEquals(1, screen.map.getPolylines().size());
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                BusStop.getByServerId(HelperFactory.getHelper(), "1002").getPointGoogle(), 14));
        MapScreen.idle(200);
        assertFalse("stops are drawn at zoom 14", screen.map.getMarkers().isEmpty());
    }

    @Test
    public void searchFromAToBListsTheRoutesThroughBothPoints() {
        screen = new MapScreen();
        // fab_map shows the bottom toolbar that holds the search fields.
        screen.click(R.id.fab_map);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.bottom_toolbar).getVisibility());
        screen.click(R.id.search_a_b_btn);
        // Searching before any point is set answers with a toast asking for the start point.
        assertEquals(screen.activity.getString(R.string.set_point_from), ShadowToast.getTextOfLatestToast());

        LatLng a = BusStop.getByServerId(HelperFactory.getHelper(), "1002").getPointGoogle();
        LatLng b = BusStop.getByServerId(HelperFactory.getHelper(), "1006").getPointGoogle();
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), 12));
        MapScreen.idle(100);
        // The focused field decides which point a map tap sets: A first, then B.
        screen.activity.findViewById(R.id.search_route_from_a_text).requestFocus();
        screen.tap(a);
        screen.activity.findViewById(R.id.search_route_from_b_text).requestFocus();
        screen.tap(b);
        // There is exactly one marker per chosen point, with no stop markers, since zoom 12 is
        // below 14.
        assertEquals(2, screen.map.getMarkers().size());
        screen.click(R.id.search_a_b_btn);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.search_route_result_layout).getVisibility());

        RecyclerView list = (RecyclerView) screen.activity.findViewById(R.id.recyclerview_map);
        MapScreen.idle(200);
        assertTrue(list.getAdapter().getItemCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.view_atob_number)).getText().toString());
        // Tapping a result row draws only that route and names it in the subtitle.
        screen.tapView(first);
        assertEquals(1, screen.map.getPolylines().size());
        assertEquals(routes("1").get(0).toString(),
                ((TextView) screen.activity.findViewById(R.id.toolbat_subtitle)).getText().toString());
    }

    /** A device without a geocoder backend: a search by name answers null. */
    @Implements(Geocoder.class)
    public static class NoGeocoderBackend {
        /**
         * The six-argument getFromLocationName returns null rather than an empty list, as on a
         * device with no geocoder backend.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoderBackend.class)
    public void addressSearchWithoutAGeocoderSaysNotFound() {
        screen = new MapScreen();
        screen.click(R.id.fab_map);
        // The A and B fields are checked the same way. The toast is reset each round, so the
        // assertion sees only the toast for that field.
        for (int field : new int[]{R.id.search_route_from_a_text, R.id.search_route_from_b_text}) {
            ShadowToast.reset();
            TextView address = (TextView) screen.activity.findViewById(field);
            address.setText("Station square");
            // IME_ACTION_DONE from the keyboard starts the address search for the field's text.
            address.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(screen.activity.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nearestStopsSheetListsTheStopsByTheHostsLocation() {
        screen = new MapScreen();
        BusStop stop = BusStop.getByServerId(HelperFactory.getHelper(), "1003");
        // The device is placed 0.0005 degrees north of stop 1003, so that stop should come first
        // in the sheet.
        MapScreen.placeDevice(stop.getPointGoogle().latitude + 0.0005, stop.getPointGoogle().longitude);
        screen.click(R.id.fab_busstop);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.recyclerView);
        MapScreen.idle(200);
        // The first child of the list is the nearest stop.
        View nearest = list.getChildAt(0);
        assertEquals(stop.getName(), ((TextView) nearest.findViewById(R.id.view_nearest_busstop_name)).getText().toString());
        nearest.performClick();
        MapScreen.idle(100);
        // Tapping a stop closes the sheet and opens that stop's activity.
        assertFalse(sheet.isShowing());
        assertEquals("1003", startedStop());
    }

    @Test
    public void meCentresTheMapOnTheDeviceAndShowsTheStopsThere() {
        screen = new MapScreen();
        LatLng park = BusStop.getByServerId(HelperFactory.getHelper(), "1013").getPointGoogle();
        // The device is placed 0.001 degrees south of stop 1013.
        MapScreen.placeDevice(park.latitude - 0.001, park.longitude);
        screen.click(R.id.fab_my_location);
        assertEquals(park.latitude - 0.001, screen.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(park.longitude, screen.map.getCameraPosition().target.longitude, 1e-9);
        // The button centres on the exact device position at zoom 14, the zoom at which stops are
        // drawn, so stop 1013's marker then appears.
        assertEquals(14, screen.map.getCameraPosition().zoom, 1e-6);
        TestHost.waitFor(() -> {
            for (Marker m : screen.map.getMarkers())
                if ("1013".equals(m.getSnippet()))
                    return true;
            return false;
        });
    }

    @Test
    public void zoomButtonsZoom() {
        screen = new MapScreen();
        float zoom = screen.map.getCameraPosition().zoom;
        screen.click(R.id.fab_plus_map);
        assertEquals(zoom + 1, screen.map.getCameraPosition().zoom, 1e-6);
        screen.click(R.id.fab_minus_map);
        screen.click(R.id.fab_minus_map);
        // One plus and two minus clicks leave the zoom one step below where it started.
        assertEquals(zoom - 1, screen.map.getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void paymentPlacesAreShownAndATapShowsThePlace() throws Exception {
        screen = new MapScreen();
        // Payment places are fetched first, and the wait ends once the DAO holds any of them.
        VolleyRequestManager.getInstance(screen.activity).sendPaymentPlaceRequest();
        TestHost.waitFor(() -> {
            try {
                return !HelperFactory.getHelper().getPaymentPlaceDao().getAllPaymentPlaces().isEmpty();
            } catch (java.sql.SQLException e) {
                return false;
            }
        });
        // The event shows a GoogleMapFragment with is_payment set, and its map is fetched again
        // before the markers are counted.
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PAYMENT_PLACES_ON_MAP, null));
        MapScreen.idle(300);
        GoogleMapFragment payments = (GoogleMapFragment) screen.fragment();
        assertTrue(payments.getArguments().getBoolean("is_payment"));
        screen.reloadMap();
        // There is one marker for each stored payment place.
        assertEquals(HelperFactory.getHelper().getPaymentPlaceDao().getAllPaymentPlaces().size(), screen.map.getMarkers().size());
        Marker place = screen.map.getMarkers().get(0);
        screen.tap(place.getPosition());
        // Tapping a place marker opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedPollsShowTheOfflineBanner() throws Exception {
        screen = new MapScreen();
        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // requests to it fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        String server = System.getProperty("businformator.server");
        // The server address property is pointed at that port, and the finally block restores the
        // previous value for later tests.
        System.setProperty("businformator.server", "http://127.0.0.1:" + port + "/");
        try {
            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, routes("12")));
            TextView banner = (TextView) screen.activity.findViewById(R.id.tv_internet_status);
            // Polls for route 12 fail, and the banner becomes visible with the no-connection text.
            TestHost.waitFor(() -> banner.getVisibility() == View.VISIBLE);
            assertEquals(screen.activity.getString(R.string.no_internet_connection), banner.getText().toString());
        } finally {
            System.setProperty("businformator.server", server);
        }
    }
}
