/*
 * Plays two roles for a RecyclerView of routes. As an adapter it binds each Route to a card with
 * its number and end points. As an OnItemTouchListener, when built with the three-argument
 * constructor, it uses a GestureDetector to spot single taps and report the card under the finger.
 * The one-argument constructor leaves listener and gestureDetector null, so that instance works
 * only as an adapter. onInterceptTouchEvent checks listener before using gestureDetector, so the
 * null detector is never called.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.Route;

/**
 * The A-to-B search results: one card per route (number, from - to). The same class, built with a
 * listener, is the list's item-touch listener that reports a tapped card.
 */
public class AtoBAdapter extends RecyclerView.Adapter<AtoBAdapter.ViewHolder>
        implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Held by reference: changes the caller makes show up after a notify call.
     */
    private final List<Route> routes;
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public AtoBAdapter(List<Route> routes) {
        this.routes = routes;
    }

    public AtoBAdapter(Context context, List<Route> routes, OnItemClickListener listener) {
        this(routes);
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only here makes gestureDetector.onTouchEvent report true on the
                // up event of a tap. Scrolls and long presses return false.
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_atob_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Route route = routes.get(position);
        holder.number.setText(route.getNumber());
        // For example, end points "A" and "B" give "A - B".
        holder.points.setText(route.getPointFromRu() + " - " + route.getPointToRu());
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Checking for NO_POSITION keeps the listener from getting -1 for a child whose adapter
        // position is no longer known, such as one being removed.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)
                && view.getChildAdapterPosition(child) != RecyclerView.NO_POSITION)
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        // Always false: touches are never taken from the list, so it still scrolls while taps are
        // reported.
        return false;
    }

    /**
     * Empty because interception is never claimed, and RecyclerView calls this only after an
     * intercept returns true.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView points;

        ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.view_atob_number);
            points = view.findViewById(R.id.view_atob_points);
        }
    }
}
