/*
 * Binds ComplaintsListFragment's list, empty view, progress bar and add button to their layout
 * ids, and sends add-button clicks to onAddBtnClick. The button view is also kept in
 * addComplaintBtnView so that unbind can remove its listener. DebouncingOnClickListener ignores
 * further clicks until the main thread re-enables it, so a quick double tap calls onAddBtnClick
 * once.
 */
package kz.norlania.businformator.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class ComplaintsListFragment_ViewBinding implements Unbinder {
  private ComplaintsListFragment target;

  private View addComplaintBtnView;

  public ComplaintsListFragment_ViewBinding(final ComplaintsListFragment target, View source) {
    this.target = target;

    View view;
    target.mComplaintsList = Utils.findRequiredViewAsType(source, R.id.complaints_list, "field 'mComplaintsList'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.complaints_list_empty_view, "field 'mEmptyView'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.complaints_list_progressbar, "field 'mProgressBar'", ProgressBar.class);
    // One lookup serves both the field and the click method, so the error description names both;
    // castView then checks that the view is an ImageButton.
    view = Utils.findRequiredView(source, R.id.complaints_list_add_btn, "field 'mAddComplaintBtn' and method 'onAddBtnClick'");
    target.mAddComplaintBtn = Utils.castView(view, R.id.complaints_list_add_btn, "field 'mAddComplaintBtn'", ImageButton.class);
    addComplaintBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ComplaintsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is nulled first, so a second unbind throws IllegalStateException.
    this.target = null;

    target.mComplaintsList = null;
    target.mEmptyView = null;
    target.mProgressBar = null;
    target.mAddComplaintBtn = null;

    // The anonymous listener captured the fragment as a final variable, so removing it drops the
    // button's reference to the fragment.
    addComplaintBtnView.setOnClickListener(null);
    addComplaintBtnView = null;
  }
}
