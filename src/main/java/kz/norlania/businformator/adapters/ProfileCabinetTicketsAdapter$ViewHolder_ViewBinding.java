/*
 * Connects a ticket row's views to the view fields of a ProfileCabinetTicketsAdapter.ViewHolder
 * and later clears them. The constructor looks up each id under the given root view, typed where
 * the field needs a TextView or RotateTextView, and unbind sets every field back to null.
 */
package kz.norlania.businformator.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.RotateTextView;

public class ProfileCabinetTicketsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private ProfileCabinetTicketsAdapter.ViewHolder target;

  public ProfileCabinetTicketsAdapter$ViewHolder_ViewBinding(ProfileCabinetTicketsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent from the row layout, so
    // a renamed or removed view shows up when the holder is created, not on first use.
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_status, "field 'mStatusTV'", TextView.class);
    target.mTypeTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_type, "field 'mTypeTV'", TextView.class);
    target.mTicketInfo = Utils.findRequiredView(source, R.id.item_ticket_info, "field 'mTicketInfo'");
    target.mInfoBusTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_info_bus, "field 'mInfoBusTV'", TextView.class);
    target.mInfoTimeTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_info_time, "field 'mInfoTimeTV'", TextView.class);
    target.mTimerView = Utils.findRequiredView(source, R.id.item_ticket_timer, "field 'mTimerView'");
    target.mNumberTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_number, "field 'mNumberTV'", RotateTextView.class);
    target.mLeftTimeTV = Utils.findRequiredViewAsType(source, R.id.item_ticket_left_time, "field 'mLeftTimeTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileCabinetTicketsAdapter.ViewHolder target = this.target;
    // A second unbind call throws here, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusTV = null;
    target.mTypeTV = null;
    target.mTicketInfo = null;
    target.mInfoBusTV = null;
    target.mInfoTimeTV = null;
    target.mTimerView = null;
    target.mNumberTV = null;
    target.mLeftTimeTV = null;
  }
}
