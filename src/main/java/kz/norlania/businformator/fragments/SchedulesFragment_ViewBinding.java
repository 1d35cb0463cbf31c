/*
 * Binds the schedule list's RecyclerView to SchedulesFragment's mRecyclerView, throwing if the id
 * is missing or the type is wrong. unbind clears that field and may run only once, and a repeat
 * call throws.
 */
package kz.norlania.businformator.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

public class SchedulesFragment_ViewBinding implements Unbinder {
  private SchedulesFragment target;

  public SchedulesFragment_ViewBinding(SchedulesFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.schedule_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SchedulesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
