/*
 * Binds ContactCentrFragment's call button and Facebook view to their layout ids, and sends their
 * clicks to onCallBtnClick and onFacebookClick. The views are assigned as plain View, so the
 * lookup checks only that each view exists, not its type. Each view is also kept here so that
 * unbind can detach its listener after nulling the fragment fields; unbind works once and throws
 * IllegalStateException on a second call.
 */
package kz.norlania.businformator.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class ContactCentrFragment_ViewBinding implements Unbinder {
  private ContactCentrFragment target;

  private View callBtnView;
  private View facebookView;

  public ContactCentrFragment_ViewBinding(final ContactCentrFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.contact_centr_call_btn, "field 'mCallBtn' and method 'onCallBtnClick'");
    target.mCallBtn = view;
    callBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallBtnClick();
      }
    });
    // The local view variable is reused; the first view is already saved in callBtnView, so
    // nothing is lost.
    view = Utils.findRequiredView(source, R.id.facebook_linear, "field 'mFacebookView' and method 'onFacebookClick'");
    target.mFacebookView = view;
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactCentrFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallBtn = null;
    target.mFacebookView = null;

    // The listeners are cleared on the views kept here, because the fragment fields were just
    // nulled and each anonymous listener still holds the fragment.
    callBtnView.setOnClickListener(null);
    callBtnView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
  }
}
