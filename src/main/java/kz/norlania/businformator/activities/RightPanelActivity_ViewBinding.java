/*
 * Binds the views of RightPanelActivity's layout into its fields and sends clicks on the top and
 * bottom banner images to its handler methods, and unbind undoes all of it. The constructor looks
 * up each id under a source view and fails with an exception naming the field if a view is missing
 * or of the wrong type. It keeps the two banner views so that unbind can detach their listeners.
 * Each instance serves one target and can be unbound only once.
 */
package kz.norlania.businformator.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class RightPanelActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks this binding as used up.
   */
  private RightPanelActivity target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View bannerTopView;

  private View bannerBottomView;

  /**
   * Searches the whole window from its decor view, so the activity's layout must already be set.
   */
  public RightPanelActivity_ViewBinding(RightPanelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RightPanelActivity_ViewBinding(final RightPanelActivity target, View source) {
    this.target = target;

    View view;
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.right_panel_app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.right_panel_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRoutesSpinner = Utils.findRequiredViewAsType(source, R.id.right_panel_routes_spinner, "field 'mRoutesSpinner'", Spinner.class);
    target.mFavoritesSpinner = Utils.findRequiredViewAsType(source, R.id.right_panel_favorites_spinner, "field 'mFavoritesSpinner'", Spinner.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.right_panel_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.right_panel_tabs, "field 'mTabLayout'", TabLayout.class);
    // One lookup serves both the field and the click handler, which is why the failure description
    // names both.
    view = Utils.findRequiredView(source, R.id.adv_banner_top, "field 'mBannerTopImageView' and method 'onAdvBannerTopClick'");
    target.mBannerTopImageView = Utils.castView(view, R.id.adv_banner_top, "field 'mBannerTopImageView'", ImageView.class);
    bannerTopView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap does not run the banner handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvBannerTopClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.adv_banner_bottom, "field 'mBannerBottomImageView' and method 'onAdvBannerBottomClick'");
    target.mBannerBottomImageView = Utils.castView(view, R.id.adv_banner_bottom, "field 'mBannerBottomImageView'", ImageView.class);
    bannerBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvBannerBottomClick();
      }
    });
  }

  @Override
  public void unbind() {
    RightPanelActivity target = this.target;
    // A second call finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.mToolbar = null;
    target.mRoutesSpinner = null;
    target.mFavoritesSpinner = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mBannerTopImageView = null;
    target.mBannerBottomImageView = null;

    // Removing the listeners drops the anonymous listeners' references to the activity, so the
    // banner views no longer keep it reachable.
    bannerTopView.setOnClickListener(null);
    bannerTopView = null;
    bannerBottomView.setOnClickListener(null);
    bannerBottomView = null;
  }
}
