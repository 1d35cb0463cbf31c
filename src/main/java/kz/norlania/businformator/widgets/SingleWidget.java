/*
 * On each update reads the favourite routes and stops from the database, picks the text and the
 * extra for the tap intent, and pushes one shared RemoteViews to every widget id given.
 */
package kz.norlania.businformator.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.activities.MainActivity;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;

/**
 * Home-screen widget with one favourite: the first favourite route, else the first favourite
 * stop. A tap opens MainActivity with the route's number or the stop's server id.
 */
public class SingleWidget extends AppWidgetProvider {
    public static final String WIDGET_ROUTE_NUMBER = "widget_route_number";
    public static final String WIDGET_BUSSTOP_SERVERID = "widget_busstop_serverid";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, MainActivity.class);
        // Stays shown, with no extra on the intent, when there is no favourite of either kind.
        String text = context.getString(R.string.widget_no_favorites);
        List<Route> routes = Route.getFavorites(HelperFactory.getHelper());
        List<BusStop> busStops = BusStop.getFavorite(HelperFactory.getHelper());
        // Routes take precedence: a stop is shown only when no route is a favourite, and only the
        // first entry of each list is used.
        if (!routes.isEmpty()) {
            intent.putExtra(WIDGET_ROUTE_NUMBER, routes.get(0).getNumber());
            text = routes.get(0).toString();
        } else if (!busStops.isEmpty()) {
            intent.putExtra(WIDGET_BUSSTOP_SERVERID, busStops.get(0).getServerId());
            text = busStops.get(0).getName();
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with request code 0, so a
        // tap carries the current favourite; FLAG_IMMUTABLE keeps the receiver from altering them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_single);
        views.setTextViewText(R.id.widget_single_text, text);
        views.setOnClickPendingIntent(R.id.widget_single_text, pendingIntent);
        for (int appWidgetId : appWidgetIds)
            appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
