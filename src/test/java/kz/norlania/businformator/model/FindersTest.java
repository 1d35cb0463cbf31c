package kz.norlania.businformator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.db.DatabaseHelper;
import kz.norlania.businformator.db.HelperFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finders over the network the database is seeded with (src/main/assets). */
@RunWith(RobolectricTestRunner.class)
public class FindersTest {
    private final DatabaseHelper helper = HelperFactory.getHelper();

    private static String numbers(List<Route> routes) {
        List<String> numbers = new ArrayList<>();
        for (Route route : routes)
            numbers.add(route.getNumber());
        return numbers.toString();
    }

    @Test
    public void theSeededStopsAreServedByTheSeededRoutes() {
        assertEquals(23, BusStop.getAll(helper).size());
        BusStop centre = BusStop.getByServerId(helper, "1004");
        assertEquals("[1, 12, 32, 101]", centre.getRoutesForBusStop(helper, centre.toString()).toString());
        assertEquals("Южный вокзал", Route.getByNumber(helper, "12").getPointFromRu());
    }

    @Test
    public void nearestStopsAreThoseWithinTheRadiusNearestFirst() {
        List<BusStop> stops = BusStop.getNearestBusStops(helper, 51.1666667, 71.4333333, 1200);

        assertEquals(3, stops.size());
        assertEquals("Центр", stops.get(0).getName());
        assertEquals("Центр", stops.get(1).getName());
        assertEquals("1011", stops.get(2).getServerId());
        assertTrue(stops.get(1).getTempDistance() < 50);
        assertEquals(1000, stops.get(2).getTempDistance(), 20);
    }

    @Test
    public void routesForTwoPointsPassAThenB() {
        LatLng westVillage = BusStop.getByServerId(helper, "1001").getPointGoogle();
        LatLng library = BusStop.getByServerId(helper, "1006").getPointGoogle();

        assertEquals("[1, 10]", numbers(Route.findRoutesForPoints(helper, westVillage, library)));
        assertEquals("[]", numbers(Route.findRoutesForPoints(helper, library, westVillage)));
    }

    @Test
    public void favouritesComeInTheirOrder() throws Exception {
        int orderPos = 0;
        for (String number : new String[]{"32", "1", "101"}) {
            Route route = Route.getByNumber(helper, number);
            route.setFavorite(true);
            route.setOrderPos(orderPos++);
            helper.getRouteDao().update(route);
        }
        BusStop stop = BusStop.getByServerId(helper, "1013");
        stop.setFavorite(true);
        helper.getBusStopDao().update(stop);

        assertEquals("[32, 1, 101]", numbers(Route.getFavorites(helper)));
        assertEquals("Северный парк", BusStop.getFavorite(helper).get(0).getName());
        assertEquals(1, BusStop.getFavorite(helper).size());
    }
}
