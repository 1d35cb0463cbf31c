/*
 * Builds Volley HTTP requests to the bus server and turns their responses into local database
 * writes or listener callbacks. Each public send method builds a URL from AstraBusApi constants,
 * the device language or route numbers, then passes it with a RequestType and optional context
 * objects to one of two private builders. The array builder handles Schedule and PaymentPlaces by
 * writing to the database; the object builder parses bus positions into Bus lists or forwards raw
 * bus-stop JSON. Both report through the two listener slots held by the shared instance, and all
 * requests go to the application-wide request queue with a 60-second timeout.
 */
package kz.norlania.businformator.connection;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.Bus;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener fields are single slots read when a response arrives, so whichever listener is set at
 * that moment receives the result, not necessarily the one set when the request was sent.
 */
public class VolleyRequestManager {
    private static final String TAG = VolleyRequestManager.class.getSimpleName();
    /**
     * The first Context passed to getInstance is kept for the life of the shared instance; later
     * contexts are ignored.
     */
    private Context mContext;
    private ResultRequestListener mListener;
    /**
     * Receives only parsed bus lists; every failure of a bus-position request is reported through
     * mListener instead.
     */
    private ResultForBusPositionRequestListener mBusPositionListener;
    private static VolleyRequestManager mInstance;

    /**
     * Failure callbacks split three ways: no HTTP response at all (onConnectionFailed), an HTTP
     * error response (onResultFailed), or a body that could not be turned into data
     * (onDataResponseFailed).
     */
    public interface ResultRequestListener {
        public void onResultSuccess(RequestType type, String data);
        public void onDataResponseFailed();
        public void onResultFailed();
        public void onConnectionFailed();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance; the public
     * constructor below can still create separate, unshared instances.
     */
    public static synchronized VolleyRequestManager getInstance(Context context){
        LLog.e(TAG, "getInstance");
        if (mInstance == null){
            mInstance = new VolleyRequestManager(context);
        }

        return mInstance;
    }

    /**
     * Replaces any previous listener; passing null silences every callback that checks mListener.
     */
    public void setListener(ResultRequestListener listener){
        LLog.e(TAG, "setListener");
        mListener = listener;
    }

    public void setBusPositionListener(ResultForBusPositionRequestListener listener){
        LLog.e(TAG, "setBusPositionListener");
        mBusPositionListener = listener;
    }

    public VolleyRequestManager(Context context) {
        mContext = context;
    }

    public void sendScheduleRequest(){
        LLog.e(TAG, "sendScheduleRequest");
        // The language code is appended to the URL, except that Kazakh ("kk") is sent as "kz"; for
        // example "ru" gives BUS_EDGES + "ru".
        String queryUrl = AstraBusApi.BUS_EDGES + Locale.getDefault().getLanguage();
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("kk")){
            queryUrl = AstraBusApi.BUS_EDGES + "kz";
        }
        sendBaseJsonArrayRequest(queryUrl, RequestType.Schedule);
    }


    /**
     * Same language suffix rule as the schedule request, with "kk" sent as "kz"; the response
     * array is stored through addPaymentPlacesToDB.
     */
    public void sendPaymentPlaceRequest(){
        LLog.e(TAG, "sendPaymentPlaceRequest");
        String queryUrl = AstraBusApi.PAYMENT_PLACES + Locale.getDefault().getLanguage();
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("kk")){
            queryUrl = AstraBusApi.PAYMENT_PLACES + "kz";
        }
        sendBaseJsonArrayRequest(queryUrl, RequestType.PaymentPlaces);
    }


    public void sendBusPositionRequest(Route route){
        LLog.e(TAG, "sendBusPositionRequest");

        // Every "B" in the route number is removed for the URL, so "B12" becomes "/12", while the
        // Route itself is passed on so parsed buses keep the full number.
        final String queryUrl = AstraBusApi.BUS_POSITIONS_URL_NEW + "/" + route.getNumber().replaceAll("B", "");
        sendBaseJsonRequest(queryUrl, RequestType.BusesPositionForRoute, route);
    }

    public void sendBusesPositionsRequest(List<Route> routeList){
        LLog.e(TAG, "sendBusesPositionsRequest");

        // Path segments are concatenated, so routes "10" and "B21" give "/10/21"; an empty list
        // leaves the bare BUS_POSITIONS_URL_NEW.
        StringBuilder queryUrl = new StringBuilder("");
        for (Route route : routeList){
            queryUrl.append("/").append(route.getNumber().replaceAll("B", ""));
        }

        // The route list is passed as params[0] so the response handler can match each bus back to
        // a requested route.
        sendBaseJsonRequest(AstraBusApi.BUS_POSITIONS_URL_NEW + queryUrl.toString(), RequestType.BusesPositionForSeveralRoutes, routeList);
    }

    public void sendBusStopInfoRequest(String busStopServerId){
        LLog.e(TAG, "sendBusStopInfoRequest");

        // busStopServerId is appended directly to BUS_STOP_INFO_URL with no separator.
        final String queryUrl = AstraBusApi.BUS_STOP_INFO_URL + busStopServerId;
        // The id is passed along as a parameter, but the BusStopInfo handler only forwards the raw
        // JSON text and does not read it.
        sendBaseJsonRequest(queryUrl, RequestType.BusStopInfo, busStopServerId);
    }

    public void sendSwitchOnOffNotificationRequest(final boolean isActive, final String pushToken){
        LLog.e(TAG, "sendSwitchOnOffNotificationRequest");

        // The empty JSONObject is never sent because getBody is overridden; the response and
        // errors are only logged, so neither listener hears about this request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://crm.busservice.example/send/setnots.php", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LLog.e(TAG,"onResponse - " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LLog.e(TAG,"onErrorResponse - " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The boundary in this header must match the one createPostBody writes, or the
                // server cannot split the form fields.
                headers.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                return headers;
            }

            @Override
            public byte[] getBody(){
                Map<String, String> params = new HashMap<>();

                params.put("token", pushToken);
                // The switch state is sent as "1" for on and "0" for off.
                params.put("send", isActive ? "1" : "0");

                return createPostBody(params).getBytes();
            }
        };

        // Initial timeout of MY_SOCKET_TIMEOUT_MS (60 s) with Volley's default retry count and
        // backoff multiplier; the same policy is used by both builders below.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AstanaBusApplication.getInstance().addToRequestQueue(request);
    }

    private static final String BOUNDARY = "astrabus";

    /**
     * Creates the body for the POST request.
     * @param params The parameters to post.
     * @return The POST request body.
     */
    private String createPostBody(Map<String, String> params){
        StringBuilder sbPost = new StringBuilder();
        // HashMap key order is unspecified, so the order of form parts may vary; multipart parsing
        // does not depend on it.
        for (String key : params.keySet()) {
            // Null values are skipped, so a null push token produces a body with only the "send"
            // part.
            if (params.get(key) != null) {
                sbPost.append("\r\n" + "--" + BOUNDARY + "\r\n");
                sbPost.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n\r\n");
                sbPost.append(params.get(key));
            }
        }
        // The closing delimiter has two trailing dashes; with token "abc" and send "1" the body is
        // two parts, each preceded by "--astrabus", followed by "--astrabus--".
        sbPost.append("\r\n" + "--" + BOUNDARY + "--" + "\r\n");

        return sbPost.toString();
    }

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    /**
     * Базовый метод, позволяет строить стандартные запросы на сервер, которые не требуют передачи заголовков
     * @param queryUrl сформированная ссылка для запроса
     * @param type тип запроса на сервер
     * @param params массив объектов, который будут привязаны к ответу от сервера
     */
    private void sendBaseJsonArrayRequest(final String queryUrl, final RequestType type, final Object... params){
        LLog.e(TAG, "sendBaseJsonArrayRequest");
        // GET with no request body; the JSONArray cast only picks the right constructor overload
        // for a null body.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, queryUrl, (JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                LLog.e(TAG,"onResponse");
                LLog.e(TAG, response.toString());

                // Only Schedule and PaymentPlaces are handled; any other type arriving here is
                // silently ignored.
                switch (type){
                    case Schedule:
                        try {
                            // All stored schedules are deleted before the new ones are written, so
                            // the table ends up holding only what this response contained; a
                            // failed delete is logged and the loop still runs.
                            List<Schedule> scheduleList = HelperFactory.getHelper().getScheduleDao().getAllSchedules();
                            HelperFactory.getHelper().getScheduleDao().delete(scheduleList);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Counts elements that failed to parse or save, so a partly bad array
                        // still stores its good entries.
                        int errorCount = 0;
                        for(int i = 0; i< response.length(); i++){
                            try {
                                Schedule schedule = Schedule.fromJsonObject(response.getJSONObject(i));
                                // Update when a schedule with this route already exists, otherwise
                                // create, so duplicate routes in one response leave the last one
                                // stored.
                                if (HelperFactory.getHelper().getScheduleDao().idExists(schedule.getRoute())){
                                    HelperFactory.getHelper().getScheduleDao().update(schedule);
                                } else {
                                    HelperFactory.getHelper().getScheduleDao().create(schedule);
                                }
                            } catch (JSONException | SQLException e) {
                                ++errorCount;
                            }
                        }

                        // Fires only when every element failed; for an empty array both counts are
                        // 0, so this fires as well.
                        if (errorCount == response.length() && mListener != null){
                            mListener.onDataResponseFailed();
                        }

                        // onResultSuccess is still called after onDataResponseFailed, so a
                        // listener may receive both for one response.
                        if (mListener != null){
                            mListener.onResultSuccess(type, "");
                        }

                        break;

                    case PaymentPlaces:
                        HelperFactory.getHelper().addPaymentPlacesToDB(response);

                        if (mListener != null){
                            mListener.onResultSuccess(type, "");
                        }

                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LLog.e(TAG,"onErrorResponse - " + error);

                // A VolleyError without networkResponse means no HTTP reply arrived (no
                // connectivity or timeout); with one, the server answered with an error status.
                if (error.networkResponse == null) {
                    if (mListener != null) mListener.onConnectionFailed();
                } else {
                    if (mListener != null) mListener.onResultFailed();
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AstanaBusApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Базовый метод, позволяет строить стандартные запросы на сервер, которые не требуют передачи заголовков
     * @param queryUrl сформированная ссылка для запроса
     * @param type тип запроса на сервер
     * @param params массив объектов, который будут привязаны к ответу от сервера
     */
    private void sendBaseJsonRequest(final String queryUrl, final RequestType type, final Object... params){
        LLog.e(TAG, "sendBaseJsonRequest");
        // params carries per-type context: a Route for BusesPositionForRoute, a List<Route> for
        // BusesPositionForSeveralRoutes, and the stop id for BusStopInfo.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, queryUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LLog.e(TAG,"onResponse - " + response.toString());

                // Filled by the position cases and handed to mBusPositionListener even if some
                // entries failed.
                final ArrayList<Bus> busList = new ArrayList<>();

                switch (type){
                    case BusesPositionForRoute: {
                        Route route = (Route) params[0];

                        // Each top-level key is a bus server id whose value holds latitude,
                        // longitude, angle and time.
                        Iterator<String> iterator = response.keys();

                        while (iterator.hasNext()){
                            String serverId = iterator.next();

                            try {
                                JSONObject object = response.getJSONObject(serverId);

                                double latitude = object.getDouble("latitude");
                                double longitude = object.getDouble("longitude");
                                int angle = object.getInt("angle");

                                String timeString = object.getString("time");

                                // The pattern has no time zone, so the time is read in the
                                // device's default zone before converting to epoch milliseconds.
                                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeString);
                                long timestamp = date.getTime();

                                // The bus takes its route number from the requested Route, not
                                // from the response; the remaining fields are fixed at 0, empty
                                // string and 0d.
                                busList.add(new Bus(0, route.getNumber(), "", serverId, timestamp, 0d, latitude, longitude, angle));
                            } catch (JSONException e) {
                                LLog.e(TAG, "onResponse. Error - " + e.getMessage());
                                LLog.e(TAG, "mListener: " + mListener);
                                if (mListener != null){
                                    mListener.onDataResponseFailed();
                                }
                            }
                            catch (ParseException e) {
                                LLog.e(TAG, "onResponse. Error - " + e.getMessage());
                                LLog.e(TAG, "mListener: " + mListener);

                                if (mListener != null){
                                    mListener.onDataResponseFailed();
                                }
                            }
                        }

                        // Called after all keys are processed, possibly with an empty list when
                        // every entry failed or the object was empty.
                        if (mBusPositionListener != null){
                            mBusPositionListener.onBusPositionResultSuccess(RequestType.BusesPositionForRoute, busList);
                        }

                        break;
                    }

                    case BusesPositionForSeveralRoutes: {
                        List<Route> routeList = (List<Route>) params[0];

                        Iterator<String> iterator = response.keys();

                        while (iterator.hasNext()){
                            String serverId = iterator.next();

                            try {
                                JSONObject object = response.getJSONObject(serverId);
                                // Unlike the single-route case, the route is read from each entry
                                // so it can be matched against the requested list.
                                String routeNumber = object.getString("route");

                                try
                                {
                                    routeNumber = routeNumber.replace("\"", "");
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                    continue;
                                }

                                // An entry is kept only if its quote-stripped route equals a
                                // requested route's full number; unmatched entries are dropped
                                // without any callback, and null routes in the list are skipped.
                                for (Route route : routeList){
                                    if (route != null){
                                        if (routeNumber.equals(route.getNumber())){
                                            double latitude = object.getDouble("latitude");
                                            double longitude = object.getDouble("longitude");
                                            int angle = object.getInt("angle");

                                            String timeString = object.getString("time");

                                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeString);
                                            long timestamp = date.getTime();

                                            busList.add(new Bus(0, route.getNumber(), "", serverId, timestamp, 0d, latitude, longitude, angle));

                                            // Stops at the first matching route so one bus yields
                                            // at most one Bus.
                                            break;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                LLog.e(TAG, "onResponse. Error - " + e.getMessage());
                                if (mListener != null){
                                    mListener.onDataResponseFailed();
                                }
                            }
                            catch (ParseException e) {
                                LLog.e(TAG, "onResponse. Error - " + e.getMessage());
                                if (mListener != null){
                                    mListener.onDataResponseFailed();
                                }
                            }
                        }

                        if (mBusPositionListener != null){
                            mBusPositionListener.onBusPositionResultSuccess(RequestType.BusesPositionForSeveralRoutes, busList);
                        }

                        break;
                    }

                    case BusStopInfo: {
                        // The raw JSON text is forwarded for the listener to parse; nothing is
                        // stored here.
                        if (mListener != null){
                            mListener.onResultSuccess(RequestType.BusStopInfo, response.toString());
                        }

                        break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LLog.e(TAG, "onErrorResponse - " + error);
                LLog.e(TAG, "mListener: " + mListener);

                if (error != null){
                    if (error.getMessage() != null) {
                        // This message arises when the server returns an array where an object is
                        // expected, so it is treated as bad data rather than a connection or
                        // server failure.
                        if (error.getMessage().contains("JSONArray cannot be converted to JSONObject")) {
                            if (mListener != null) {
                                mListener.onDataResponseFailed();
                            }
                        } else {
                            // Same split as the array builder: no HTTP response means a connection
                            // failure, otherwise a server-side failure.
                            if (error.networkResponse == null) {
                                if (mListener != null) mListener.onConnectionFailed();
                            } else {
                                if (mListener != null) mListener.onResultFailed();
                            }
                        }
                    } else {
                        if (mListener != null) mListener.onResultFailed();
                    }
                } else {
                    if (mListener != null) mListener.onResultFailed();
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AstanaBusApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Receives the type so one listener can tell single-route from several-route results.
     */
    public interface ResultForBusPositionRequestListener {
        public void onBusPositionResultSuccess(RequestType type, ArrayList<Bus> responses);
    }
}
