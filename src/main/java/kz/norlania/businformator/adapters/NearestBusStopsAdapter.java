/*
 * Shows each bus stop in the given list as a row with its name and its stored temporary distance.
 * The adapter computes no distance itself; it only reads the value already held by each BusStop. A
 * tap calls back to no listener. Instead it posts a SHOW_BUS_STOP_SCREEN MessageEvent carrying the
 * stop's server id on the default EventBus, where a subscriber can open the stop.
 */
package kz.norlania.businformator.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;

/**
 * The stops near the user, with their distance; a tap opens the stop's screen.
 */
public class NearestBusStopsAdapter extends RecyclerView.Adapter<NearestBusStopsAdapter.ViewHolder> {
    private final ArrayList<BusStop> busStops;

    public NearestBusStopsAdapter(ArrayList<BusStop> busStops) {
        this.busStops = busStops;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_nearest_busstop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BusStop busStop = busStops.get(position);
        holder.name.setText(busStop.getName());
        // Math.round turns the distance into a whole number for the distance_meters format, so
        // 142.6 becomes 143.
        holder.distance.setText(holder.itemView.getContext().getString(R.string.distance_meters,
                Math.round(busStop.getTempDistance())));
        // The click listener is replaced on every bind, so a recycled row posts the id of the stop
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_BUS_STOP_SCREEN, busStop.getServerId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return busStops.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView distance;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.view_nearest_busstop_name);
            distance = view.findViewById(R.id.view_nearest_busstop_distance);
        }
    }
}
