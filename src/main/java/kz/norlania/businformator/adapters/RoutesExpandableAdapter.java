/*
 * Backs an expandable list whose groups hold routes or bus stops, with group titles and row
 * behaviour chosen by the TYPE mode. mData is what the list shows, and mOriginalList is a snapshot
 * that the search filter and reset rebuild it from; both start from the caller's data. Each child
 * row shows either a route with a favorite star (plus live statistics in All mode) or a bus stop
 * name. Toggling the star saves the route through the route DAO, then updates the shown list
 * according to the mode.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import kz.norlania.businformator.R;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.model.RouteStatistic;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.DeviceName;
import kz.norlania.businformator.widgets.OpenSansLightTextView;

public class RoutesExpandableAdapter extends BaseExpandableListAdapter implements Filterable{

    private static final String TAG = RoutesExpandableAdapter.class.getSimpleName();

    /**
     * Passed as the filter text to ask for favorite routes only, instead of a text search.
     */
    private static final String CODE_FILTER_FAVORITES = "#$%^";

    private Context mContext;
    /**
     * The shown groups. This is the same list object the caller passed in, so clearing or
     * refilling it here changes the caller's list too.
     */
    private ArrayList<ArrayList<Object>> mData;
    protected RouteFilter mFilter;
    /**
     * Copies only the outer list; the group lists inside stay the same objects as those in the
     * caller's data.
     */
    private ArrayList<ArrayList<Object>> mOriginalList;
    private TYPE mType;

    /**
     * Route statistics keyed by route server id. It is null until setRoutesStatistic is called,
     * and until then rows show no statistic.
     */
    private HashMap<Integer, RouteStatistic> mStatisticHashMap;

    public RoutesExpandableAdapter(Context context, ArrayList<ArrayList<Object>> data, TYPE type) {
        this.mContext = context;
        this.mData = data;
        this.mType = type;

        mOriginalList = new ArrayList<>();
        mOriginalList.addAll(data);
    }

    /**
     * Builds two groups that match the Favorites titles: group 0 holds favorite routes gathered
     * from every original group, and group 1 holds the favorite bus stops read from the database.
     * Each original child is cast to Route here, so the snapshot must hold only routes when this
     * is called.
     */
    public ArrayList<ArrayList<Object>> getFavoritesRoutes() {
        ArrayList<ArrayList<Object>> favorites = new ArrayList<>();
        ArrayList<Object> favRoutes = new ArrayList<>();

        for (ArrayList<Object> list : mOriginalList) {
            for (Object object : list) {
                Route route = (Route) object;
                if (route.isFavorite()) {
                    favRoutes.add(object);
                }
            }
        }

        favorites.add(favRoutes);

        ArrayList<Object> favBusStopsList = new ArrayList<>();
        favBusStopsList.addAll(BusStop.getFavorite(HelperFactory.getHelper()));

        favorites.add(favBusStopsList);

        return favorites;
    }

    /**
     * Replaces the contents of both the shown list and the snapshot in place, keeping the same
     * list objects. Nothing is notified here, so the list redraws only after a later
     * notifyDataSetChanged or filter run.
     */
    public void setData(ArrayList<ArrayList<Object>> list) {
        mData.clear();
        mData.addAll(list);
        mOriginalList.clear();
        mOriginalList.addAll(list);
    }

    public void setRoutesStatistic(HashMap<Integer, RouteStatistic> statisticHashMap) {
        mStatisticHashMap = statisticHashMap;
        notifyDataSetChanged();
    }

    /**
     * Drops any filter result by copying the snapshot's groups back into the shown list.
     */
    public void setToStartState() {
        mData.clear();
        mData.addAll(mOriginalList);
        notifyDataSetChanged();
    }

    public ArrayList<ArrayList<Object>> getData() {
        return mData;
    }

    public ArrayList<ArrayList<Object>> getOriginalData() {
        return mOriginalList;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_group_indicator, null);
        }

        ImageView indicatorImage = convertView.findViewById(R.id.view_group_indicator_image);
        // The arrow icon follows the group's expanded state.
        if (isExpanded) {
            indicatorImage.setImageResource(R.drawable.ic_expand_less_white_24dp);
        } else {
            indicatorImage.setImageResource(R.drawable.ic_expand_more_white_24dp);
        }

        OpenSansLightTextView titleTV = convertView.findViewById(R.id.view_group_indicator_title);
        // Titles depend on group position. Outside Favorites mode, groups 0, 1 and 2 are city,
        // express and suburb routes; in Favorites mode, 0 is routes and 1 is bus stops, the order
        // that getFavoritesRoutes builds.
        if (mType != TYPE.Favorites) {
            switch (groupPosition) {
                case 0:
                    titleTV.setText(mContext.getString(R.string.city_routes));
                    break;

                case 1:
                    titleTV.setText(mContext.getString(R.string.express_routes));
                    break;

                case 2:
                    titleTV.setText(mContext.getString(R.string.suburb_routes));
                    break;
            }
        } else {
            switch (groupPosition) {
                case 0:
                    titleTV.setText(mContext.getString(R.string.routes));
                    break;

                case 1:
                    titleTV.setText(mContext.getString(R.string.bus_stops));
                    break;
            }
        }

        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RouteViewHolder holder;

        // Inflates the row once and caches its views in a RouteViewHolder stored as the view's
        // tag, so reused rows skip the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.routes_list_item, null);

            holder = new RouteViewHolder();
            holder.routeLayout = convertView.findViewById(R.id.route_layout);
            holder.tvRouteStatistic = convertView.findViewById(R.id.tv_route_statistic);
            holder.tvPointFrom = convertView.findViewById(R.id.tv_point_from);
            holder.tvPointTo = convertView.findViewById(R.id.tv_point_to);
            holder.tvNumber = convertView.findViewById(R.id.tv_route_number);
            holder.tbtnFavorite = convertView.findViewById(R.id.tbtn_favorite);
            holder.busStopTitle = convertView.findViewById(R.id.bus_stop_title);

            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        // Visibility is reset on every bind because a reused view may come from a row whose star
        // was hidden.
        holder.tbtnFavorite.setVisibility(View.VISIBLE);
        holder.tbtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child is read again at click time from the captured positions, so the click
                // acts on whatever sits at that place in mData when tapped.
                Route data = (Route) getChild(groupPosition, childPosition);
                // The analytics event is sent only when enabled, and any exception from it is
                // swallowed so logging never blocks the toggle.
                if (AstraBusApi.useAnswers) {
                    try {
                        Answers.getInstance().logCustom(new CustomEvent("Add to favorite")
                                .putCustomAttribute("Route", data.getNumber())
                                .putCustomAttribute("Model", DeviceName.getDeviceName()));
                    } catch (Exception e) {

                    }
                }
                // The flag flips on the model object first, and the DAO update then saves it. A
                // failed save is only printed, leaving the in-memory flag changed.
                data.setFavorite(!data.isFavorite());

                try {
                    HelperFactory.getHelper().getRouteDao().update(data);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // All and History put the same object back and redraw. Favorites removes it from
                // both the shown and snapshot groups, so an unstarred route leaves the list.
                // Widget changes nothing beyond the icon below.
                switch (mType) {
                    case All:
                    case History:
                        mData.get(groupPosition).set(childPosition, data);
                        notifyDataSetChanged();
                        break;

                    case Favorites:
                        mData.get(groupPosition).remove(data);
                        mOriginalList.get(groupPosition).remove(data);
                        notifyDataSetChanged();
                        break;

                    case Widget:
                        break;
                }

                ((ImageButton) v).setImageDrawable(mContext.getResources().getDrawable((data.isFavorite() ? R.drawable.star_active : R.drawable.star_not_active)));
            }
        });

        if (mType == TYPE.Widget || mType == TYPE.History) {
            holder.tbtnFavorite.setVisibility(View.INVISIBLE);
        }

        try {
            // A Route child is shown in the route layout, and anything else is cast to BusStop and
            // shown as a title. Any failure here is printed, and the row is returned with whatever
            // it showed before.
            Object object = mData.get(groupPosition).get(childPosition);
            if (object instanceof Route) {
                holder.routeLayout.setVisibility(View.VISIBLE);
                holder.busStopTitle.setVisibility(View.INVISIBLE);
                Route data = (Route) mData.get(groupPosition).get(childPosition);
                holder.tvPointFrom.setText(data.getPointFromRu());
                holder.tvPointTo.setText(data.getPointToRu());
                holder.tvNumber.setText(data.getNumber());
                holder.tbtnFavorite.setTag(childPosition);
                holder.tbtnFavorite.setImageDrawable(mContext.getResources().getDrawable(data.isFavorite() ? R.drawable.star_active : R.drawable.star_not_active));

                // Statistics appear only in All mode and only for routes whose server id has an
                // entry; its bus count and average speed fill the buses_count_avg_speed string.
                if (mType == TYPE.All && mStatisticHashMap != null && mStatisticHashMap.containsKey(data.getServerId())) {
                    RouteStatistic stat = mStatisticHashMap.get(data.getServerId());
                    holder.tvRouteStatistic.setText(String.format(mContext.getString(R.string.buses_count_avg_speed), stat.getBusesCount(), stat.getAvgSpeed()));
                    holder.tvRouteStatistic.setVisibility(View.VISIBLE);

                } else {
                    holder.tvRouteStatistic.setVisibility(View.GONE);
                }
            } else {
                holder.routeLayout.setVisibility(View.INVISIBLE);
                holder.busStopTitle.setVisibility(View.VISIBLE);
                BusStop busStop = (BusStop) mData.get(groupPosition).get(childPosition);
                holder.busStopTitle.setText(busStop.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // The group count follows mData, which the filter refills, so it reflects the last filter
        // result.
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).size();
    }

    @Override
    public ArrayList<Object> getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Created on first request and reused afterwards, so every search goes through the same
     * RouteFilter.
     */
    @Override
    public Filter getFilter() {
        if(mFilter == null)
            mFilter = new RouteFilter();

        return mFilter;
    }

    static class RouteViewHolder {
        View routeLayout;
        OpenSansLightTextView tvRouteStatistic;
        OpenSansLightTextView tvPointFrom;
        OpenSansLightTextView tvPointTo;
        OpenSansLightTextView tvNumber;
        ImageButton tbtnFavorite;
        OpenSansLightTextView busStopTitle;
    }

    private class RouteFilter extends Filter {

        /**
         * Runs off the UI thread, as Filter does, and reads only mOriginalList; its results are
         * handed to publishResults on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Initiate our results object
            FilterResults results = new FilterResults();

            // Lowercased before every comparison, including the favorites check. The text search
            // also trims it, but the empty check does not: a query of two spaces is not empty,
            // trims to an empty string that every child contains, and so keeps all items.
            String searchQuery = prefix.toString().toLowerCase();

            // Favorites mode keeps only favorite routes in each group. Groups that end up empty
            // are kept too, so each group stays at the position its title is chosen by.
            if(searchQuery.equals(CODE_FILTER_FAVORITES)){
                // We need to filter results by favorites routes
                ArrayList<ArrayList<Object>> itemsFiltered = new ArrayList<>();
                ArrayList<Object> favRoutes;
                for (ArrayList<Object> list : mOriginalList) {
                    favRoutes = new ArrayList<>();
                    for (Object object : list) {
                        if (object instanceof Route && ((Route)object).isFavorite()) {
                            favRoutes.add(object);
                        }
                    }
                    itemsFiltered.add(favRoutes);
                }

                // The count is the number of groups, not the number of matching items.
                results.count = itemsFiltered.size();
                results.values = itemsFiltered;
            } else {
                // We implement here the filter logic
                if (searchQuery.length() == 0) {

                    // No filter implemented we return all the list
                    synchronized (this) {
                        // The snapshot itself is returned; publishResults copies its groups into
                        // mData rather than taking the object.
                        results.values = mOriginalList;
                        results.count = mOriginalList.size();
                    }

                } else {
                    ArrayList<ArrayList<Object>> itemsFiltered = new ArrayList<>();
                    ArrayList<Object> filteredGroup;
                    for (ArrayList<Object> list : mOriginalList) {
                        filteredGroup = new ArrayList<>();
                        for (Object object : list) {
                            if (object instanceof Route) {
                                Route route = (Route) object;
                                // Routes match on their lowercased toString text, and bus stops on
                                // their lowercased name. For the query 12, any route whose text
                                // contains 12 anywhere is kept.
                                if (route.toString().toLowerCase().contains(searchQuery.trim())) {
                                    filteredGroup.add(object);
                                }
                            } else if (object instanceof BusStop) {
                                BusStop busStop = (BusStop) object;
                                if (busStop.getName().toLowerCase().contains(searchQuery.trim())) {
                                    filteredGroup.add(object);
                                }
                            }
                        }

                        // Emptied groups are still added, so group positions and their titles do
                        // not shift.
                        itemsFiltered.add(filteredGroup);
                    }

                    // Set and return
                    results.count = itemsFiltered.size();
                    results.values = itemsFiltered;
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Refilling mData in place keeps it the same object that the caller and getData share;
            // it is replaced only when null.
            if(mData != null) {
                mData.clear();
                mData.addAll((ArrayList<ArrayList<Object>>) results.values);
            }
            else
                mData = (ArrayList<ArrayList<Object>>)results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The mode is chosen at construction. It decides the group titles, whether the star shows,
     * what a star click does to the lists, and whether statistics appear.
     */
    public enum TYPE {
        All,
        Favorites,
        History,
        Widget,
    }
}
