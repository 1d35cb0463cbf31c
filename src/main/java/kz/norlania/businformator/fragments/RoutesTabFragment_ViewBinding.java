/*
 * Binds the routes tab's list, bottom layout, count label and show button to RoutesTabFragment's
 * fields, and sends taps on the show button to onShowRoutesBtnClick. Each view is looked up by id
 * through ButterKnife's Utils, which throws if a view is missing or has the wrong type. The button
 * view is also kept so that unbind can clear its listener. unbind nulls every bound field and may
 * run only once, and a second call throws IllegalStateException.
 */
package kz.norlania.businformator.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;

public class RoutesTabFragment_ViewBinding implements Unbinder {
  private RoutesTabFragment target;

  private View showRouteBtnView;

  public RoutesTabFragment_ViewBinding(final RoutesTabFragment target, View source) {
    this.target = target;

    View view;
    target.mRoutesRecyclerView = Utils.findRequiredViewAsType(source, R.id.routes_tab_list, "field 'mRoutesRecyclerView'", RecyclerView.class);
    target.mBottomLayout = Utils.findRequiredView(source, R.id.routes_tab_bottom_layout, "field 'mBottomLayout'");
    target.mSelectetedCountTextView = Utils.findRequiredViewAsType(source, R.id.routes_tab_bottom_selected_count, "field 'mSelectetedCountTextView'", RobotoBoldTextView.class);
    // The button serves as both a field and a click target, so it is fetched once as a plain View
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.routes_tab_bottom_show_btn, "field 'mShowRouteBtn' and method 'onShowRoutesBtnClick'");
    target.mShowRouteBtn = Utils.castView(view, R.id.routes_tab_bottom_show_btn, "field 'mShowRouteBtn'", RobotoBoldTextView.class);
    showRouteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowRoutesBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    RoutesTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoutesRecyclerView = null;
    target.mBottomLayout = null;
    target.mSelectetedCountTextView = null;
    target.mShowRouteBtn = null;

    // Clearing the listener drops the reference the anonymous listener holds to the fragment, so
    // later taps no longer reach it.
    showRouteBtnView.setOnClickListener(null);
    showRouteBtnView = null;
  }
}
