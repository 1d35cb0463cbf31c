/*
 * Lists bus stops with a favourite star and filters them by name. Each bound row gets two
 * listeners: the star flips the stop's favourite flag, stores it through the BusStop DAO, redraws
 * every row and calls onFavoriteBusStopClick; a tap on the row calls onBusStopClick. Filtering
 * depends on call order. setCopyItems must run after the list is filled, because filter rebuilds
 * the shared list only from that snapshot; before it has run, any filter call leaves the list
 * empty.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.sql.SQLException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * Favourite bus stops of the right panel. Holds the caller's list by reference, so filter() clears
 * and refills that same list in the caller's hands.
 */
public class BusStopsTabFragmentAdapter extends RecyclerView.Adapter<BusStopsTabFragmentAdapter.ViewHolder> {
    private static final String TAG = BusStopsTabFragmentAdapter.class.getSimpleName();
    private ArrayList<BusStop> mBusStopsArrayList;
    /**
     * Snapshot that filter() rebuilds from, taken by setCopyItems().
     */
    private ArrayList<BusStop> mBusStopsArrayListCopy = new ArrayList<>();
    /**
     * May be null: both click handlers check it before calling.
     */
    private OnBusStopClickListener mListener;

    public BusStopsTabFragmentAdapter(ArrayList<BusStop> busStopsArrayList, Context context, OnBusStopClickListener listener) {
        mBusStopsArrayList = busStopsArrayList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_bus_stops_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BusStop busStop = mBusStopsArrayList.get(position);
        holder.tvName.setText(busStop.getName());
        // star_active marks a favourite and star_hover any other stop.
        holder.ivFavorite.setImageResource(busStop.isFavorite() ? R.mipmap.star_active : R.mipmap.star_hover);
        // The listeners are set again on every bind and capture this position's stop, so a
        // recycled row always acts on the stop it shows now.
        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag changes in memory first. If the update below throws, only the in-memory
                // value changes, and the row is still redrawn.
                busStop.setFavorite(!busStop.isFavorite());
                try {
                    HelperFactory.getHelper().getBusStopDao().update(busStop);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Redraws every row, because no position is kept for this one.
                notifyDataSetChanged();
                if (mListener != null)
                    mListener.onFavoriteBusStopClick();
            }
        });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onBusStopClick(busStop);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBusStopsArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView tvName;
        public ImageView ivFavorite;
        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            tvName = itemView.findViewById(R.id.view_bus_stops_list_item_name);
            ivFavorite = itemView.findViewById(R.id.view_bus_stops_list_item_favorite);
        }
    }

    /**
     * Case-insensitive substring match on the stop name. An empty query restores the snapshot.
     */
    public void filter(String query) {
        LLog.e(TAG, "filter");
        // Empties and refills the caller's own list. For example, with stops "Park", "Parkway" and
        // "Station", the query "PARK" becomes "park" and matches the first two.
        mBusStopsArrayList.clear();
        if (query.isEmpty()) {
            mBusStopsArrayList.addAll(mBusStopsArrayListCopy);
        } else {
            query = query.toLowerCase();
            for (BusStop busStop : mBusStopsArrayListCopy) {
                if (busStop.getName().toLowerCase().contains(query)) {
                    mBusStopsArrayList.add(busStop);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface OnBusStopClickListener {
        void onBusStopClick(BusStop busStop);

        void onFavoriteBusStopClick();
    }

    public void setCopyItems() {
        LLog.e(TAG, "setCopyItems");
        // Replaces the snapshot on every call. Both lists share the same BusStop objects, so a
        // star flipped later shows in both.
        mBusStopsArrayListCopy.clear();
        mBusStopsArrayListCopy.addAll(mBusStopsArrayList);
    }
}
