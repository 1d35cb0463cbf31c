/*
 * Finds each view the map fragment needs in an inflated layout, stores it in the fragment's
 * fields, and routes taps on nine buttons to the fragment's handler methods. The constructor does
 * all the binding in one pass over the source view, and unbind reverses it by nulling the
 * fragment's fields and detaching every click listener. Between the two calls this object holds
 * the fragment and the clickable views. unbind may run only once per binding.
 */
package kz.norlania.businformator.fragments;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.rengwuxian.materialedittext.MaterialEditText;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.MapWrapperLayout;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * Implements ButterKnife's Unbinder so whoever holds this object can release the bindings through
 * a single unbind call.
 */
public class GoogleMapFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it becomes null in unbind, which is how a second unbind call is detected.
   */
  private GoogleMapFragment target;

  /**
   * One field per view that received a click listener. This includes the five views (zoom minus,
   * zoom plus, route, my location, payment) that the fragment itself does not store, so unbind
   * needs these references to detach the listeners.
   */
  private View fabMainView;
  private View fabBusstopView;
  private View searchABBtnView;
  private View cancelABView;
  private View minusMapView;
  private View plusMapView;
  private View routeView;
  private View myLocationView;
  private View paymentView;

  /**
   * Each lookup requires a view with that id inside source. The description string names the field
   * or method, so a missing view fails with an error that says which binding broke. The fragment
   * fields must be non-private for the direct assignments below to compile.
   */
  public GoogleMapFragment_ViewBinding(final GoogleMapFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mapView, "field 'mMapView'");
    // castView checks the found view against the declared class, so a layout change that swaps the
    // widget type fails here rather than later, where the field is used.
    target.mMapView = Utils.castView(view, R.id.mapView, "field 'mMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.map_relative_layout, "field 'mapWrapperLayout'");
    target.mapWrapperLayout = Utils.castView(view, R.id.map_relative_layout, "field 'mapWrapperLayout'", MapWrapperLayout.class);
    view = Utils.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = Utils.castView(view, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fab_map, "field 'fabMain' and method 'onSearchRouteClick'");
    target.fabMain = Utils.castView(view, R.id.fab_map, "field 'fabMain'", ImageButton.class);
    fabMainView = view;
    // DebouncingOnClickListener drops repeat taps that arrive before the previous click has been
    // handled, so a fast double tap calls onSearchRouteClick once. The listener captures the
    // constructor's final target parameter, not the field, so it keeps the fragment reachable
    // until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchRouteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_busstop, "field 'fabBusstop' and method 'onBusstopClick'");
    target.fabBusstop = Utils.castView(view, R.id.fab_busstop, "field 'fabBusstop'", ImageButton.class);
    fabBusstopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBusstopClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'bottomToolbar'");
    target.bottomToolbar = Utils.castView(view, R.id.bottom_toolbar, "field 'bottomToolbar'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.search_a_b_btn, "field 'mSearchRouteABBtn' and method 'onSearchRouteABClick'");
    target.mSearchRouteABBtn = Utils.castView(view, R.id.search_a_b_btn, "field 'mSearchRouteABBtn'", ImageButton.class);
    searchABBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchRouteABClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_route_from_a_text, "field 'mSearchRouteEditA'");
    target.mSearchRouteEditA = Utils.castView(view, R.id.search_route_from_a_text, "field 'mSearchRouteEditA'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.search_route_from_b_text, "field 'mSearchRouteEditB'");
    target.mSearchRouteEditB = Utils.castView(view, R.id.search_route_from_b_text, "field 'mSearchRouteEditB'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.recyclerview_map, "field 'recyclerViewMap'");
    target.recyclerViewMap = Utils.castView(view, R.id.recyclerview_map, "field 'recyclerViewMap'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search_route_result_layout, "field 'mSearchRouteResultLayout'");
    // The result layout and, further down, the search bar are stored as plain View, so no type
    // check applies to them.
    target.mSearchRouteResultLayout = view;
    view = Utils.findRequiredView(source, R.id.search_route_result_title, "field 'mSearchRouteResultTitle'");
    target.mSearchRouteResultTitle = Utils.castView(view, R.id.search_route_result_title, "field 'mSearchRouteResultTitle'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_ab_btn, "field 'mCancelAB' and method 'onCancelABClick'");
    target.mCancelAB = Utils.castView(view, R.id.cancel_ab_btn, "field 'mCancelAB'", AppCompatButton.class);
    cancelABView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelABClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_route_bar, "field 'mSearchRouteBar'");
    target.mSearchRouteBar = view;
    view = Utils.findRequiredView(source, R.id.tv_internet_status, "field 'tvInternetStatus'");
    target.tvInternetStatus = Utils.castView(view, R.id.tv_internet_status, "field 'tvInternetStatus'", RobotoTextView.class);
    // From here on, views are bound only for clicks. The fragment has no field for them, so the
    // only reference is the field that unbind later uses.
    view = Utils.findRequiredView(source, R.id.fab_minus_map, "method 'onMinusBtnClick'");
    minusMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_plus_map, "method 'onPlusBtnClick'");
    plusMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_route, "method 'onRouteBtnClick'");
    routeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_my_location, "method 'onMyLocationClick'");
    myLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_payment, "method 'onPaymentBtnClick'");
    paymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before anything else, so a second call throws
    // instead of clearing an already-cleared binding.
    GoogleMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field on the fragment so it stops holding the old view hierarchy. The
    // fragment must not use these fields after this point.
    target.mMapView = null;
    target.mapWrapperLayout = null;
    target.mProgressBar = null;
    target.fabMain = null;
    target.fabBusstop = null;
    target.bottomToolbar = null;
    target.mSearchRouteABBtn = null;
    target.mSearchRouteEditA = null;
    target.mSearchRouteEditB = null;
    target.recyclerViewMap = null;
    target.mSearchRouteResultLayout = null;
    target.mSearchRouteResultTitle = null;
    target.mCancelAB = null;
    target.mSearchRouteBar = null;
    target.tvInternetStatus = null;

    // Detaching the listeners matters because each one still references the fragment through its
    // captured parameter. Clearing only these fields would leave the views pointing at the
    // fragment.
    fabMainView.setOnClickListener(null);
    fabMainView = null;
    fabBusstopView.setOnClickListener(null);
    fabBusstopView = null;
    searchABBtnView.setOnClickListener(null);
    searchABBtnView = null;
    cancelABView.setOnClickListener(null);
    cancelABView = null;
    minusMapView.setOnClickListener(null);
    minusMapView = null;
    plusMapView.setOnClickListener(null);
    plusMapView = null;
    routeView.setOnClickListener(null);
    routeView = null;
    myLocationView.setOnClickListener(null);
    myLocationView = null;
    paymentView.setOnClickListener(null);
    paymentView = null;
  }
}
