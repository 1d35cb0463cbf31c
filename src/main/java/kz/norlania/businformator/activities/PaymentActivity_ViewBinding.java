/*
 * Connects PaymentActivity's annotated fields and click handlers to the views of its layout. The
 * constructor finds each required view by id, assigns it to the activity's field, and attaches a
 * debouncing click listener for the scan, history and add-card buttons. unbind reverses this by
 * nulling the fields and removing the listeners, and it may run only once.
 */
package kz.norlania.businformator.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;

public class PaymentActivity_ViewBinding implements Unbinder {
  private PaymentActivity target;

  private View scanBtnView;

  private View historyBtnView;

  private View addCardBtnView;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type throws, and the description string names the field
    // in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", RobotoBoldTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_scan, "field 'mScanBtn' and method 'onScanClick'");
    target.mScanBtn = Utils.castView(view, R.id.btn_scan, "field 'mScanBtn'", AppCompatButton.class);
    // The view is kept so that unbind can remove its listener later.
    scanBtnView = view;
    // The debouncing listener drops rapid repeat taps before they call the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_history, "field 'mHistoryBtn' and method 'onHistoryClick'");
    target.mHistoryBtn = Utils.castView(view, R.id.btn_history, "field 'mHistoryBtn'", AppCompatButton.class);
    historyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_card, "field 'mAddCardBtn' and method 'onAddCardClick'");
    target.mAddCardBtn = Utils.castView(view, R.id.btn_add_card, "field 'mAddCardBtn'", AppCompatButton.class);
    addCardBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mScanBtn = null;
    target.mProgressBar = null;
    target.mHistoryBtn = null;
    target.mAddCardBtn = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    scanBtnView.setOnClickListener(null);
    scanBtnView = null;
    historyBtnView.setOnClickListener(null);
    historyBtnView = null;
    addCardBtnView.setOnClickListener(null);
    addCardBtnView = null;
  }
}
