/*
 * Butter Knife binding for ProfileCabinetFragment. The constructor looks up the required username
 * and count text views, the balance button, the recycler view, the empty view and the swipe
 * refresh layout, and assigns them to the fragment's fields. The balance button is wired to
 * onBalanceBtnClick through DebouncingOnClickListener. unbind nulls every field and removes that
 * listener, and throws IllegalStateException if called twice.
 */
package kz.norlania.businformator.fragments.cabinet;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class ProfileCabinetFragment_ViewBinding implements Unbinder {
  private ProfileCabinetFragment target;

  /**
   * Kept so unbind can clear the click listener after target.mBalanceBtn is nulled.
   */
  private View mBalanceBtnView;

  @UiThread
  public ProfileCabinetFragment_ViewBinding(final ProfileCabinetFragment target, View source) {
    this.target = target;

    View view;
    target.mUsernameTV = Utils.findRequiredViewAsType(source, R.id.pcf_username, "field 'mUsernameTV'", TextView.class);
    target.mLeftArrivalCountTV = Utils.findRequiredViewAsType(source, R.id.pcf_left_count, "field 'mLeftArrivalCountTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pcf_balance_btn, "field 'mBalanceBtn' and method 'onBalanceBtnClick'");
    target.mBalanceBtn = Utils.castView(view, R.id.pcf_balance_btn, "field 'mBalanceBtn'", FloatingActionButton.class);
    mBalanceBtnView = view;
    // Clicks arriving before the previous one has been dispatched are ignored, so one tap calls
    // onBalanceBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceBtnClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pcf_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // Bound as a plain View, with no type cast.
    target.mEmptyView = Utils.findRequiredView(source, R.id.pcf_empty_view, "field 'mEmptyView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pcf_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ProfileCabinetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsernameTV = null;
    target.mLeftArrivalCountTV = null;
    target.mBalanceBtn = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mSwipeRefreshLayout = null;

    // Without this, the button's listener would keep a reference to the target after unbinding.
    mBalanceBtnView.setOnClickListener(null);
    mBalanceBtnView = null;
  }
}
