/*
 * Wires HowToActivityFragment's pager, page indicator and Next button to views under a given root.
 * Each lookup throws with the quoted field description if the id is missing or the view has
 * another type. The Next button view is kept in nextButtonView so unbind can remove its listener.
 * After unbind the fragment's three fields are null.
 */
package kz.norlania.businformator.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldButton;

/**
 * Binds HowToActivityFragment's pager, page indicator and Next button, and wires the button to
 * onNextButtonClick(). unbind() undoes this, once per instance.
 */
public class HowToActivityFragment_ViewBinding implements Unbinder {
  private HowToActivityFragment target;

  private View nextButtonView;

  /**
   * source must contain viewPager, titles_indicator and button_next, so the fragment's layout has
   * to be inflated first.
   */
  public HowToActivityFragment_ViewBinding(final HowToActivityFragment target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", ViewPager.class);
    target.titleIndicator = Utils.findRequiredViewAsType(source, R.id.titles_indicator, "field 'titleIndicator'", CirclePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onNextButtonClick'");
    target.mNextButton = Utils.castView(view, R.id.button_next, "field 'mNextButton'", RobotoBoldButton.class);
    nextButtonView = view;
    // Debounced: after one tap, further taps are ignored until the main thread enables clicks
    // again, so a fast double tap calls onNextButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    HowToActivityFragment target = this.target;
    // Guards against a second unbind, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.titleIndicator = null;
    target.mNextButton = null;

    // The listener is removed through the saved view because the fragment's own mNextButton was
    // just set to null.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
