/*
 * Binds the transport page's title and description views to TransportInfoFragment's fields,
 * throwing if either is missing or has the wrong type. unbind nulls both fields and may run only
 * once, and a second call throws IllegalStateException.
 */
package kz.norlania.businformator.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class TransportInfoFragment_ViewBinding implements Unbinder {
  private TransportInfoFragment target;

  public TransportInfoFragment_ViewBinding(TransportInfoFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.transport_info_title, "field 'mTitle'", RobotoBoldTextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.transport_info_description, "field 'mDescription'", RobotoTextView.class);
  }

  @Override
  public void unbind() {
    TransportInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDescription = null;
  }
}
