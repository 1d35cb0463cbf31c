/*
 * Shows a city map with bus stops, live bus positions for chosen routes, payment kiosks and an
 * A-to-B route search. Chosen routes arrive as SHOW_SELECTED_ROUTES_ON_MAP events: the handler
 * clears the map, draws each route's polyline in a palette color, stores the route numbers in
 * mSelectedRoutes and starts a poll that fetches bus coordinates every TIME_INTERVAL seconds and
 * moves or adds bus markers. Camera changes add stop markers for the visible region at zoom 14 and
 * above and remove them below that. A-to-B mode places A and B markers from geocoded text or map
 * taps, then lists the routes that link them; picking one posts the same route event. The map is
 * usable only after onMapReady runs initMap, and polling stops in onStop and restarts in onStart.
 */
package kz.norlania.businformator.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.AtoBAdapter;
import kz.norlania.businformator.adapters.NearestBusStopsAdapter;
import kz.norlania.businformator.customviews.MapWrapperLayout;
import kz.norlania.businformator.customviews.OnInfoWindowElemTouchListener;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusNew;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.network.ApiMethods;
import kz.norlania.businformator.network.BaseView;
import kz.norlania.businformator.network.CallbackWrapper;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.Utils;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.utils.font.TypefaceUtil;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoButton;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GoogleMapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, BaseView {
    private static final String TAG = GoogleMapFragment.class.getSimpleName();
    /**
     * Seconds between bus coordinate requests; Observable.interval also waits this long before the
     * first request.
     */
    private static final int TIME_INTERVAL = 4;
    /**
     * Zoom level at or above which onCameraChange draws stop markers, and below which it removes
     * them. The my-location button also jumps to this level.
     */
    private static final float CAMERA_ZOOM_FOR_BUSSTOPS = 14;
    /**
     * Upper zoom bound enforced in onCameraChange by animating back to it.
     */
    private static final float MAX_ZOOM = 18;

    @BindView(R.id.mapView) MapView mMapView;
    @BindView(R.id.recyclerview_map) RecyclerView recyclerViewMap;
    @BindView(R.id.fab_busstop) ImageButton fabBusstop;
    @BindView(R.id.search_a_b_btn) ImageButton mSearchRouteABBtn;
    @BindView(R.id.map_relative_layout) MapWrapperLayout mapWrapperLayout;
    @BindView(R.id.tv_internet_status) RobotoTextView tvInternetStatus;
    @BindView(R.id.progressbar) ProgressBar mProgressBar;
    @BindView(R.id.search_route_from_a_text) MaterialEditText mSearchRouteEditA;
    @BindView(R.id.search_route_from_b_text) MaterialEditText mSearchRouteEditB;
    @BindView(R.id.bottom_toolbar) FrameLayout bottomToolbar;
    @BindView(R.id.search_route_result_layout) View mSearchRouteResultLayout;
    @BindView(R.id.search_route_result_title) RobotoTextView mSearchRouteResultTitle;
    @BindView(R.id.search_route_bar) View mSearchRouteBar;
    @BindView(R.id.cancel_ab_btn) AppCompatButton mCancelAB;
    @BindView(R.id.fab_map) ImageButton fabMain;

    private GoogleMap mMap;

    private Marker mMarkerPointFrom;
    private Marker mMarkerPointTo;
    private List<Route> routesForSearch;

    /**
     * Marker palette for buses; the index is the route's position in the selection, so the first
     * chosen route gets FOUR, the second TREE, and so on.
     */
    final int[] colors = new int[] {AstraBusApi.FOUR, AstraBusApi.TREE, AstraBusApi.TWO, AstraBusApi.ONE, AstraBusApi.FIVE};
    /**
     * Same palette in the same order, rebuilt through Color.rgb so every entry is fully opaque;
     * used for route polylines.
     */
    final int[] colorsRoute = new int[] {Color.rgb(Color.red(AstraBusApi.FOUR), Color.green(AstraBusApi.FOUR), Color.blue(AstraBusApi.FOUR)),
            Color.rgb(Color.red(AstraBusApi.TREE), Color.green(AstraBusApi.TREE), Color.blue(AstraBusApi.TREE)),
            Color.rgb(Color.red(AstraBusApi.TWO), Color.green(AstraBusApi.TWO), Color.blue(AstraBusApi.TWO)),
            Color.rgb(Color.red(AstraBusApi.ONE), Color.green(AstraBusApi.ONE), Color.blue(AstraBusApi.ONE)),
            Color.rgb(Color.red(AstraBusApi.FIVE), Color.green(AstraBusApi.FIVE), Color.blue(AstraBusApi.FIVE))};

    /**
     * Bus markers keyed by the bus server id from the coordinates JSON, so each poll moves an
     * existing marker instead of adding a second one.
     */
    HashMap<String, Marker> hashMapBusMarkers;
    /**
     * Route number to marker color, filled by drawRouteLineOnMap and read by drawBusMarkerOnMap so
     * a bus matches its route line.
     */
    HashMap<String, Integer> hashMapRouteLineColors;

    /**
     * Also serves as the set of already-drawn stops in drawBusStops, which compares each marker's
     * snippet (the stop server id).
     */
    List<Marker> mBusStopsMarketMarkerList; // Список остановок для их отображения на Google Maps
    private ArrayList<Polyline> polylines; // Список маршрутов автобусов, чтобы их очистит
    /**
     * Identifies kiosk markers so onMarkerClick can open the kiosk dialog instead of the default
     * info window.
     */
    private HashSet<Marker> paymentPlaceMarkers;

    private Marker selectedBusStopMarker = null; // Выбранная автобусная остановка первый раз выводится информация про нее, второй раз переход в экран остановки

    private AtoBAdapter atoBAdapter;
    /**
     * Kept only so the next search can remove it from recyclerViewMap before adding a new one.
     */
    private AtoBAdapter atoBItemTouchListener;
    private LayoutInflater mInflater;
    /**
     * Polling subscription. onStop disposes it but keeps the reference; onStart treats a non-null
     * value as "routes were shown" and restores them. Only onDestroy sets it back to null.
     */
    private Disposable mDisposable;

    /**
     * Cache of every stop from the database, filled on the first camera change at stop zoom and
     * then only filtered.
     */
    private ArrayList<BusStop> mAllBusStops = new ArrayList<>();
    /**
     * Selected route numbers joined with "/", e.g. "/10/12"; sent to the coordinates API and
     * persisted across restarts through SharedPreferencesHelper.
     */
    private String mSelectedRoutes = "";

    /**
     * Set from the KEY_IS_PAYMENT argument; when true, initMap shows kiosks instead of restoring
     * routes.
     */
    private boolean mIsPaymentPlaces = false;
    private boolean wasDisconnected = false;

    private ImageView infoArrow;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private ViewGroup infoWindow;
    private RobotoBoldTextView infoTitle;
    private RobotoTextView infoSnippet;
    private RobotoButton infoButton;
    private RobotoTextView infoDescription;

    BottomSheetDialog bottomSheetDialog;
    private LocationManager locationManager;

    public GoogleMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Keeps the inflater because initMap, which runs later from onMapReady, inflates the
        // shared info window with it.
        LLog.e(TAG, "onCreateView");
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // Missing arguments leave the fragment in route mode.
            mIsPaymentPlaces = (getArguments().getBoolean(Consts.KEY_IS_PAYMENT, false));
        }
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LLog.e(TAG, "onViewCreated");

        // MapView needs its lifecycle forwarded by hand; onCreate must precede getMapAsync, which
        // init calls.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately

        // init asks for the map asynchronously, so map-dependent setup waits for onMapReady.
        init();
    }

    @Override
    public void onStart() {
        LLog.e(TAG, "onStart");
        super.onStart();

        // onStart can run many times per instance, and registering twice with EventBus throws,
        // hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Registration happens first so the route event posted by checkRestoreRoutes reaches this
        // fragment's own handler, which redraws routes and restarts polling.
        if(mDisposable != null){
            checkRestoreRoutes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The my-location layer is switched off while paused and back on in onResume; without
        // permission there is nothing to switch off.
        mMapView.onPause();
        locationManager = null;
        if(mMap != null) {
            //Check permission
            if (ActivityCompat.checkSelfPermission(mMainActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mMainActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onStop() {
        LLog.e(TAG, "onStop");
        super.onStop();
        mMainActivity.showSubtitles("");
        // The reference is deliberately kept non-null so the next onStart knows polling was active
        // and restores the routes.
        if(mDisposable != null){
            mDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        LLog.e(TAG, "onDestroy");
        super.onDestroy();
        mMapView.onDestroy();
        if(mDisposable != null) {
            mDisposable.dispose();
        }
        // Cleared so any later check sees no earlier polling.
        mDisposable = null;

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        LLog.e(TAG, "onResume");
        super.onResume();
        mMapView.onResume();
        mMainActivity.showTitle(getString(R.string.app_name));
        // mMap is null until onMapReady, so an early resume skips the location setup that initMap
        // performs anyway.
        if(mMap != null) {
            //Check permission
            if (ActivityCompat.checkSelfPermission(mMainActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mMainActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            // Any failure in the fixed-id view lookup below, including a missing view, is printed
            // and ignored so resume continues.
            try{
                if(getView() != null ) {
                    if (getView().findViewById(Integer.parseInt("1")) != null) {
                        // Get the button view and hide it
                        ImageView locationButton = getView().findViewById(Integer.parseInt("2"));
                        locationButton.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_routes) {
            // The empty stop id is posted before the panel opens, so the panel shows routes rather
            // than one stop's routes.
            EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_RIGHT_PANEL, null));
        }
        // The cancel item only appears in A-to-B mode, see onPrepareOptionsMenu.
        if(item.getItemId() == R.id.menu_cancel_search) cancelSearchAB();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem cancelSearch = menu.findItem(R.id.menu_cancel_search);
        MenuItem routes =  menu.findItem(R.id.menu_routes);

        // bottomToolbar visibility is the A-to-B mode flag: in that mode only cancel is offered,
        // otherwise only the routes item. Callers change the toolbar and then
        // invalidateOptionsMenu to rerun this.
        if(bottomToolbar.getVisibility() == View.VISIBLE){
            cancelSearch.setVisible(true);
            routes.setVisible(false);
        }else{
            cancelSearch.setVisible(false);
            routes.setVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LLog.e(TAG, "onSaveInstanceState");
        // Route numbers go to shared preferences rather than the Bundle, so they survive even a
        // fresh fragment instance.
        SharedPreferencesHelper.setSelectedRoutes(mSelectedRoutes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LLog.e(TAG, "onActivityCreated");
        // Reads the saved route numbers back so checkRestoreRoutes, run from initMap or onStart,
        // can redraw them.
        mSelectedRoutes = SharedPreferencesHelper.getSelectedRoutes();
        super.onActivityCreated(savedInstanceState);
    }

    private void init(){
        LLog.e(TAG, "init");

        // All collections are created here before the map exists, so callbacks from onMapReady
        // onward never see them null.
        paymentPlaceMarkers = new HashSet<>();
        mBusStopsMarketMarkerList = new ArrayList<Marker>();
        hashMapRouteLineColors = new HashMap<>();
        hashMapBusMarkers = new HashMap<>();
        routesForSearch = new ArrayList<>();
        // The adapter holds routesForSearch itself; findRoutes refills that same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        atoBAdapter = new AtoBAdapter(routesForSearch);

        //Initializes the map
        try {
            // A failure to initialize maps is only printed; getMapAsync is still attempted.
            MapsInitializer.initialize(mMainActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Continues in onMapReady, which stores mMap and runs initMap.
        mMapView.getMapAsync(this);

        mSearchRouteEditA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key or the keyboard's Done action starts geocoding;
                // returning false leaves the event unconsumed so default editor handling still
                // runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    searchAddressForPointA();
                }
                return false;
            }
        });

        mSearchRouteEditB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same trigger as field A, but the result becomes point B.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    searchAddressForPointB();
                }
                return false;
            }
        });
    }

    /**
     * Runs once from onMapReady, after mMap is set; it wires the shared info window, the map
     * listeners, the startup content and the my-location layer.
     */
    private void initMap(){
        LLog.e(TAG, "initMap");

        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge
        mapWrapperLayout.init(mMap, Utils.getPixelsFromDp(mMainActivity, 39 + 20));

        // We want to reuse the info window for all the markers,
        // so let's create only one class member instance
        infoWindow = (ViewGroup)mInflater.inflate(R.layout.view_infowindow, null);
        // One view tree serves every marker; getInfoContents refills these fields each time, and
        // onMarkerClick resets their visibility before that.
        infoTitle = infoWindow.findViewById(R.id.title);
        infoArrow = infoWindow.findViewById(R.id.arrow);
        infoSnippet = infoWindow.findViewById(R.id.snippet);
        infoDescription = infoWindow.findViewById(R.id.description);
        infoButton = infoWindow.findViewById(R.id.button);

        //  Setting custom OnTouchListener which deals with the pressed state
        //  so it shows up
        infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
                mMainActivity.getResources().getDrawable(R.drawable.btn_default_normal_holo_light),
                mMainActivity.getResources().getDrawable(R.drawable.btn_default_pressed_holo_light)) {
            // The info window button opens turn-by-turn navigation in the Google Maps app to the
            // marker's position as "google.navigation:q=lat,lng".
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // инициализируем интент для навигатора
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Starts the intent only when some activity can handle it, so without that app the
                // tap does nothing.
                if (mapIntent.resolveActivity(mMainActivity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        };
        infoButton.setOnTouchListener(infoButtonListener);

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // Setting up the infoWindow with current's marker info
                infoTitle.setText(marker.getTitle());

                try {
                    // Snippets can hold "address;;description"; splitting on ";;" with any
                    // surrounding whitespace gives e.g. "Main St 5 ;; Open 24h" → ["Main St 5",
                    // "Open 24h"]. A null snippet throws, is caught, and leaves the old texts.
                    List<String> text = Arrays.asList(marker.getSnippet().split("\\s*;;\\s*"));
                    infoSnippet.setText(text.get(0)); // This is address
                    // The description view is only made visible here; onMarkerClick hides it
                    // first, so markers without a second part keep it hidden.
                    if(text.size() > 1 && !text.get(1).equalsIgnoreCase("")) {
                        infoDescription.setVisibility(View.VISIBLE);
                        infoDescription.setText(text.get(1));
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

                // We must call this to set the current marker and infoWindow references
                // to the MapWrapperLayout
                infoButtonListener.setMarker(marker);
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                return infoWindow;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame around the view built by
                // getInfoContents.
                return null;
            }
        });

        // Attach event handlers to the map
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // Kiosk mode and route mode are exclusive at startup: kiosks replace everything, otherwise
        // the saved routes are redrawn.
        if(mIsPaymentPlaces){
            showPaymentPlacesOnMap();
        }else {
            checkRestoreRoutes();
        }

        //Check permission
        if (ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only the my-location layer and its button below need a location permission.
            return;
        }
        // Enabling the layer needs a location permission, which the check above ensures.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Any failure in the fixed-id view lookup is printed and ignored, so map setup is not
        // interrupted.
        try{
            if(getView() != null ) {
                if (getView().findViewById(Integer.parseInt("1")) != null) {
                    // Get the button view and hide it
                    ImageView locationButton = getView().findViewById(Integer.parseInt("2"));
                    locationButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the saved "/"-joined string back into Route objects and reposts them; nothing is
     * posted when the string is empty or no number matches a stored route.
     */
    private void checkRestoreRoutes(){
        LLog.e(TAG, "checkRestoreRoutes");
        if(mSelectedRoutes != null && !mSelectedRoutes.equalsIgnoreCase("")){
            // Splitting "/10/12" gives "", "10" and "12"; the leading empty piece is skipped by
            // the length check below.
            List<String> text = Arrays.asList(mSelectedRoutes.split("\\s*/\\s*"));
            ArrayList<Route> selectedRoutes = new ArrayList<>();
            for(String routeNumber :  text){
                if(routeNumber.length() > 0){
                    // Numbers with no database route are dropped silently rather than failing the
                    // whole restore.
                    Route route = Route.getByNumber(HelperFactory.getHelper(), routeNumber);
                    if(route != null){
                        selectedRoutes.add(route);
                    }
                }
            }

            if(selectedRoutes.size() > 0) {
                // Posted through EventBus rather than drawn directly, so restoring follows the
                // same path as a selection from the routes panel.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, selectedRoutes));
            }
        }
    }

    /**
     * Zoom 11 is below CAMERA_ZOOM_FOR_BUSSTOPS, so the resulting camera change clears stop
     * markers.
     */
    private void setDefaultCameraPosition() {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AstraBusApi.DEFAULT_CITY_LOCATION, 11f));
    }

    /**
     * Shows kiosk details in a styled dialog instead of the map's info window.
     */
    private void onAstraPlatMarkerClick(final Marker marker) {
        LLog.e(TAG, "onAstraPlatMarkerClick");

        // Kiosk snippets are "address;;description"; only the address part is used here.
        List<String> text = Arrays.asList(marker.getSnippet().split("\\s*;;\\s*"));

        LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.view_astra_plat_infowindow, null);

        RobotoBoldTextView tv_title = alertDialogView.findViewById(R.id.view_astra_plat_infowindow_title);
        // The title is cut before the first "(", e.g. "Kiosk 5 (Center)" → "Kiosk 5 "; titles
        // without "(" are shown whole.
        if(marker.getTitle().indexOf("(") != -1) {
            tv_title.setText(marker.getTitle().substring(0, marker.getTitle().indexOf("(")));
        }else {
            tv_title.setText(marker.getTitle());
        }
        RobotoTextView tv_description = alertDialogView.findViewById(R.id.view_astra_plat_infowindow_description);
        tv_description.setText(text.get(0));

         RobotoBoldTextView tv_close = alertDialogView.findViewById(R.id.view_astra_plat_infowindow_close);

        //Show alert Dialog
        final MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(mMainActivity)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.kiosk_info_opup_icon)
                .setHeaderDrawable(R.mipmap.kiosk_info_popup_heder)
                .setCustomView(alertDialogView)
                .show();

        // The dialog has no built-in close button in this style, so the custom close text
        // dismisses it.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The marker click was consumed, so any window still open from earlier is hidden.
        marker.hideInfoWindow();
    }

    /**
     * Отображение автобусных остановок
     * List<BusStop> которые попадают в видимую область Google Map.
     * @param busStops список автобусных остановок
     */
    private void drawBusStops(List<BusStop> busStops) {
        LLog.e(TAG, "drawBusStops");
        // A null list leaves existing markers untouched.
        if (busStops == null) return;

        // Stops drawn by an earlier camera change keep their markers and are not added again.
        HashSet<String> drawnServerIds = new HashSet<>();
        // Stop markers store the stop server id as their snippet, so the ids of drawn stops can be
        // collected from the markers themselves.
        for(Marker busStopMarker : mBusStopsMarketMarkerList) {
            drawnServerIds.add(busStopMarker.getSnippet());
        }

        for(int i = 0; i < busStops.size(); i++) {
            BusStop busStop = busStops.get(i);
            // A stop already on the map is skipped; e.g. after a small pan only the stops newly in
            // view get markers, and earlier ones stay even when off-screen.
            if (drawnServerIds.contains(busStop.getServerId())) continue;
            Marker busStopMarker = mMap.addMarker(new MarkerOptions()
                    .position(busStop.getPointGoogle())
                    .title(busStop.getName())
                    .snippet(busStop.getServerId())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.stop_bus_icon)));

            mBusStopsMarketMarkerList.add(busStopMarker);
        }
    }

    /**
     * Очищение автобусных остановок Google Map
     */
    private void clearBusStops() {
        LLog.e(TAG, "clearBusStops");
        // The list is cleared too, so the next drawBusStops does not treat removed stops as drawn.
        for(Marker busStopMarker : mBusStopsMarketMarkerList) {
            busStopMarker.remove();
        }
        mBusStopsMarketMarkerList.clear();
    }

    /**
     * нарисовать маршрут
     * @param route автобусные остановки в одном маршруте
     */
    private void drawRouteLineOnMap(Route route, int colorIndex) {
        LLog.e(TAG, "drawRouteLineOnMap");
        // colorIndex must be a valid index into colorsRoute and colors; the route event handler
        // passes each route's position in the selection.
        PolylineOptions rectOptions = new PolylineOptions()
                .width(5)
                .color(colorsRoute[colorIndex])
                .visible(true)
                .geodesic(true);

        for (LatLng point : route.getTrackPoints()) { // for the line on the map
            rectOptions.add(point);
        }
        mMap.addPolyline(rectOptions);

        // Records the opaque palette entry under the route number so buses on this route get the
        // same color in drawBusMarkerOnMap.
        hashMapRouteLineColors.put(route.getNumber(), colors[colorIndex]);

        // The route handler clears the whole map first, which removes the A and B markers; in
        // A-to-B mode they are re-added at the old markers' positions so the search points stay
        // visible with the chosen route.
        if(bottomToolbar.getVisibility() == View.VISIBLE) {
            if (mMarkerPointFrom != null) {
                mMarkerPointFrom = mMap.addMarker(new MarkerOptions()
                        .position(mMarkerPointFrom.getPosition())
                        .title(getString(R.string.from))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_a)));
            }
            if (mMarkerPointTo != null) {
                mMarkerPointTo = mMap.addMarker(new MarkerOptions()
                        .position(mMarkerPointTo.getPosition())
                        .title(getString(R.string.to))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_b)));
            }
        }
    }

    /**
     * Fits the camera around all points with 30 px padding.
     */
    private void zoomMapForPoints(List<LatLng> points){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(LatLng point : points){
            builder.include(point);
        }
        try {
            // build throws IllegalStateException when no point was included, as does
            // newLatLngBounds before the map has been laid out; both are caught, leaving the
            // camera where it was.
            LatLngBounds bounds = builder.build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Starts or restarts the periodic bus position requests for mSelectedRoutes.
     */
    private void getBusCoordinates() {
        LLog.e(TAG, "getBusCoordinates");
        tvInternetStatus.setVisibility(View.GONE);
        showProgressBar(true);

        // drawing coordinates of the buses every TIME_INTERVAL seconds
        if(mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // Sets the process-wide RxJava error handler. Errors that no subscriber can receive are
        // unwrapped and, for network, interrupt, null-pointer, argument and state exceptions,
        // dropped quietly; anything else is only logged, instead of the default behaviour of
        // crashing.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if ((e instanceof IOException) || (e instanceof SocketException)) {
                // fine, irrelevant network problem or API that throws on cancellation
                return;
            }
            if (e instanceof InterruptedException) {
                // fine, some blocking code was interrupted by a dispose call
                return;
            }
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                return;
            }
            if (e instanceof IllegalStateException) {
                return;
            }
            LLog.e(TAG, "network exception");
        });

        // Each tick makes one API call on an io thread; results and callbacks run on the main
        // thread because they touch views and markers.
        mDisposable = Observable.interval(TIME_INTERVAL, TimeUnit.SECONDS)
            .flatMap(t -> {
                // The request reads mSelectedRoutes at every tick, so it always uses the current
                // selection.
                return ApiMethods.createAstrabusApiRx(AstraBusApi.getUrl())
                        .getBusCoordinates(mSelectedRoutes)
                        .subscribeOn(Schedulers.io());
            })
            .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> {
                    LLog.e(TAG, "onErrorReturn: " + e.getMessage());
                    showProgressBar(false);
                    return null;
                })
                .doOnError(t -> {
                    LLog.e(TAG, "doOnError: " + t.getMessage());
                    tvInternetStatus.setVisibility(View.VISIBLE);
                    tvInternetStatus.setText(mMainActivity.getString(R.string.no_internet_connection));
                })
                .retry()
            .subscribeWith(new CallbackWrapper<Response<ResponseBody>>(this) {
                @Override
                protected void onSuccess(Response<ResponseBody> value) {
                    LLog.e(TAG, "onSuccess");
                    showProgressBar(false);
                    try {
                        tvInternetStatus.setVisibility(View.GONE);
                        // The body is read as a string and parsed as one JSON object of buses
                        // keyed by id. A null body lands in the generic catch and shows the
                        // message, as does malformed JSON; a read failure is only printed.
                        JSONObject json = new JSONObject(value.body().string());
                        parseBusCoordinates(json);
                    }catch (JSONException e) {
                        showAlertMessage();
                    }catch (IOException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        showAlertMessage();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
    }

    /**
     * The status text distinguishes night from day: from hour 0 up to but not including 6 it shows
     * the late-hour message, otherwise the no-data message. E.g. 02:30 → very_late, 14:00 →
     * no_data_select_busstop.
     */
    private void showAlertMessage() {
        tvInternetStatus.setVisibility(View.VISIBLE);
        DateTime dateTime = DateTime.now();
        if(dateTime.getHourOfDay() >= 0 && dateTime.getHourOfDay() < 6){
            tvInternetStatus.setText(mMainActivity.getString(R.string.very_late));
        }else{
            tvInternetStatus.setText(mMainActivity.getString(R.string.no_data_select_busstop));
        }
    }

    /**
     * Each top-level key is a bus server id and its value the bus object. The value is converted
     * back to text and deserialized by Gson into BusNew, then the key is stored on it, since the
     * id is not inside the object.
     */
    private void parseBusCoordinates(JSONObject response) throws JSONException {
        LLog.e(TAG, "parseBusCoordinates");
        ArrayList<BusNew> busesFromJSON = new ArrayList<>();
        Iterator<String> iterator = response.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JsonParser jParser = new JsonParser();
            JsonElement gsonObject = jParser.parse(String.valueOf(response.getJSONObject(key)));
            BusNew bus = new Gson().fromJson(gsonObject, BusNew.class);
            bus.setServerId(key);
            busesFromJSON.add(bus);
        }

        drawBusMarkerOnMap(busesFromJSON);
    }

    /**
     * Markers are only moved or added here, never removed, so a bus missing from a response keeps
     * its last position.
     */
    private void drawBusMarkerOnMap(ArrayList<BusNew> busesFromJSON) {
        LLog.e(TAG, "drawBusMarkerOnMap");
        Iterator<BusNew> busesFromJSONIterator = busesFromJSON.iterator();
        while (busesFromJSONIterator.hasNext()) {
            BusNew newBusFromJSON = busesFromJSONIterator.next();
            if (hashMapBusMarkers.containsKey(newBusFromJSON.getServerId())) {    //  Обновляем местоположение старого маркера
                // A bus whose route has no recorded color is drawn in FOUR on update.
                int color = AstraBusApi.FOUR;
                if(hashMapRouteLineColors != null && hashMapRouteLineColors.containsKey(newBusFromJSON.getRoute())) {
                    color = hashMapRouteLineColors.get(newBusFromJSON.getRoute());
                }
                Marker busMarker = hashMapBusMarkers.get(newBusFromJSON.getServerId());
                // The window state is read before the changes and a shown window is reopened
                // afterwards, so an open bus info window follows the bus across updates with the
                // new snippet.
                boolean infoWindowShown = busMarker.isInfoWindowShown();
                busMarker.setPosition(newBusFromJSON.getPointGoogle());
                busMarker.setFlat(true);
                busMarker.setSnippet(String.format(mMainActivity.getString(R.string.bus_marker_text_2), newBusFromJSON.getRoute(), newBusFromJSON.getTime()));
                try {
                    // The icon is redrawn each update because both the arrow direction (angle) and
                    // the color can change; an IllegalArgumentException from building it only
                    // skips the icon change.
                    busMarker.setIcon(writeTextOnDrawable(Utils.getDirectionIcon(mMainActivity, newBusFromJSON.getAngle(), color),
                            newBusFromJSON.getRoute(),newBusFromJSON.getAngle() ));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace(); // Sometimes it happens
                }
                if (infoWindowShown) {
                    busMarker.showInfoWindow();
                }
            } else {   //  Добавляем новый маркер
                int color;
                if(hashMapRouteLineColors != null && hashMapRouteLineColors.containsKey(newBusFromJSON.getRoute())) {
                    color = hashMapRouteLineColors.get(newBusFromJSON.getRoute());
                }else{
                    // A route seen for the first time takes the next palette entry by how many
                    // colors are already assigned; e.g. with two routes drawn (indices 0 and 1) a
                    // bus on a third route gets colors[2], which is then recorded for that route.
                    color = colors[hashMapRouteLineColors.values().size()];
                    hashMapRouteLineColors.put(newBusFromJSON.getRoute(), color);
                }

                Marker busMarker = mMap.addMarker(new MarkerOptions()
                                .position(newBusFromJSON.getPointGoogle())
                                .title(String.format("№ %s", newBusFromJSON.getServerId()))
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .snippet(String.format(mMainActivity.getString(R.string.bus_marker_text_2), newBusFromJSON.getRoute(), newBusFromJSON.getTime()))
                                .icon(writeTextOnDrawable(Utils.getDirectionIcon(mMainActivity, newBusFromJSON.getAngle(), color),
                                        newBusFromJSON.getRoute(), newBusFromJSON.getAngle()))
                );

                // Recorded under the server id so the next poll finds and moves this marker.
                hashMapBusMarkers.put(newBusFromJSON.getServerId(), busMarker); // добавляем в Истории созданный маркер автобуса
            }
        }
    }

    /**
     * Builds a marker icon from a drawable, rotated by angle degrees, with the route text drawn
     * upright on top.
     */
    private BitmapDescriptor writeTextOnDrawable(int drawableId, String text, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap.
        Bitmap bm = BitmapFactory
                .decodeResource(mMainActivity.getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        // Enlarged by 10 px in each dimension, e.g. 40×40 → 50×50. Rotating with the matrix then
        // grows the bitmap to hold the turned image: 90° keeps 50×50, 45° gives about 71×71.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth() + 10, bm.getHeight() + 10, true);
        newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

        // Falls back to the Paint's default typeface if the custom one cannot be loaded.
        Typeface tf = null;

        try {
            tf = TypefaceUtil.getTypeface(mMainActivity);
        } catch (Exception e) {
            LLog.e(TAG, "typeface error");
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        if(tf != null) {
            paint.setTypeface(tf);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(11));

        Rect textRect = new Rect();
        // The text is measured at 11 dp to decide whether it fits.
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(newBitmap);

        // Text at least as wide as the canvas minus 4 px is redrawn at 7 dp; e.g. on a 50 px wide
        // icon, text of 46 px or more shrinks.
        if (textRect.width() >= (canvas.getWidth() - 4)) // the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(7));
        // Draw the text
        canvas.drawText(text, canvas.getWidth() / 2, (int) (canvas.getHeight() / 2 - paint.ascent() / 2.0f), paint);
        return BitmapDescriptorFactory.fromBitmap(newBitmap);
    }

    /**
     * Converts dp to px with rounding: at density 1.5, 11 dp → 16.5 + 0.5 → 17 px; at density 2.0,
     * 11 dp → 22.5 → 22 px.
     */
    private int convertToPixels(int dp) {
        final float scale = mMainActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Отображение progress bar
     * @param status значение progress bar
     */
    private void showProgressBar(boolean status) {
        LLog.e(TAG, "showProgressBar");
        mProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Geocodes field A, limited to one result inside the LOVER_LEFT_POINT to UPPER_RIGHT_POINT
     * box, and makes the match point A.
     */
    private void searchAddressForPointA(){
        LLog.e(TAG, "searchAddressForPointA");
        Geocoder geoCoder = new Geocoder(mMainActivity, Locale.getDefault());
        List<Address> matches;
        try {
            matches = geoCoder.getFromLocationName(mSearchRouteEditA.getText().toString(),
                    1,
                    AstraBusApi.LOVER_LEFT_POINT.latitude,
                    AstraBusApi.LOVER_LEFT_POINT.longitude,
                    AstraBusApi.UPPER_RIGHT_POINT.latitude,
                    AstraBusApi.UPPER_RIGHT_POINT.longitude);

            LLog.e(TAG, "Adresses: " + matches);
            if(matches != null && matches.size() > 0) {
                // Placing A also runs findRoutes, which lists routes if B is already set.
                setMarkerPointFrom(new LatLng(matches.get(0).getLatitude(), matches.get(0).getLongitude()));

                // With both points known the camera is fitted around them; with only A the camera
                // stays put.
                if (mMarkerPointTo != null) {
                    List<LatLng> points = new ArrayList<>();
                    points.add(mMarkerPointFrom.getPosition());
                    points.add(mMarkerPointTo.getPosition());
                    zoomMapForPoints(points);
                }
            }else{
                Toast.makeText(mMainActivity, getString(R.string.address_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of searchAddressForPointA for field B and point B.
     */
    private void searchAddressForPointB(){
        LLog.e(TAG, "searchAddressForPointB");
        Geocoder geoCoder = new Geocoder(mMainActivity, Locale.getDefault());
        List<Address> matches;
        try {
            matches = geoCoder.getFromLocationName(mSearchRouteEditB.getText().toString(),
                    1,
                    AstraBusApi.LOVER_LEFT_POINT.latitude,
                    AstraBusApi.LOVER_LEFT_POINT.longitude,
                    AstraBusApi.UPPER_RIGHT_POINT.latitude,
                    AstraBusApi.UPPER_RIGHT_POINT.longitude);

            LLog.e(TAG, "Adresses: " + matches);
            if(matches != null && matches.size() > 0) {
                // Placing B also runs findRoutes, which lists routes if A is already set.
                setMarkerPointTo(new LatLng(matches.get(0).getLatitude(), matches.get(0).getLongitude()));

                if (mMarkerPointFrom != null) {
                    List<LatLng> points = new ArrayList<>();
                    points.add(mMarkerPointFrom.getPosition());
                    points.add(mMarkerPointTo.getPosition());
                    zoomMapForPoints(points);
                }
            }else{
                Toast.makeText(mMainActivity, getString(R.string.address_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setMarkerPointFrom(LatLng latLng){
        LLog.e(TAG, "setMarkerPointFrom");
        // Only one A marker exists at a time; the old one is removed before the new one is added.
        if (mMarkerPointFrom != null) {
            mMarkerPointFrom.remove();
        }

        mMarkerPointFrom = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.from))
                .draggable(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.map_marker_a)));

        // возможно, стоит указать новый маршрут
        findRoutes();
    }

    /**
     * Mirror of setMarkerPointFrom for point B.
     */
    private void setMarkerPointTo(LatLng latLng){
        LLog.e(TAG, "");
        if (mMarkerPointTo != null) {
            mMarkerPointTo.remove();
        }

        mMarkerPointTo = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.to))
                .draggable(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.map_marker_b)));

        // возможно, стоит указать новый маршрут
        findRoutes();
    }

    /**
     * Does nothing until both A and B exist; then it refills routesForSearch with the stored
     * routes linking the two positions and shows them in recyclerViewMap.
     */
    private void findRoutes(){
        LLog.e(TAG, "findRoutes");
        if(mMarkerPointFrom == null && mMarkerPointTo == null) return;
        if(mMarkerPointFrom != null && mMarkerPointTo != null){
            routesForSearch.clear();
            routesForSearch.addAll(Route.findRoutesForPoints(
                    HelperFactory.getHelper(),
                    mMarkerPointFrom.getPosition(),
                    mMarkerPointTo.getPosition()));

            StringBuilder routeNumbers = new StringBuilder();
            String coma = "";
            for (int i = 0; i < routesForSearch.size(); i++) {
                routeNumbers.append(coma);
                routeNumbers.append(routesForSearch.get(i).getNumber());
                coma = ",";
            }

            // The adapter shares routesForSearch, so this refresh is enough to show the new
            // results; an empty result also shows a toast.
            atoBAdapter.notifyDataSetChanged();
            if(atoBAdapter.getItemCount() == 0) {
                Toast.makeText(mMainActivity, R.string.no_route_for_selected_points, Toast.LENGTH_SHORT).show();
            }
            recyclerViewMap.setAdapter(atoBAdapter);

            // Picking a result posts that single route. The map is then redrawn and polling
            // restarts, while the A and B markers are kept by drawRouteLineOnMap.
            // The listener of an earlier search is replaced, so one tap posts the route once.
            recyclerViewMap.removeOnItemTouchListener(atoBItemTouchListener);
            atoBItemTouchListener = new AtoBAdapter(mMainActivity, routesForSearch,
                    new AtoBAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // position indexes the current routesForSearch, which the next search
                            // refills in place.
                            Route route = routesForSearch.get(position);

                            ArrayList<Route> selectedRoutes = new ArrayList<>();
                            selectedRoutes.add(route);
                            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_SELECTED_ROUTES_ON_MAP, selectedRoutes));
                        }
                    });
            recyclerViewMap.addOnItemTouchListener(atoBItemTouchListener);
        }
    }

    /**
     * Switches the search bar into result display, but only when both A and B are set; otherwise a
     * toast names the missing point.
     */
    private void searchRouteFromAToB(){
        LLog.e(TAG, "searchRouteFromAToB");
        if (mMarkerPointFrom == null) {
            Toast.makeText(mMainActivity, getString(R.string.set_point_from), Toast.LENGTH_SHORT).show();
        } else if (mMarkerPointTo == null) {
            Toast.makeText(mMainActivity, getString(R.string.set_point_to), Toast.LENGTH_SHORT).show();
        } else {
            mSearchRouteEditA.setVisibility(View.INVISIBLE);
            mSearchRouteEditB.setVisibility(View.INVISIBLE);
            recyclerViewMap.setHasFixedSize(true);
            mSearchRouteResultLayout.setVisibility(View.VISIBLE);
            // The result title is built from the typed texts, e.g. "Main St - Park Ave"; text
            // filled in by map taps is included the same way.
            mSearchRouteResultTitle.setText(String.format("%s - %s",
                    mSearchRouteEditA.getText().toString(),
                    mSearchRouteEditB.getText().toString() ));

            LinearLayoutManager layoutManager = new LinearLayoutManager(mMainActivity);
            // Results scroll horizontally in one row.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewMap.setLayoutManager(layoutManager);
        }
        // Runs in every case, so the bar wraps whichever content is now visible.
        changeSearchRouteBarHeight();
    }

    private void changeSearchRouteBarHeight(){
        LLog.e(TAG, "changeSearchRouteBarHeight");
        // The cast assumes the bar's parent is a FrameLayout; wrap content lets the bar shrink or
        // grow with its visible children.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mSearchRouteBar.getLayoutParams();
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mSearchRouteBar.setLayoutParams(mLayoutParams);
    }

    /**
     * Leaves A-to-B mode, undoing onSearchRouteClick: the toolbar and search button are hidden and
     * the main button shown.
     */
    private void cancelSearchAB(){
        LLog.e(TAG, "cancelSearchAB");
        bottomToolbar.setVisibility(View.GONE);
        fabMain.setVisibility(View.VISIBLE);
        mSearchRouteABBtn.setVisibility(View.GONE);
        if(mMarkerPointFrom != null){
            // Markers are removed and the fields nulled, so findRoutes and searchRouteFromAToB
            // treat the points as unset.
            mMarkerPointFrom.remove();
            mMarkerPointFrom = null;
        }

        if(mMarkerPointTo != null){
            mMarkerPointTo.remove();
            mMarkerPointTo = null;
        }
        mSearchRouteEditA.setText("");
        mSearchRouteEditB.setText("");
        mSearchRouteEditA.setVisibility(View.VISIBLE);
        mSearchRouteEditB.setVisibility(View.VISIBLE);
        mSearchRouteResultLayout.setVisibility(View.INVISIBLE);
        // Reruns onPrepareOptionsMenu, which now sees the toolbar gone and swaps cancel back to
        // the routes item.
        mMainActivity.invalidateOptionsMenu();
    }

    /**
     * Replaces everything on the map with one marker per stored payment place and fits the camera
     * around them.
     */
    private void showPaymentPlacesOnMap(){
        LLog.e(TAG, "showPaymentPlacesOnMap");
        // Polling is disposed so no bus markers are added on top of the kiosks.
        if(mDisposable != null) {
            mDisposable.dispose();
        }

        mMap.clear();
        // Clearing the set along with the map keeps it matching the markers that actually exist.
        paymentPlaceMarkers.clear();

        List<PaymentPlace> paymentPlaces = null;
        try {
            paymentPlaces = HelperFactory.getHelper().getPaymentPlaceDao().getAllPaymentPlaces();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<LatLng> points = new ArrayList<>();
        // A database failure leaves paymentPlaces null and the map empty.
        if(paymentPlaces == null) return;

        for(int i = 0; i < paymentPlaces.size(); i++){
            PaymentPlace place = paymentPlaces.get(i);
            points.add(place.getPointGoogle());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(place.getPointGoogle())
                    .title(place.toString())
                    .snippet(place.getAddress() + ";;" + place.getDescription())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.kiosk_pin)));
            paymentPlaceMarkers.add(marker);
        }
        // With no places the bounds cannot be built, so the camera stays where it was.
        zoomMapForPoints(points);
    }

    /**
     * Lists the stops nearest the last known location in a bottom sheet, sorted by distance.
     */
    private void showBusstopsBottomDialog(){
        LLog.e(TAG, "showBusstopsBottomDialog");

        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetStyle);
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bs_nearest_busstop, null);

        sheetView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<BusStop> nearestBusStops = new ArrayList<>();

        Location myLocation = getMyLocationForNearestBusstops();
        if(myLocation != null) {
            // First looks within a radius argument of 500; every stop found there is listed.
            nearestBusStops.addAll(BusStop.getNearestBusStops(HelperFactory.getHelper(), myLocation.getLatitude(), myLocation.getLongitude(), 500));
            int mTempDistance = 1;
            List<BusStop> tempBusStops = new ArrayList<>();

            // Widen the search radius step by step and take up to two stops
            if (nearestBusStops.isEmpty()) {
                // If none, the radius grows by 500 per try, 1000 up to 5500, stopping at the first
                // radius with results, of which at most the first two are kept. After the try at
                // 5500 the loop stops even if nothing was found.
                while (nearestBusStops.isEmpty()) {
                    mTempDistance += 1;
                    tempBusStops.clear();
                    tempBusStops.addAll(BusStop.getNearestBusStops(HelperFactory.getHelper(),
                            myLocation.getLatitude(),
                            myLocation.getLongitude(),
                            mTempDistance * 500));

                    if(tempBusStops.size() > 0) {
                        int counter = 0;
                        for (BusStop busStop : tempBusStops) {
                            nearestBusStops.add(busStop);
                            counter++;
                            if (counter == 2) break;
                        }
                    }
                    if(mTempDistance > 10) break;
                }
            }
        }

        // Sorts ascending by the distance stored on each stop, so the nearest comes first. Without
        // a location the list stays empty and the sheet opens with no rows.
        Collections.sort(nearestBusStops, new Comparator<BusStop>() {
            @Override
            public int compare(final BusStop item1,final BusStop item2) {
                if (item2.getTempDistance() < item1.getTempDistance()) {
                    return 1;
                } else if (item2.getTempDistance() == item1.getTempDistance()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        recyclerView.setAdapter(new NearestBusStopsAdapter(nearestBusStops));

        bottomSheetDialog.setContentView(sheetView);
        // The sheet container's own background is made transparent so only the inflated layout's
        // background shows.
        FrameLayout bottomSheet = bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        LLog.e(TAG, "onMapReady");
        // Everything map-related depends on this field, so it is set before initMap and the camera
        // move.
        this.mMap = map;

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // The button jumps to stop zoom; returning false lets the map's default centering
                // on the user's location still run.
                mMap.moveCamera(
                        CameraUpdateFactory.zoomTo(CAMERA_ZOOM_FOR_BUSSTOPS));
                return false;
            }
        });
        initMap();
        // Runs after initMap. In kiosk mode it replaces the camera fit, since zoomMapForPoints
        // animates while this move is immediate.
        setDefaultCameraPosition();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LLog.e(TAG, "onMarkerClick");
        // The shared info window is reset on every click; the branches below switch on the parts
        // each marker type needs before getInfoContents fills it.
        infoButton.setVisibility(View.GONE);
        infoDescription.setVisibility(View.GONE);
        infoSnippet.setVisibility(View.VISIBLE);
        infoArrow.setVisibility(View.GONE);

        // Kiosk markers are handled fully by the dialog; returning true suppresses the default
        // info window and centering.
        if(paymentPlaceMarkers != null && paymentPlaceMarkers.contains(marker)){
            if(AstraBusApi.useAnswers) {
                Answers.getInstance().logCustom(new CustomEvent("AstraPlat_OnMarkerClick")
                        .putCustomAttribute("Name", marker.getTitle()));
            }
            onAstraPlatMarkerClick(marker);
            return true;
        }

        if (mBusStopsMarketMarkerList.contains(marker)){
            // A stop marker with no server id behaves like a plain marker.
            if(marker.getSnippet() == null || marker.getSnippet().equalsIgnoreCase("")) {
                return false;
            }
            if(AstraBusApi.useAnswers) {
                Answers.getInstance().logCustom(new CustomEvent("Main_OnBusStopMarkerClick")
                        .putCustomAttribute("Name", marker.getTitle()));
            }

            // Two taps on the same stop: the first selects it and shows its window, the second
            // opens the stop screen and clears the selection. Tapping another stop just moves the
            // selection.
            if (marker.equals(selectedBusStopMarker)) {
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_BUS_STOP_SCREEN, marker.getSnippet()));
                selectedBusStopMarker = null;

            } else {
                selectedBusStopMarker = marker;
            }
            // Stop snippets hold the server id rather than an address, so the snippet line is
            // hidden and the arrow shown instead.
            infoArrow.setVisibility(View.VISIBLE);
            infoSnippet.setVisibility(View.GONE);
            return false;

        }else{
            if(AstraBusApi.useAnswers) {
                Answers.getInstance().logCustom(new CustomEvent("Main_OnBusMarkerClick")
                        .putCustomAttribute("Number", marker.getTitle()));
            }
        }

        // Bus markers and any others fall through with false, so the map shows their info window
        // and centres on them.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Only stop windows react; a tap on one opens the stop screen for the server id in its
        // snippet.
        if (mBusStopsMarketMarkerList.contains(marker)){
            if(marker.getSnippet() == null || marker.getSnippet().equalsIgnoreCase("")) return;
            if(AstraBusApi.useAnswers) {
                Answers.getInstance().logCustom(new CustomEvent("Main_OnBusStopInfoWindowClick")
                        .putCustomAttribute("Name", marker.getTitle()));
            }

            EventBus.getDefault().post(new MessageEvent(Messages.SHOW_BUS_STOP_SCREEN, marker.getSnippet()));
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {

        // Example: zoom 15 draws every stop inside the visible bounds, zoom 12 removes all stop
        // markers.
        if (position.zoom >= CAMERA_ZOOM_FOR_BUSSTOPS) {
            // All stops are loaded from the database once and then only filtered on later camera
            // moves.
            if(mAllBusStops.isEmpty()){
                mAllBusStops.addAll(BusStop.getAll(HelperFactory.getHelper()));
            }
            List<BusStop> busStopShowList = new ArrayList<>();

            if (mMap != null) {
                LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
                for(BusStop busStop : mAllBusStops){
                    if(curScreen.contains(busStop.getPointGoogle())){
                        busStopShowList.add(busStop);
                    }
                }
            }
            drawBusStops(busStopShowList);
        } else {
            clearBusStops();
        }

        // Going past MAX_ZOOM animates back to it; the camera change this causes runs this method
        // again at zoom 18.
        if (position.zoom > MAX_ZOOM) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM));
        }
    }

    /**
     * Map taps matter only in A-to-B mode; the focused field decides which point the tap sets.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if(bottomToolbar.getVisibility() == View.VISIBLE) {

            Geocoder geocoder = new Geocoder(mMainActivity, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Reverse geocoding failure leaves addresses null and the tap is ignored.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                // With neither field focused nothing happens. A point is still placed when the
                // geocoder returns an empty list; only the field text is left unchanged.
                if (mSearchRouteEditA.isFocused()) {
                    if (addresses.size() > 0) {
                        mSearchRouteEditA.setText(addresses.get(0).getAddressLine(0));
                    }
                    setMarkerPointFrom(latLng);
                } else if (mSearchRouteEditB.isFocused()) {
                    if (addresses.size() > 0) {
                        mSearchRouteEditB.setText(addresses.get(0).getAddressLine(0));
                    }
                    setMarkerPointTo(latLng);
                }
            }
        }
    }

    /**
     * Only the connection error below changes the UI; the other callbacks from CallbackWrapper
     * only log.
     */
    @Override
    public void onUnknownError(String error) {
        LLog.e(TAG, "onUnknownError");
    }

    @Override
    public void onTimeout() {
        LLog.e(TAG, "onTimeout");
    }

    @Override
    public void onNetworkError() {
        LLog.e(TAG, "onNetworkError");

    }

    /**
     * Shows the same no-connection text as the error path of the polling chain.
     */
    @Override
    public void onConnectionError() {
        LLog.e(TAG, "onConnectionError");
        tvInternetStatus.setVisibility(View.VISIBLE);
        tvInternetStatus.setText(mMainActivity.getString(R.string.no_internet_connection));
    }

    /**
     * Handles EventBus messages while the fragment is registered, from onStart until onDestroy.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event){
        LLog.e(TAG, "onMessageEvent - " + event.message);
        switch (event.message){
            case SHOW_SELECTED_ROUTES_ON_MAP:
                // event.link must be an ArrayList of Route for this message; a null list is
                // ignored.
                ArrayList<Route> selectedRoutes = (ArrayList<Route>)event.link;
                if(selectedRoutes != null) {
                    // Clearing the color map restarts color assignment at index 0 and keeps it in
                    // line with the new route order. Clearing the bus and stop markers keeps stale
                    // markers from being updated or taken as drawn after mMap.clear removed them.
                    mMap.clear();
                    hashMapRouteLineColors.clear();
                    hashMapBusMarkers.clear();
                    mBusStopsMarketMarkerList.clear();
                    // The joined string is rebuilt from the routes just drawn, e.g. routes "10"
                    // and "12B" give "/10/12", because every "B" is stripped from each number.
                    StringBuilder routeNumbers = new StringBuilder();
                    int count = 0;
                    for (Route route : selectedRoutes) {
                        // The loop position doubles as the palette index, so the first route gets
                        // the first color.
                        drawRouteLineOnMap(route, count);
                        count++;
                        routeNumbers.append("/").append(route.getNumber().replaceAll("B",""));
                    }

                    this.mSelectedRoutes = routeNumbers.toString();
                    // Polling restarts for the new selection, replacing any earlier poll.
                    getBusCoordinates();
                    StringBuilder subTitleString;
                    // One route is fitted to its track and named in the subtitle; several routes
                    // reset the camera and list their numbers, e.g. "Routes: 10, 12B", with the
                    // comma left off after the last.
                    if(selectedRoutes.size() == 1) {
                        zoomMapForPoints(selectedRoutes.get(0).getTrackPoints());
                        subTitleString = new StringBuilder(selectedRoutes.get(0).toString());
                    }else{
                        setDefaultCameraPosition();
                        subTitleString = new StringBuilder(getString(R.string.routes) + ": ");
                        int mSelectedRoutesSize = 0;
                        for(Route route : selectedRoutes){
                            subTitleString.append(route.getNumber());
                            if(selectedRoutes.size() > (++mSelectedRoutesSize)){
                                subTitleString.append(", ");
                            }
                        }
                    }
                    mMainActivity.showSubtitles(subTitleString.toString());

                }
                break;

            case SHOW_BUS_STOP_SCREEN:
                // Opening a stop screen closes the nearest-stops sheet if it was ever created.
                if(bottomSheetDialog != null){
                    bottomSheetDialog.dismiss();
                }
                break;

            case CONNECTION_AVAILABLE:
                // Tracks whether the connection was lost: true clears the flag, false sets it.
                Boolean isConnected = (Boolean)event.link;
                if (isConnected) {
                    if (wasDisconnected) {
                        wasDisconnected = false;
                    }
                } else {
                    wasDisconnected = true;
                }
                break;

            default:
        }
    }

    /**
     * Public click entry point; the null check covers taps before onMapReady.
     */
    public void onMinusBtnClick() {
        LLog.e(TAG, "onMinusBtnClick");
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnZoomOutClick"));
        }

        if(mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    public void onRouteBtnClick() {
        LLog.e(TAG, "onRouteBtnClick");
        // As with the routes menu item, the stop id is cleared first so the panel shows all
        // routes.
        EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnBusButtonClick"));
        }
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_RIGHT_PANEL, null));
    }

    /**
     * Public click entry point; the null check covers taps before onMapReady.
     */
    public void onPlusBtnClick() {
        LLog.e(TAG, "onPlusBtnClick");
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnZoomInClick"));
        }

        if(mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    /**
     * Clicks a view found by fixed ids inside the MapView; any failure, including a missing view,
     * is printed and ignored.
     */
    public void onMyLocationClick() {
        LLog.e(TAG, "onMyLocationClick");
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnMyLocationClick"));
        }
        try{
            if(mMapView.findViewById(Integer.parseInt("1")) != null) {
                // Get the button view and click it
                ImageView locationButton = mMapView.findViewById(Integer.parseInt("2"));
                locationButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPaymentBtnClick() {
        LLog.e(TAG, "onPaymentBtnClick");
        // Clears the selected stop id before opening the payment screen.
        EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
        mMainActivity.showQRCodePaymentScreen();
    }

    /**
     * Enters A-to-B mode; cancelSearchAB undoes each step.
     */
    public void onSearchRouteClick() {
        EventBus.getDefault().post(new MessageEvent(Messages.SET_BUSSTOP_SERVER_ID, ""));
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnFindRoutesClick"));
        }

        bottomToolbar.setVisibility(View.VISIBLE);
        fabMain.setVisibility(View.GONE);
        mSearchRouteABBtn.setVisibility(View.VISIBLE);
        // Polling stops and the map is emptied so route search starts from a blank map.
        if(mDisposable != null) {
            mDisposable.dispose();
        }
        if(mMap != null) {
            mMap.clear();
            // The stop list must be emptied with the map, otherwise drawBusStops would think the
            // removed stops are still drawn.
            mBusStopsMarketMarkerList.clear();
        }
        mMainActivity.showSubtitles("");
        changeSearchRouteBarHeight();
        // Reruns onPrepareOptionsMenu so the cancel item replaces the routes item.
        mMainActivity.invalidateOptionsMenu();

        // Feeds the last known location to onMapClick, which sets a point only if field A or B has
        // focus.
        getMyLocation();
    }

    private void getMyLocation(){
        LLog.e(TAG, "getMyLocation");
        locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        //Check permission
        if (ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Getting the name of the best provider
        String provider = locationManager.getBestProvider(criteria, false);
        // Getting Current Location
        Location location = locationManager.getLastKnownLocation(provider);
        if(location != null) {
            onMapClick(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Returns the passive provider's last known location, or null without a location permission or
     * when none is stored.
     */
    private Location getMyLocationForNearestBusstops(){
        LLog.e(TAG, "getMyLocation");
        locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);

        //Check permission
        if (ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mMainActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Getting last known location from the passive provider
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public void onCancelABClick() {
        cancelSearchAB();
    }

    public void onBusstopClick() {
        LLog.e(TAG, "onBusstopClick");
        showBusstopsBottomDialog();
    }

    /**
     * Hides the status text, which polling may have shown, before switching to search results.
     */
    public void onSearchRouteABClick() {
        LLog.e(TAG, "onSearchRouteABClick");
        tvInternetStatus.setVisibility(View.GONE);
        if(AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("Main_OnOkButtonClick"));
        }
        searchRouteFromAToB();
    }
}
