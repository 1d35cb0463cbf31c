/*
 * Shows live arrivals for one bus stop, whose server id comes in the Intent extra
 * Consts.KEY_SERVER_ID. init loads the stop from the local database, fills the toolbar with its
 * name and a comma-joined route list, and binds an empty list to the adapter. It then sends two
 * network requests: the arrivals request through VolleyRequestManager, whose success callback
 * feeds parseBusStopInfoResponse, and an advertising request whose reply decides the banner.
 * Leaving by back, by the toolbar home button or by picking a route posts SET_BUSSTOP_SERVER_ID on
 * EventBus, with an empty id except when a route is picked.
 */
package kz.norlania.businformator.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.BusStopInfoListAdapter;
import kz.norlania.businformator.connection.RequestType;
import kz.norlania.businformator.connection.VolleyRequestManager;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static kz.norlania.businformator.utils.AstraBusApi.SHOW_ADV_URL;
import static kz.norlania.businformator.utils.AstraBusApi.useAnswers;

public class BusStopInfoActivity extends AppCompatActivity {

    private static final String TAG = BusStopInfoActivity.class.getSimpleName();

    @BindView(R.id.toolbar_busstop)
    Toolbar mToolbar;
    @BindView(R.id.title_busstop)
    RobotoBoldTextView mTitle;
    @BindView(R.id.subtitle_busstop)
    RobotoTextView mSubTitle;
    @BindView(R.id.pb_bus_info)
    ProgressBar mLoadingProgressBar;
    @BindView(R.id.header_view)
    View mHeaderView;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.image_view_banner)
    ImageView mBannerImageView;

    private BusStopInfoListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. It is created once in init, only when the stop was found,
     * and parseBusStopInfoResponse only appends to it and never clears it.
     */
    private ArrayList<BusStopInfo> mBusStopInfoArrayList;
    private BusStop mBusStop;
    /**
     * Stays empty when the Intent has no extras, which makes init skip the database lookup. The
     * same value goes into the arrivals request and is echoed on EventBus when a route is picked.
     */
    private String mBusStopServerId = "";
    /**
     * Banner target taken from the advertising reply; it is null until that reply stores it, and
     * onAdvBannerClick opens it.
     */
    private String mLink;
    ActionBar mActionBar;

    /*
    Data for Adapter
     */
    public class BusStopInfo{
        /**
         * One list row: the route number, the two end points from getPointFromRu and getPointToRu
         * of the matching Route, and a display-ready arrival string built by
         * parseBusStopInfoResponse.
         */
        public String number;
        public String fromPoint;
        public String toPoint;
        public String arrivalTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LLog.e(TAG, "onCreate");
        setContentView(R.layout.activity_busstop_info);
        ButterKnife.bind(this);
        init();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideBottomBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideBottomBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_businfo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the remembered stop id for EventBus listeners because the user left without
        // choosing a route; showRouteInfoOnMap posts the real id instead.
        EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
        this.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item with this id acts as the favorite star, and its icon follows the stop's flag.
        // With no stop loaded, the icon stays as inflated. The API 21 branch uses the two-argument
        // getDrawable with a null theme, which exists only from that level on.
        MenuItem menuItem = menu.findItem(R.id.menu_close_bus_info);
        if(mBusStop != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mBusStop.isFavorite()) {
                    menuItem.setIcon(getResources().getDrawable(R.mipmap.star_active, null));
                } else {
                    menuItem.setIcon(getResources().getDrawable(R.mipmap.star_hover, null));
                }
            } else {
                if (mBusStop.isFavorite()) {
                    menuItem.setIcon(getResources().getDrawable(R.mipmap.star_active));
                } else {
                    menuItem.setIcon(getResources().getDrawable(R.mipmap.star_hover));
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_close_bus_info: {
                // With no loaded stop there is nothing to mark.
                if (mBusStop == null) {
                    return true;
                }
                if (useAnswers) {
                    Answers.getInstance().logCustom(new CustomEvent("BusInfo_AddToFavoriteClick")
                            .putCustomAttribute("Name", mBusStop.getName()));
                }
                try {
                    // Flips the flag in memory and writes the stop to the database; a failed write
                    // flips it back. invalidateOptionsMenu then re-runs onPrepareOptionsMenu so the
                    // star matches.
                    mBusStop.setFavorite(!mBusStop.isFavorite());
                    HelperFactory.getHelper().getBusStopDao().update(mBusStop);
                } catch (SQLException e) {
                    e.printStackTrace();
                    mBusStop.setFavorite(!mBusStop.isFavorite());
                }
                invalidateOptionsMenu();
                return true;
            }
            case android.R.id.home: {
                // The up button, which init gives a close icon, behaves like back: it clears the
                // shared stop id and closes the screen.
                EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens mLink with whatever app handles ACTION_VIEW, so it depends on the advertising reply
     * having set mLink first.
     */
    public void onAdvBannerClick() {
        LLog.e(TAG, "onAdvBannerClick");
        if (useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Adv_bus_list"));
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
    }

    /**
     * Order matters here. The toolbar must become the support action bar before its up indicator
     * is set, and the stop must be loaded before the list and adapter exist, because
     * parseBusStopInfoResponse fills them.
     */
    private void init() {
        LLog.e(TAG, "init");
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(R.mipmap.astra_bus_route_close_icon);
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        if (this.getIntent().getExtras() != null) {
            mBusStopServerId = this.getIntent().getExtras().getString(Consts.KEY_SERVER_ID);
        }

        // Only a non-empty id triggers the lookup. When the id is empty or the stop is not found,
        // the title, subtitle and list stay unset, but both requests below are still sent.
        if (!mBusStopServerId.equalsIgnoreCase("")) {
            mBusStop = BusStop.getByServerId(HelperFactory.getHelper(),
                    mBusStopServerId);
            if (mBusStop != null) {
                mTitle.setText(mBusStop.getName());
                String routeNumbers = "";
                // Joins the numbers with ", " and trims the trailing separator. For example,
                // ["10","21"] builds "10, 21, " and then becomes "10, 21". An empty list leaves
                // the empty string untouched.
                ArrayList<String> routeNumbersList = mBusStop.getRoutesForBusStop(HelperFactory.getHelper(), mBusStop.toString());
                for (String routeNumber : routeNumbersList) {
                    routeNumbers += routeNumber + ", ";
                }
                if (routeNumbers.length() > 0) {
                    routeNumbers = routeNumbers.substring(0, routeNumbers.length() - 2);
                }
                final String finalRoutesNumbers = routeNumbers;
                final Spannable span = new SpannableString(routeNumbers);
                // Starts at normal size so the layout listener below can measure the full-size
                // text before deciding whether to shrink it.
                span.setSpan(new RelativeSizeSpan(1.0f), 0, routeNumbers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSubTitle.setText(span);
                // Runs after each layout pass, once the subtitle has a real width. It stays
                // registered until the text is shrunk, so a list that fits is measured again on
                // every later layout.
                mSubTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LLog.e(TAG, "onGlobalLayout");
                        int width = mSubTitle.getWidth();
                        TextPaint paint = mSubTitle.getPaint();
                        Rect bounds = new Rect();
                        paint.getTextBounds(finalRoutesNumbers, 0, finalRoutesNumbers.length(), bounds);
                        // Left offset plus width gives the right edge of the drawn text, which is
                        // the horizontal space it actually takes.
                        int textWidth = bounds.left + bounds.width();

                        // Shrink the route list when it doesn't fit between the toolbar icons
                        if (textWidth + (72 * getResources().getDisplayMetrics().density) * 2 > width) {
                            // At density 2.0 the reserve is 72 × 2 × 2 = 288 px. A text 500 px
                            // wide in a 700 px view gives 788 > 700, so it drops to 80% size. The
                            // listener then removes itself so the shrink is applied once.
                            span.setSpan(new RelativeSizeSpan(0.8f), 0, finalRoutesNumbers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mSubTitle.setText(span);
                            mSubTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                mBusStopInfoArrayList = new ArrayList<>();
                mAdapter = new BusStopInfoListAdapter(this, mBusStopInfoArrayList);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are the BusStopInfo objects given to the adapter, so the cast
                        // holds. Picking one closes this screen and shows that route on the map.
                        BusStopInfo busStopInfo = (BusStopInfo)parent.getItemAtPosition(position);
                        showRouteInfoOnMap(busStopInfo.number);
                    }
                });
                if (useAnswers) {
                    Answers.getInstance().logCustom(new CustomEvent("Selected busstop")
                            .putCustomAttribute("Name", mBusStop.getName()));
                }
            }
        }

        sendBusInfoRequest();
        makeShowAdvRequest();
    }

    /**
     * Posts a list with at most one Route, empty when the number is not in the local database. It
     * then posts the current stop id so the receiver can remember the stop, and finishes.
     */
    private void showRouteInfoOnMap(String routeNumber) {
        LLog.e(TAG, "showRouteInfoOnMap");
        if (useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("BusInfo_SelectedRoute")
                    .putCustomAttribute("Number", routeNumber));
        }
        ArrayList<Route> routeArrayList = new ArrayList<>();
        Route route = Route.getByNumber(HelperFactory.getHelper(), routeNumber);
        if(route != null) {
            routeArrayList.add(route);
        }
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP,
                routeArrayList));
        EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID,
                mBusStopServerId));
        finish();
    }

    /**
     * Registers a listener on the shared VolleyRequestManager instance before sending, so the
     * result comes back here. Every outcome hides the progress bar, and only success reaches the
     * parser.
     */
    private void sendBusInfoRequest() {
        LLog.e(TAG, "sendBusInfoRequest");
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        VolleyRequestManager.getInstance(BusStopInfoActivity.this).setListener(
                new VolleyRequestManager.ResultRequestListener() {
                    @Override
                    public void onResultSuccess(RequestType requestType, String response) {
                        mLoadingProgressBar.setVisibility(View.GONE);
                        parseBusStopInfoResponse(response);
                    }

                    @Override
                    public void onResultFailed() {
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onConnectionFailed() {
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataResponseFailed() {
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }

                });
        VolleyRequestManager.getInstance(this).sendBusStopInfoRequest(mBusStopServerId);
    }

    /**
     * Only runs after a successful arrivals request. It turns each bus entry of the reply into a
     * row and refreshes the adapter once at the end.
     */
    private void parseBusStopInfoResponse(String response) {
        LLog.e(TAG, "parseBusStopInfoResponse");
        // With no loaded stop there is no list to fill.
        if (mBusStop == null) {
            return;
        }
        mBusStop.getRoutesForSelectedBusStop(mBusStop.getName());
        try {
            // "time", "buses" and "route" are required. A missing key throws and stops parsing
            // there, and entries added up to that point stay in the list and are shown.
            JSONObject busArrivalInfoObject = new JSONObject(response);
            String timeString = busArrivalInfoObject.getString("time");
            DateTime nowTime = ISODateTimeFormat.dateTimeParser().parseDateTime(timeString);
            // HH:mm is a 24-hour clock, for example 14:05, formatted in the device's default time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            JSONArray busArrivalsArray = busArrivalInfoObject.getJSONArray("buses");
            for(int i = 0; i < busArrivalsArray.length(); i++) {
                JSONObject busInfoObject = busArrivalsArray.getJSONObject(i);
                String number = busInfoObject.getString("route");
                // Buses whose route number has no local Route are skipped, so the list can hold
                // fewer rows than the reply has entries.
                Route route = Route.getByNumber(HelperFactory.getHelper(), number);
                if (route != null) {
                    BusStopInfo busStopInfo = new BusStopInfo();
                    busStopInfo.number = number;
                    busStopInfo.fromPoint = route.getPointFromRu();
                    busStopInfo.toPoint = route.getPointToRu();
                    // mins_left wins when present, and -1 stands for its absence, in which case
                    // arrival_time is required. Under an hour the row shows minutes, so 45 gives
                    // "45 " plus R.string.minute. From 60 up it shows whole hours rounded down
                    // with a tilde, so 135 gives "~ 2 " plus R.string.hour.
                    int minutesLeft = busInfoObject.optInt("mins_left", -1);
                    if(minutesLeft == -1) {
                        String arrivalTimeString = busInfoObject.getString("arrival_time");
                        DateTime arrivalTime = ISODateTimeFormat.dateTimeParser().parseDateTime(arrivalTimeString);
                        busStopInfo.arrivalTime = formatter.format(arrivalTime.toDate());
                    } else {
                        if(minutesLeft < 60) {
                            busStopInfo.arrivalTime = String.format("%d %s", minutesLeft, getString(R.string.minute));
                        } else {
                            busStopInfo.arrivalTime = String.format("~ %d %s", minutesLeft / 60, getString(R.string.hour));
                        }
                    }
                    mBusStopInfoArrayList.add(busStopInfo);
                }
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays the list out below the header with a 50 dp bottom margin, which keeps space free under
     * the list; at density 2.0 that is 100 px.
     */
    private void showBottomBanner() {
        LLog.e(TAG, "showBottomBanner");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, dpToPx(50));
        layoutParams.addRule(RelativeLayout.BELOW, mHeaderView.getId());
        mListView.setLayoutParams(layoutParams);
    }

    /**
     * applyDimension multiplies dp by the screen density and the result is rounded. For example,
     * 50 dp at density 1.5 gives 75.0, which becomes 75.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    private void hideBottomBanner() {
        LLog.e(TAG, "hideBottomBanner");
    }

    /**
     * Sends a GET to SHOW_ADV_URL through the application's request queue, not through
     * VolleyRequestManager. Errors are only logged.
     */
    private void makeShowAdvRequest() {
        LLog.e(TAG, "makeShowAdvRequest");
        JsonObjectRequest showAdv = new JsonObjectRequest(Request.Method.GET, SHOW_ADV_URL,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // An explicit false in bus_list takes the hide path. Otherwise a non-empty
                    // link with a non-empty image fills and shows the banner, and an empty link
                    // calls showBottomBanner. Null JSON fields count as empty strings.
                    if (!response.isNull("bus_list") && !response.getBoolean("bus_list")) {
                        hideBottomBanner();
                    } else {
                        mLink = response.isNull("link") ? "" : response.getString("link");
                        if (!mLink.equalsIgnoreCase("")) {
                            String base64Image = response.isNull("image") ? "" : response.getString("image");
                            if (!base64Image.equalsIgnoreCase("")) {
                                // BitmapFactory returns null for bytes it cannot decode.
                                byte[] decodedImage = Base64.decode(base64Image, Base64.DEFAULT);
                                Bitmap bitmapImage = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
                                mBannerImageView.setImageBitmap(bitmapImage);
                                mBannerImageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showBottomBanner();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LLog.e(TAG, "Error: " + error.getMessage());
            }
        });

        AstanaBusApplication.getInstance().addToRequestQueue(showAdv);
    }
}
