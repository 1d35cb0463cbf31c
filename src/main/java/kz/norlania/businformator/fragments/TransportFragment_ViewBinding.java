package kz.norlania.businformator.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kz.norlania.businformator.R;

/**
 * Binds the transport list. Binding fails at once if transport_list is absent from the layout.
 */
public class TransportFragment_ViewBinding implements Unbinder {
  private TransportFragment target;

  public TransportFragment_ViewBinding(TransportFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.transport_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TransportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
