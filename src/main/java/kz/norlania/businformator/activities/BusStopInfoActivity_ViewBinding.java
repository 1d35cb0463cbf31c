/*
 * Connects BusStopInfoActivity's fields to views inside a root view. The one-argument constructor
 * searches the whole window decor, and the two-argument one searches whatever root it is given.
 * Each lookup fails at once with the quoted field description if the id is missing or the view has
 * another type. unbind clears every field it set and detaches the banner listener.
 */
package kz.norlania.businformator.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * Binds the bus stop screen's toolbar, list and banner, and routes banner taps to
 * onAdvBannerClick().
 */
public class BusStopInfoActivity_ViewBinding implements Unbinder {
  private BusStopInfoActivity target;

  /**
   * Kept only so unbind can take the click listener off the banner.
   */
  private View bannerView;

  @UiThread
  public BusStopInfoActivity_ViewBinding(BusStopInfoActivity target) {
    // Uses the window's decor view as the root, so it must run after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BusStopInfoActivity_ViewBinding(final BusStopInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException with this description when the id is
    // absent or the cast fails.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_busstop, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_busstop, "field 'mTitle'", RobotoBoldTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle_busstop, "field 'mSubTitle'", RobotoTextView.class);
    target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_bus_info, "field 'mLoadingProgressBar'", ProgressBar.class);
    target.mHeaderView = Utils.findRequiredView(source, R.id.header_view, "field 'mHeaderView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    // One view backs both the field and the click method, so it is found once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.image_view_banner, "field 'mBannerImageView' and method 'onAdvBannerClick'");
    target.mBannerImageView = Utils.castView(view, R.id.image_view_banner, "field 'mBannerImageView'", ImageView.class);
    bannerView = view;
    // The debouncing listener ignores further clicks until the main thread gets around to enabling
    // them again, so a double tap calls onAdvBannerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvBannerClick();
      }
    });
  }

  @Override
  public void unbind() {
    BusStopInfoActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mLoadingProgressBar = null;
    target.mHeaderView = null;
    target.mListView = null;
    target.mBannerImageView = null;

    // bannerView is not null-checked: the constructor always sets it, and the guard above stops a
    // second pass.
    bannerView.setOnClickListener(null);
    bannerView = null;
  }
}
