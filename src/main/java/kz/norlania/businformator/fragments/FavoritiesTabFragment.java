/*
 * Shows the user's favourite routes and favourite bus stops as two drag-sortable lists, only one
 * visible at a time, switched by a spinner in the host activity's toolbar. Both lists are read
 * from the database through Route.getFavorites and BusStop.getFavorite and sorted by stored order
 * position, and each drag step writes the new order back. Tapping routes toggles them in a
 * selection capped at AstraBusApi.MAX_ROUTES_ON_MAP, whose size drives the bottom bar's count
 * label and show button, and that button hands the selection to the activity for the map. The
 * toolbar search filters whichever list the spinner has chosen, and updateListContent reloads both
 * lists off the main thread.
 */
package kz.norlania.businformator.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.BusStopsTabFragmentAdapter;
import kz.norlania.businformator.adapters.RoutesTabFragmentAdapter;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.BusStop;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * Acting as both adapters' click listener and the SearchView's query listener means every item tap
 * and every search keystroke is routed back into this fragment's state.
 */
public class FavoritiesTabFragment extends RightPanelBaseFragment implements
        RoutesTabFragmentAdapter.OnRoutesClickListener,
        BusStopsTabFragmentAdapter.OnBusStopClickListener,
        SearchView.OnQueryTextListener {
    public static final String TAG = FavoritiesTabFragment.class.getSimpleName();

    @BindView(R.id.routes_tab_list)
    RecyclerView mRoutesRecyclerView;

    @BindView(R.id.bus_stops_tab_list)
    RecyclerView mBusStopsRecyclerView;

    @BindView(R.id.routes_tab_bottom_layout)
    View mBottomLayout;

    @BindView(R.id.routes_tab_bottom_selected_count)
    RobotoBoldTextView mSelectetedCountTextView;

    @BindView(R.id.routes_tab_bottom_show_btn)
    RobotoBoldTextView mShowRouteBtn;

    @BindView(R.id.favorites_tab_busstops_layout)
    View mBusstopsLayout;

    @BindView(R.id.favorites_tab_routes_layout)
    View mRoutesLayout;

    /**
     * The adapter is constructed with this exact list object, so reloads refill it in place with
     * clear and addAll; the field is only replaced when init builds a fresh adapter with it.
     */
    private ArrayList<Route> mRoutesArrayList;
    private ArrayList<BusStop> mBusStopsArrayList;

    private RoutesTabFragmentAdapter mRoutesAdapter;
    private BusStopsTabFragmentAdapter mBusStopsAdapter;

    private CustomSpinnerAdapter mCustomSpinnerAdapter;

    /**
     * 0 means routes and any other value means bus stops; the search callbacks and the drop-down
     * check mark both read it.
     */
    private int selectedTypeOfFavorites = 0;
    /**
     * Shared with the routes adapter and never replaced, so it survives init; onRouteClick keeps
     * its size at or below MAX_ROUTES_ON_MAP, and contains/remove match routes through
     * Route.equals.
     */
    private ArrayList<Route> mSelectedRoutes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_favorities_tab, container, false);
        ButterKnife.bind(this, view);
        // Setup runs on every creation of the view: a fragment restored from saved state is a new
        // instance, whose adapters, spinner and drag helpers are built here too.
        init();
        // The analytics event is sent only while the global flag is on.
        if (AstraBusApi.useAnswers) {
            Answers.getInstance().logCustom(new CustomEvent("RPanel_OnFavoritesTabClick"));
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LLog.e(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.routes_tab_menu, menu);

        // The cast assumes the search menu item's action view is a support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_route_search));

        // Any exception while recolouring the inner text field, such as a null from the lookup, is
        // caught and ignored, so the query listener below is still set.
        try {
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } catch (Exception e) {
        }

        // From here on each keystroke and each submit reaches onQueryTextChange and
        // onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init() {
        LLog.e(TAG, "init");
        // Without this flag onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
        initToolbarSpinner();
        // The view starts with the routes layout shown and the bus stops layout gone.
        setFavoritesViewForType(0);
        initForRoutesList();
        initForBusStopsList();
        initDragAndDropForRoutes();
        initDragAndDropForBusStops();
    }

    private void initForRoutesList() {
        LLog.e(TAG, "initForRoutesList");
        mRoutesArrayList = new ArrayList<>();
        // The adapter gets the list and the selection that this fragment later mutates, plus this
        // fragment as its click listener.
        mRoutesAdapter = new RoutesTabFragmentAdapter(mRoutesArrayList, mRightPanelActivity, this, mSelectedRoutes);
        mRoutesRecyclerView.setAdapter(mRoutesAdapter);
        // The list is filled after setAdapter, so the notifyDataSetChanged below is what makes the
        // new rows appear.
        setRoutesForList();
        // Clearing the recycled view pool discards cached holders, so the rows are bound from
        // fresh ones.
        mRoutesRecyclerView.getRecycledViewPool().clear();
        mRoutesAdapter.notifyDataSetChanged();
        // The snapshot that search restores is taken only after the fill; taken earlier, it would
        // hold an empty list.
        mRoutesAdapter.setCopyItems();
        // The selection is a field that init does not reset, so the label and button are brought
        // in line with whatever it already holds.
        checkSelectedRoutesCount();
    }

    private void initForBusStopsList() {
        LLog.e(TAG, "initForBusStopsList");
        mBusStopsArrayList = new ArrayList<>();
        mBusStopsAdapter = new BusStopsTabFragmentAdapter(mBusStopsArrayList, mRightPanelActivity, this);
        mBusStopsRecyclerView.setAdapter(mBusStopsAdapter);
        setBusStopsForList();
        mBusStopsRecyclerView.getRecycledViewPool().clear();
        mBusStopsAdapter.notifyDataSetChanged();
        mBusStopsAdapter.setCopyItems();
    }

    private void setRoutesForList() {
        LLog.e(TAG, "setRoutesForList");
        mRoutesArrayList.clear();
        mRoutesArrayList.addAll(Route.getFavorites(HelperFactory.getHelper()));
        // Sorting ascending by orderPos restores the order the user last dragged; for example,
        // stored positions 2, 0, 1 come out as 0, 1, 2.
        Collections.sort(mRoutesArrayList, new RouteOrderPosComparator());
    }

    private void setBusStopsForList() {
        LLog.e(TAG, "setBusStopsForList");
        mBusStopsArrayList.clear();
        mBusStopsArrayList.addAll(BusStop.getFavorite(HelperFactory.getHelper()));
        Collections.sort(mBusStopsArrayList, new BusStopComparator());
    }

    private void initToolbarSpinner() {
        LLog.e(TAG, "initToolbarSpinner");
        Spinner spinner = mRightPanelActivity.getFavoritesSpinner();
        spinner.setVisibility(View.VISIBLE);
        mCustomSpinnerAdapter = new CustomSpinnerAdapter(getResources().getStringArray(R.array.favorites_type_array), mRightPanelActivity);
        // The spinner belongs to the activity's toolbar and is shared, so this fragment's adapter
        // and listener replace whatever it held before.
        spinner.setAdapter(mCustomSpinnerAdapter);

        //set the popup to fill the screen width
        Display display = mRightPanelActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The drop-down width is the display width in pixels reported by getSize.
        spinner.setDropDownWidth(width);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The new type is stored before the layout switch so that later search calls go to
                // the list now on screen.
                selectedTypeOfFavorites = position;
                if (AstraBusApi.useAnswers) {
                    Answers.getInstance().logCustom(new CustomEvent("RPanel_SwitchFavoritesType")
                            .putCustomAttribute("Type", position));
                }
                setFavoritesViewForType(selectedTypeOfFavorites);
                // Redrawing the drop-down rows moves the check mark to the newly chosen position.
                mCustomSpinnerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing to do
            }
        });
    }

    private void setFavoritesViewForType(int type) {
        LLog.e(TAG, "setFavoritesViewForType");
        // Type 0 shows routes; any other value shows bus stops.
        if (type == 0) {
            mBusstopsLayout.setVisibility(View.GONE);
            mRoutesLayout.setVisibility(View.VISIBLE);
        } else {
            mBusstopsLayout.setVisibility(View.VISIBLE);
            mRoutesLayout.setVisibility(View.GONE);
        }
    }

    private void checkSelectedRoutesCount() {
        LLog.e(TAG, "checkSelectedRoutesCount");
        // Produces text such as the selected_routes_count label followed by ": 3" when three
        // routes are selected.
        mSelectetedCountTextView.setText(String.format("%s: %d",
                getString(R.string.selected_routes_count), mSelectedRoutes.size()));


        // The show button is enabled only while at least one route is selected.
        if (mSelectedRoutes.size() > 0) {
            mShowRouteBtn.setEnabled(true);
        } else {
            mShowRouteBtn.setEnabled(false);
        }
    }

    private void initDragAndDropForRoutes() {
        LLog.e(TAG, "initDragAndDropForRoutes");
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions; swipe flags of 0 disable swiping, so
                // onSwiped is never triggered.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // onMove is called for every step of a drag, so a drag from position 2 to 0
                // arrives as two adjacent swaps. After each swap, the whole list is renumbered
                // from 0 and every route is updated in the database, and the adapter's copy that
                // search restores takes the new order.
                Collections.swap(mRoutesArrayList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mRoutesAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mRoutesAdapter.setCopyItems();
                // The counter advances only after a successful update, so when a write throws, the
                // next item is given that same number.
                int orderPos = 0;
                for (Route route : mRoutesArrayList) {
                    try {
                        route.setOrderPos(orderPos);
                        HelperFactory.getHelper().getRouteDao().update(route);
                        orderPos++;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells ItemTouchHelper the move has been applied, and it keeps
                // dragging from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //nothing
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRoutesRecyclerView);
    }

    private void initDragAndDropForBusStops() {
        LLog.e(TAG, "initDragAndDropForBusStops");
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Same swap, copy and renumbering as the routes list, applied to bus stops.
                Collections.swap(mBusStopsArrayList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mBusStopsAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mBusStopsAdapter.setCopyItems();
                int orderPos = 0;
                for (BusStop busStop : mBusStopsArrayList) {
                    try {
                        busStop.setOrderPos(orderPos);
                        HelperFactory.getHelper().getBusStopDao().update(busStop);
                        orderPos++;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //nothing
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mBusStopsRecyclerView);
    }

    /**
     * This fragment's spinner is made visible and the routes spinner is hidden, because both sit
     * in the same toolbar.
     */
    public void updateToolbarSpinner() {
        LLog.e(TAG, "updateToolbarSpinner");
        mRightPanelActivity.getFavoritesSpinner().setVisibility(View.VISIBLE);
        mRightPanelActivity.getRoutesSpinner().setVisibility(View.GONE);
    }

    public void updateListContent() {
        LLog.e(TAG, "updateListContent");
        // Both lists are read from the database in the background. The adapters' lists are
        // refilled and the adapters refreshed in onPostExecute on the main thread.
        new LoaderAsyncTask().execute();
    }

    public void onShowRoutesBtnClick() {
        LLog.e(TAG, "onShowRoutesBtnClick");
        // The selection is handed to the activity for display on the map; the button is disabled
        // while the selection is empty.
        mRightPanelActivity.showRoutesOnMap(mSelectedRoutes);
    }

    @Override
    public void onRouteClick(Route route) {
        LLog.e(TAG, "onRouteClick");
        // A tap toggles the route. A selected route is removed; an unselected one is added unless
        // the cap is already reached, in which case only a toast is shown and the selection stays
        // unchanged.
        if (mSelectedRoutes.contains(route)) {
            mSelectedRoutes.remove(route);
        } else {
            if (mSelectedRoutes.size() == AstraBusApi.MAX_ROUTES_ON_MAP) {
                mRightPanelActivity.showToast(getString(R.string.max5_select_routes));
            } else {
                mSelectedRoutes.add(route);
            }
        }
        // Every path, including the one that hits the cap, refreshes the label and the button.
        checkSelectedRoutesCount();
    }

    @Override
    public void onFavoriteRouteClick() {
        LLog.e(TAG, "onFavoriteRouteClick");
        // After the adapter reports a favourite change, the list is rebuilt from the database and
        // re-sorted in place.
        setRoutesForList();
    }

    @Override
    public void onBusStopClick(BusStop busStop) {
        LLog.e(TAG, "onBusStopClick");
        // A tap on a bus stop shows its details through the activity; bus stops have no selection.
        mRightPanelActivity.showSelectedBusStopInfo(busStop);
    }

    @Override
    public void onFavoriteBusStopClick() {
        LLog.e(TAG, "onFavoriteBusStopClick");
        // The bus stops list is rebuilt and re-sorted in place after the adapter reports a
        // favourite change.
        setBusStopsForList();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query goes to the adapter of the list the spinner has chosen; returning true marks
        // the submit as handled.
        if (selectedTypeOfFavorites == 0) {
            mRoutesAdapter.filter(query);
        } else {
            mBusStopsAdapter.filter(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Same routing as submit, applied on every keystroke, so filtering follows the text as it
        // is typed.
        if (selectedTypeOfFavorites == 0) {
            mRoutesAdapter.filter(query);
        } else {
            mBusStopsAdapter.filter(query);
        }
        return true;
    }

    private class LoaderAsyncTask extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread; the lists the adapters read are refilled from these on it.
        private final ArrayList<BusStop> mBusStops = new ArrayList<>();
        private final ArrayList<Route> mRoutes = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Loading and sorting here touch only the task's own lists, never the lists the
            // adapters are showing.
            mBusStops.addAll(BusStop.getFavorite(HelperFactory.getHelper()));
            Collections.sort(mBusStops, new BusStopComparator());
            mRoutes.addAll(Route.getFavorites(HelperFactory.getHelper()));
            Collections.sort(mRoutes, new RouteOrderPosComparator());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The same refresh order as the init methods: refill, clear the pool, notify, then
            // setCopyItems.
            mBusStopsArrayList.clear();
            mBusStopsArrayList.addAll(mBusStops);
            mRoutesArrayList.clear();
            mRoutesArrayList.addAll(mRoutes);
            mRoutesRecyclerView.getRecycledViewPool().clear();
            mRoutesAdapter.notifyDataSetChanged();
            mRoutesAdapter.setCopyItems();
            mBusStopsRecyclerView.getRecycledViewPool().clear();
            mBusStopsAdapter.notifyDataSetChanged();
            mBusStopsAdapter.setCopyItems();
        }
    }

    //sort by order pos
    private class BusStopComparator implements Comparator<BusStop> {

        @Override
        public int compare(BusStop lhs, BusStop rhs) {
            try {
                int lhsOrderPos = lhs.getOrderPos();
                int rhsOrderPos = rhs.getOrderPos();
                if (lhsOrderPos > rhsOrderPos) {
                    return 1;
                }
                if (lhsOrderPos < rhsOrderPos) {
                    return -1;
                }
                return 0;
            } catch (Exception e) {
                LLog.e(TAG, "BusStopComparator.compare error - " + e.getMessage());
            }
            return 0;
        }
    }

    //sort by order pos
    private class RouteOrderPosComparator implements Comparator<Route> {

        /**
         * This sorts only by orderPos, ascending, with the same fallback to 0 on error.
         */
        @Override
        public int compare(Route lhs, Route rhs) {
            try {
                int lhsRouteOrderPos = lhs.getOrderPos();
                int rhsRouteOrderPos = rhs.getOrderPos();
                if (lhsRouteOrderPos > rhsRouteOrderPos) {
                    return 1;
                }
                if (lhsRouteOrderPos < rhsRouteOrderPos) {
                    return -1;
                }
                return 0;
            } catch (Exception e) {
                LLog.e(TAG, "RouteOrderPosComparator.compare error - " + e.getMessage());
            }
            return 0;
        }
    }





    // init custom spimmer
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Labels come from favorites_type_array, and a label's index is the favourites type that
         * setFavoritesViewForType receives.
         */
        String[] values;
        Context context;

        public CustomSpinnerAdapter(String[] values, Context context) {
            this.values = values;
            this.context = context;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int i) {
            return values[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The collapsed spinner shows a plain text row; a new row is inflated on each call.
            RobotoTextView txt = (RobotoTextView) View.inflate(context, R.layout.view_bus_type_spinner_row, null);
            txt.setText(values[position]);
            return txt;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            view = View.inflate(context, R.layout.view_bus_type_spinner_dropdown_row, null);

            RobotoTextView txt = view.findViewById(R.id.tv_type_name);
            ImageView checkIcon = view.findViewById(R.id.iv_selected);
            ImageView busTypeIcon = view.findViewById(R.id.iv_icon);

            // Only the row matching the current type shows the check mark; INVISIBLE keeps the
            // icon's space so the labels stay aligned.
            if (position == selectedTypeOfFavorites) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
            }

            // Position 0 gets the routes icon and 1 the bus icon; any other position keeps the
            // layout's default image.
            switch (position) {
                case 0:
                    // From Lollipop on, the getDrawable overload that takes a theme is used, with
                    // null; older versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        busTypeIcon.setImageDrawable(mRightPanelActivity.getResources().getDrawable(R.mipmap.astra_bus_routes_rout_icon, null));
                    } else {
                        busTypeIcon.setImageDrawable(mRightPanelActivity.getResources().getDrawable(R.mipmap.astra_bus_routes_rout_icon));
                    }
                    break;
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        busTypeIcon.setImageDrawable(mRightPanelActivity.getResources().getDrawable(R.mipmap.bus_search_down_menu_bus_icon, null));
                    } else {
                        busTypeIcon.setImageDrawable(mRightPanelActivity.getResources().getDrawable(R.mipmap.bus_search_down_menu_bus_icon));
                    }
                    break;
                default:
                    break;
            }

            txt.setText(values[position]);
            return view;
        }
    }
}
