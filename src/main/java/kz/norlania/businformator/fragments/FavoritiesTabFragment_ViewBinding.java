/*
 * Fills FavoritiesTabFragment's annotated view fields from its inflated layout and routes clicks
 * on the show button to onShowRoutesBtnClick. The constructor does all the binding at once, and
 * unbind later nulls those fields and detaches the listener, after which the object can't be used
 * again.
 */
package kz.norlania.businformator.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;

public class FavoritiesTabFragment_ViewBinding implements Unbinder {
  private FavoritiesTabFragment target;

  /**
   * The button is held here so that unbind can remove its click listener after the fragment's
   * fields have been nulled.
   */
  private View showRouteBtnView;

  @UiThread
  public FavoritiesTabFragment_ViewBinding(final FavoritiesTabFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, so a missing view fails at
    // bind time rather than later on use.
    target.mBusstopsLayout = Utils.findRequiredView(source, R.id.favorites_tab_busstops_layout, "field 'mBusstopsLayout'");
    target.mRoutesLayout = Utils.findRequiredView(source, R.id.favorites_tab_routes_layout, "field 'mRoutesLayout'");
    target.mRoutesRecyclerView = Utils.findRequiredViewAsType(source, R.id.routes_tab_list, "field 'mRoutesRecyclerView'", RecyclerView.class);
    target.mBottomLayout = Utils.findRequiredView(source, R.id.routes_tab_bottom_layout, "field 'mBottomLayout'");
    target.mSelectetedCountTextView = Utils.findRequiredViewAsType(source, R.id.routes_tab_bottom_selected_count, "field 'mSelectetedCountTextView'", RobotoBoldTextView.class);
    // The single lookup serves both the typed field and the click listener; castView checks that
    // it is a RobotoBoldTextView.
    view = Utils.findRequiredView(source, R.id.routes_tab_bottom_show_btn, "field 'mShowRouteBtn' and method 'onShowRoutesBtnClick'");
    target.mShowRouteBtn = Utils.castView(view, R.id.routes_tab_bottom_show_btn, "field 'mShowRouteBtn'", RobotoBoldTextView.class);
    showRouteBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap sends the selection to
    // the map only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowRoutesBtnClick();
      }
    });
    target.mBusStopsRecyclerView = Utils.findRequiredViewAsType(source, R.id.bus_stops_tab_list, "field 'mBusStopsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FavoritiesTabFragment target = this.target;
    // A second call to unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBusstopsLayout = null;
    target.mRoutesLayout = null;
    target.mRoutesRecyclerView = null;
    target.mBottomLayout = null;
    target.mSelectetedCountTextView = null;
    target.mShowRouteBtn = null;
    target.mBusStopsRecyclerView = null;

    // The listener held a reference to the fragment, so it is removed before the stored view is
    // dropped.
    showRouteBtnView.setOnClickListener(null);
    showRouteBtnView = null;
  }
}
