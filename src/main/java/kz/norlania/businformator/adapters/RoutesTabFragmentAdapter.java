/*
 * Shows bus routes in a RecyclerView, each row with the route number, start and end points, a
 * favorite star and a selection checkmark. A star tap flips the route's favorite flag, logs an
 * Answers event when AstraBusApi.useAnswers is set, saves the route through the route DAO and then
 * tells the listener. A row tap adds or removes the route in the adapter's own selection list,
 * which holds at most AstraBusApi.MAX_ROUTES_ON_MAP routes. filter rebuilds the shown list from a
 * snapshot that setCopyItems takes, so setCopyItems has to run once the list is loaded and before
 * any filter call, or filtering empties the list.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.DeviceName;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class RoutesTabFragmentAdapter extends RecyclerView.Adapter<RoutesTabFragmentAdapter.ViewHolder> {
    private static final String TAG = RoutesTabFragmentAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied: filter clears and refills this same list, so the caller's
     * list changes with it.
     */
    private ArrayList<Route> mRoutesArrayList;
    /**
     * Source list for filter; it stays empty until setCopyItems fills it.
     */
    private ArrayList<Route> mRoutesArrayListCopy = new ArrayList<>();
    /**
     * A separate copy of the selection, so toggles here leave the caller's list untouched;
     * contains and remove rely on Route equality.
     */
    private ArrayList<Route> mSelectedRoutes = new ArrayList<>();
    private OnRoutesClickListener mListener;
    private Context mContext;

    public RoutesTabFragmentAdapter(ArrayList<Route> routesArrayList, Context context, OnRoutesClickListener listener, ArrayList<Route> selectedRoutesArray) {
        mRoutesArrayList = routesArrayList;
        mContext = context;
        mListener = listener;
        // addAll throws NullPointerException if selectedRoutesArray is null, so callers pass an
        // empty list when nothing is selected.
        mSelectedRoutes.addAll(selectedRoutesArray);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_routes_list_item, parent, false));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final Route route = mRoutesArrayList.get(position);

        Spannable span = new SpannableString(route.getNumber());
        // Short numbers keep full size and longer ones shrink to fit the badge: "12A" has 3
        // characters and stays at 1.0, while "102A" has 4 and is drawn at 0.7.
        if (span.length() <= 3)
            span.setSpan(new RelativeSizeSpan(1f), 0, route.getNumber().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else span.setSpan(new RelativeSizeSpan(0.7f), 0, route.getNumber().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvNumber.setText(span);
        holder.tvPointFrom.setText(route.getPointFromRu());
        holder.tvPointTo.setText(route.getPointToRu());

        // The theme-aware getDrawable overload exists only from API 21, so older devices use the
        // deprecated one; both pick the star from the current favorite flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.ivFavorite.setImageDrawable(mContext.getResources().getDrawable(route.isFavorite() ? R.mipmap.star_active : R.mipmap.star_hover, null));
        else //noinspection deprecation
            holder.ivFavorite.setImageDrawable(mContext.getResources().getDrawable(route.isFavorite() ? R.mipmap.star_active : R.mipmap.star_hover));
        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the flag flips, so a route that is not yet a favorite logs the add
                // event; any logging error is swallowed so the toggle still goes ahead.
                if (AstraBusApi.useAnswers) {
                    try {
                        if (!route.isFavorite()) {
                            Answers.getInstance().logCustom(new CustomEvent("RPanel_AddRouteToFavoriteButtonClick")
                                    .putCustomAttribute("Number", route.getNumber())
                                    .putCustomAttribute("Model", DeviceName.getDeviceName()));
                        } else {
                            Answers.getInstance().logCustom(new CustomEvent("RPanel_DeleteRouteFromFavoritesButtonClick")
                                    .putCustomAttribute("Number", route.getNumber())
                                    .putCustomAttribute("Model", DeviceName.getDeviceName()));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The in-memory flag flips first; if the DAO update throws, only the stack trace
                // is printed and the row keeps the new state even though the stored one is
                // unchanged.
                route.setFavorite(!route.isFavorite());

                try {
                    HelperFactory.getHelper().getRouteDao().update(route);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Redraws every row so the star shows the new state, then tells the listener.
                notifyDataSetChanged();
                if (mListener != null)
                    mListener.onFavoriteRouteClick();

            }
        });

        boolean contains = mSelectedRoutes.contains(route);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.ivChecked.setImageDrawable(mContext.getResources().getDrawable(contains ? R.mipmap.check_on : R.mipmap.check_off, null));
        else
            //noinspection deprecation
            holder.ivChecked.setImageDrawable(mContext.getResources().getDrawable(contains ? R.mipmap.check_on : R.mipmap.check_off));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the cap is already reached, tapping an unselected route adds nothing, but
                // onRouteClick still fires, so the listener cannot tell from this call whether the
                // route was added.
                if (mSelectedRoutes.contains(route)) {
                    mSelectedRoutes.remove(route);
                } else {
                    if (mSelectedRoutes.size() < AstraBusApi.MAX_ROUTES_ON_MAP) {
                        mSelectedRoutes.add(route);
                    }
                }
                if (mListener != null)
                    mListener.onRouteClick(route);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not the snapshot.
        return mRoutesArrayList.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView tvNumber;
        public RobotoTextView tvPointFrom;
        public RobotoTextView tvPointTo;
        public LinearLayout llFavorite;
        public ImageView ivFavorite;
        public ImageView ivChecked;
        public View mView;

        /**
         * Looks up the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            tvNumber = itemView.findViewById(R.id.view_routes_list_item_number);
            tvPointFrom = itemView.findViewById(R.id.view_routes_list_item_from);
            tvPointTo = itemView.findViewById(R.id.view_routes_list_item_to);
            llFavorite = itemView.findViewById(R.id.view_routes_list_item_ll_favorite);
            ivFavorite = itemView.findViewById(R.id.view_routes_list_item_favorite);
            ivChecked = itemView.findViewById(R.id.view_routes_list_item_check);

        }
    }

    /**
     * Case-insensitive substring match on start point, end point and number, e.g. query "Cen"
     * becomes "cen" and matches a start point "Central". An empty query restores the full
     * snapshot, and a null query throws.
     */
    public void filter(String query) {
        LLog.e(TAG, "filter");
        mRoutesArrayList.clear();
        if (query.isEmpty()) {
            mRoutesArrayList.addAll(mRoutesArrayListCopy);
        } else {
            query = query.toLowerCase();
            for (Route route : mRoutesArrayListCopy) {
                if (route.getPointFromRu().toLowerCase().contains(query) || route.getPointToRu().toLowerCase().contains(query) || route.getNumber().toLowerCase().contains(query)) {
                    mRoutesArrayList.add(route);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * onRouteClick fires after each row tap's selection change; onFavoriteRouteClick fires after
     * the favorite flag is flipped and the save is attempted.
     */
    public interface OnRoutesClickListener {
        void onRouteClick(Route route);

        void onFavoriteRouteClick();
    }

    /**
     * Snapshots whatever is shown now; calling this after a filter makes the filtered subset the
     * new full set.
     */
    public void setCopyItems() {
        LLog.e(TAG, "setCopyItems");
        mRoutesArrayListCopy.clear();
        mRoutesArrayListCopy.addAll(mRoutesArrayList);
    }
}
