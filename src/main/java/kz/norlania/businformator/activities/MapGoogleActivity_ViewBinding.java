package kz.norlania.businformator.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * Binds MapGoogleActivity's view fields and routes six button clicks to its handler methods.
 */
public class MapGoogleActivity_ViewBinding implements Unbinder {
  private MapGoogleActivity target;

  /**
   * These are kept apart from the target's fields so that unbind can still detach the listeners
   * after those fields are nulled.
   */
  private View mSearchRouteABBtnView;
  private View mMyLocationBtnView;
  private View mRouteBtnView;
  private View mPlusMapBtnView;
  private View mMinusMapBtnView;
  private View mPaymentBtnView;

  public MapGoogleActivity_ViewBinding(MapGoogleActivity target) {
    // Searches the whole window, so setContentView must have run first, or a missing id throws
    // here.
    this(target, target.getWindow().getDecorView());
  }

  public MapGoogleActivity_ViewBinding(final MapGoogleActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once, cast into the target field, kept for
    // unbind, then given its listener.
    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", RobotoBoldTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbat_subtitle, "field 'mSubTitle'", RobotoTextView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavView'", NavigationView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.schedule_type_spinner, "field 'mSpinner'", Spinner.class);
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerView'", FrameLayout.class);
    target.tvInternetStatus = Utils.findRequiredViewAsType(source, R.id.tv_internet_status, "field 'tvInternetStatus'", RobotoTextView.class);
    target.fabMain = Utils.findRequiredViewAsType(source, R.id.fab_map, "field 'fabMain'", ImageButton.class);
    target.bottomToolbar = Utils.findRequiredViewAsType(source, R.id.bottom_toolbar, "field 'bottomToolbar'", FrameLayout.class);
    target.recyclerViewMap = Utils.findRequiredViewAsType(source, R.id.recyclerview_map, "field 'recyclerViewMap'", RecyclerView.class);
    // Only findRequiredView is used here, with no cast, because these fields are typed as plain
    // View.
    target.mSearchRouteResultLayout = Utils.findRequiredView(source, R.id.search_route_result_layout, "field 'mSearchRouteResultLayout'");
    target.mSearchRouteResultTitle = Utils.findRequiredViewAsType(source, R.id.search_route_result_title, "field 'mSearchRouteResultTitle'", RobotoTextView.class);
    target.pointABtn = Utils.findRequiredViewAsType(source, R.id.point_a_btn, "field 'pointABtn'", ImageButton.class);
    target.pointBBtn = Utils.findRequiredViewAsType(source, R.id.point_b_btn, "field 'pointBBtn'", ImageButton.class);
    target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar, "field 'mLoadingProgressBar'", ProgressBar.class);
    target.mSearchRouteEditA = Utils.findRequiredViewAsType(source, R.id.search_route_from_a_text, "field 'mSearchRouteEditA'", MaterialEditText.class);
    target.mSearchRouteEditB = Utils.findRequiredViewAsType(source, R.id.search_route_from_b_text, "field 'mSearchRouteEditB'", MaterialEditText.class);
    target.mSearchRouteFromBLayout = Utils.findRequiredView(source, R.id.search_route_from_b_layout, "field 'mSearchRouteFromBLayout'");
    target.mSearchRouteFromALayout = Utils.findRequiredView(source, R.id.search_route_from_a_layout, "field 'mSearchRouteFromALayout'");
    // The description names both the field and the handler method, so the error for a missing id
    // points to both.
    view = Utils.findRequiredView(source, R.id.search_a_b_btn, "field 'mSearchRouteABBtn' and method 'onSearchRouteABClick'");
    target.mSearchRouteABBtn = Utils.castView(view, R.id.search_a_b_btn, "field 'mSearchRouteABBtn'", ImageButton.class);
    mSearchRouteABBtnView = view;
    // A debouncing listener ignores a second click that comes before the main thread re-enables
    // clicks, so a quick double tap runs the handler once. The listener captures target, so the
    // view keeps a reference to the activity until the listener is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchRouteABClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_my_location, "field 'mMyLocationBtn' and method 'onMyLocationClick'");
    target.mMyLocationBtn = Utils.castView(view, R.id.fab_my_location, "field 'mMyLocationBtn'", ImageButton.class);
    mMyLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_route, "field 'mRouteBtn' and method 'onRouteBtnClick'");
    target.mRouteBtn = Utils.castView(view, R.id.fab_route, "field 'mRouteBtn'", ImageButton.class);
    mRouteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_plus_map, "field 'mPlusMapBtn' and method 'onPlusBtnClick'");
    target.mPlusMapBtn = Utils.castView(view, R.id.fab_plus_map, "field 'mPlusMapBtn'", ImageButton.class);
    mPlusMapBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_minus_map, "field 'mMinusMapBtn' and method 'onMinusBtnClick'");
    target.mMinusMapBtn = Utils.castView(view, R.id.fab_minus_map, "field 'mMinusMapBtn'", ImageButton.class);
    mMinusMapBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_payment, "field 'mPaymentBtn' and method 'onPaymentBtnClick'");
    target.mPaymentBtn = Utils.castView(view, R.id.fab_payment, "field 'mPaymentBtn'", ImageButton.class);
    mPaymentBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    MapGoogleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields, so a repeated unbind reaches the IllegalStateException
    // above instead of running twice.
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mDrawer = null;
    target.mNavView = null;
    target.mSpinner = null;
    target.mContainerView = null;
    target.tvInternetStatus = null;
    target.fabMain = null;
    target.bottomToolbar = null;
    target.recyclerViewMap = null;
    target.mSearchRouteResultLayout = null;
    target.mSearchRouteResultTitle = null;
    target.pointABtn = null;
    target.pointBBtn = null;
    target.mLoadingProgressBar = null;
    target.mSearchRouteEditA = null;
    target.mSearchRouteEditB = null;
    target.mSearchRouteFromBLayout = null;
    target.mSearchRouteFromALayout = null;
    target.mSearchRouteABBtn = null;
    target.mMyLocationBtn = null;
    target.mRouteBtn = null;
    target.mPlusMapBtn = null;
    target.mMinusMapBtn = null;
    target.mPaymentBtn = null;

    // Each listener captures the activity. Setting it to null drops that reference from views that
    // may outlive this binding. These view fields are non-null only between the constructor and
    // this point.
    mSearchRouteABBtnView.setOnClickListener(null);
    mSearchRouteABBtnView = null;
    mMyLocationBtnView.setOnClickListener(null);
    mMyLocationBtnView = null;
    mRouteBtnView.setOnClickListener(null);
    mRouteBtnView = null;
    mPlusMapBtnView.setOnClickListener(null);
    mPlusMapBtnView = null;
    mMinusMapBtnView.setOnClickListener(null);
    mMinusMapBtnView = null;
    mPaymentBtnView.setOnClickListener(null);
    mPaymentBtnView = null;
  }
}
