/*
 * Robolectric test that puts a SingleWidget on a shadow home screen, taps its text and checks what
 * the widget shows and which MainActivity intent the tap starts. Bus stop 1004 is marked favourite
 * first, and then route 12 as well, so the second check shows that the route wins while the stop
 * is still favourite. TestHost.setUp runs before any database lookup.
 */
package kz.norlania.businformator.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import kz.norlania.businformator.R;
import kz.norlania.businformator.TestHost;
import kz.norlania.businformator.activities.MainActivity;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SingleWidgetTest {
    /**
     * Returns the shown text, the route-number extra and the stop-server-id extra, in that order.
     * A fresh widget is created on each call, so its contents follow the favourites saved just
     * before.
     */
    private String[] show() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(SingleWidget.class, R.layout.widget_single);
        TextView view = (TextView) widgets.getViewFor(id).findViewById(R.id.widget_single_text);
        view.performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only its own
        // tap; if the tap starts nothing it gives null and the next line fails with a
        // NullPointerException.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return new String[]{view.getText().toString(), opened.getStringExtra(SingleWidget.WIDGET_ROUTE_NUMBER),
                opened.getStringExtra(SingleWidget.WIDGET_BUSSTOP_SERVERID)};
    }

    /** A favourite route comes before a favourite stop; a tap opens the main screen with it. */
    @Test
    public void showsTheFirstFavouriteAndOpensIt() throws Exception {
        TestHost.setUp();
        BusStop stop = BusStop.getByServerId(HelperFactory.getHelper(), "1004");
        stop.setFavorite(true);
        HelperFactory.getHelper().getBusStopDao().update(stop);
        String[] shown = show();
        assertEquals(stop.getName(), shown[0]);
        // Only the stop id is checked here; the route-number extra is not asserted for a stop.
        assertEquals("1004", shown[2]);

        Route route = Route.getByNumber(HelperFactory.getHelper(), "12");
        route.setFavorite(true);
        HelperFactory.getHelper().getRouteDao().update(route);
        shown = show();
        // The stop is still favourite at this point, so this proves the route is preferred over
        // it.
        assertEquals(route.toString(), shown[0]);
        assertEquals("12", shown[1]);
    }
}
