/*
 * Lists bus routes that the user can narrow by type with a toolbar spinner and by text with a
 * search view, and lets the user pick a limited number of routes to show on the map. On view
 * creation, init builds the adapter over mRoutesArrayList and starts a background load. That load
 * fills the all, city, express and suburban lists from the schedule database, and its completion
 * copies the list for the current type into mRoutesArrayList. The adapter shares mRoutesArrayList
 * and mSelectedRoutes with this fragment, so the route clicks it reports change the selection in
 * place. The bottom counter and the show button are refreshed after each change.
 */
package kz.norlania.businformator.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.RoutesTabFragmentAdapter;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.Route;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoBoldTextView;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class RoutesTabFragment extends RightPanelBaseFragment implements RoutesTabFragmentAdapter.OnRoutesClickListener, SearchView.OnQueryTextListener {
    public static final String TAG = RoutesTabFragment.class.getSimpleName();

    RecyclerView mRoutesRecyclerView;
    View mBottomLayout;
    RobotoBoldTextView mSelectetedCountTextView;
    RobotoBoldTextView mShowRouteBtn;

    private RoutesTabFragmentAdapter mAdapter;

    /**
     * The list the adapter displays; setRoutesForType clears and refills it in place rather than
     * replacing it, because the adapter holds this same instance.
     */
    private ArrayList<Route> mRoutesArrayList;
    private CustomSpinnerAdapter mCustomSpinnerAdapter;

    /**
     * Spinner position: 0 is all, 1 city, 2 express, 3 suburban. The drop-down adapter also reads
     * it to mark the checked row.
     */
    private int selectedTypeOfRoutes = 0;
    /**
     * Shared with the adapter and passed to the map in the order the user selected the routes.
     */
    private ArrayList<Route> mSelectedRoutes = new ArrayList<>();

    /**
     * Filled by LoaderAsyncTask: mAllRoutes comes from every schedule, and the other three lists
     * come from schedule groups 0, 1 and 2.
     */
    private ArrayList<Route> mAllRoutes = new ArrayList<>();
    private ArrayList<Route> mCityRoutes = new ArrayList<>();
    private ArrayList<Route> mExpressRoutes = new ArrayList<>();
    private ArrayList<Route> mSuburbanRoutes = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_routes_tab, container, false);
        // Binding has to happen before init, which uses the bound recycler view, counter and
        // button.
        ButterKnife.bind(this, root);

        // Also when restored from saved state: the restored fragment is a new instance, with no
        // adapter, loader, menu or spinner setup yet.
        init();

        if (AstraBusApi.useAnswers) Answers.getInstance().logCustom(new CustomEvent("RPanel_OnRouteTabClick"));

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LLog.e(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.routes_tab_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_item_route_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        //change text color
        try {
            // A failure to find or recolour the search text field is ignored, leaving the default
            // colour.
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } catch (Exception e){}
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Reached only while the button is enabled, which checkSelectedRoutesCount allows only with at
     * least one route selected. It logs one event per selected route and one with the count, then
     * hands the shared list to the activity.
     */
    public void onShowRoutesBtnClick(){
        LLog.e(TAG, "onShowRoutesBtnClick");
        if (AstraBusApi.useAnswers) {
            for (Route route : mSelectedRoutes){
                Answers.getInstance().logCustom(new CustomEvent("RPanel_SelectedRouteNumber").putCustomAttribute("Number", route.getNumber()));
            }
            Answers.getInstance().logCustom(new CustomEvent("RPanel_CountOfSelectedRoutes").putCustomAttribute("Count", mSelectedRoutes.size()));
        }

        mRightPanelActivity.showRoutesOnMap(mSelectedRoutes);
    }


    private void init(){
        LLog.e(TAG, "init");
        mRoutesArrayList = new ArrayList<>();
        // The adapter receives the same list instances, so changes made here or inside the adapter
        // are visible to both.
        mAdapter = new RoutesTabFragmentAdapter(mRoutesArrayList, mRightPanelActivity, this, mSelectedRoutes);
        mRoutesRecyclerView.setAdapter(mAdapter);
        // The load runs asynchronously, so the list stays empty until onPostExecute fills it.
        new LoaderAsyncTask().execute();

        // Without this call onCreateOptionsMenu is never invoked, and the search item does not
        // appear.
        setHasOptionsMenu(true);
        checkSelectedRoutesCount();
        initToolbarSpinner();
    }


    /**
     * Copies the source list for the given spinner position into the shown list; a position
     * outside 0..3 leaves the list empty.
     */
    private void setRoutesForType(int selectedTypeOfRoutes){
        LLog.e(TAG, "setRoutesForType");
        mRoutesArrayList.clear();
        switch (selectedTypeOfRoutes){
            case 0:{
                mRoutesArrayList.addAll(mAllRoutes);
                break;
            }
            case 1:{
                mRoutesArrayList.addAll(mCityRoutes);
                break;
            }
            case 2:{
                mRoutesArrayList.addAll(mExpressRoutes);
                break;
            }
            case 3:{
                mRoutesArrayList.addAll(mSuburbanRoutes);
                break;
            }
        }
        // Clears cached row views so none built for the previous list are reused for the new one.
        mRoutesRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.setCopyItems();
    }


    private void initToolbarSpinner(){
        LLog.e(TAG, "initToolbarSpinner");
        Spinner toolbarSpinner = mRightPanelActivity.getRoutesSpinner();
        toolbarSpinner.setVisibility(View.VISIBLE);
        // The spinner belongs to the activity, and each call replaces its adapter and listener
        // with ones tied to this fragment instance.
        mCustomSpinnerAdapter = new CustomSpinnerAdapter(getResources().getStringArray(R.array.bus_type_array), mRightPanelActivity);
        toolbarSpinner.setAdapter(mCustomSpinnerAdapter);

        Display display = mRightPanelActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Setting the drop-down width to the display width makes the type list span the whole
        // screen.
        toolbarSpinner.setDropDownWidth(width);

        toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LLog.e(TAG, "onItemSelected");
                if (AstraBusApi.useAnswers) Answers.getInstance().logCustom(new CustomEvent("RPanel_SwitchRoutesType").putCustomAttribute("Type", position));
                selectedTypeOfRoutes = position;
                setRoutesForType(selectedTypeOfRoutes);
                // Redraws the drop-down rows so the check icon moves to the newly chosen position.
                mCustomSpinnerAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }


    /**
     * For example, with two routes selected the text reads "<label>: 2" and the button is enabled;
     * with none it is disabled.
     */
    private void checkSelectedRoutesCount(){
        LLog.e(TAG, "checkSelectedRoutesCount");
        mSelectetedCountTextView.setText(String.format("%s: %d", getString(R.string.selected_routes_count), mSelectedRoutes.size()));
        if (mSelectedRoutes.size() > 0) {
            mShowRouteBtn.setEnabled(true);
        } else {
            mShowRouteBtn.setEnabled(false);
        }
    }


    public void updateToolbarSpinner(){
        LLog.e(TAG, "updateToolbarSpinner");
        mRightPanelActivity.getRoutesSpinner().setVisibility(View.VISIBLE);
        mRightPanelActivity.getFavoritesSpinner().setVisibility(View.GONE);
    }


    // adapter click listener
    @Override
    public void onRouteClick(Route route){
        LLog.e(TAG, "onRouteClick");
        // Tapping a route that is already selected deselects it; contains and remove rely on
        // Route's equality.
        if (mSelectedRoutes.contains(route)){
            mSelectedRoutes.remove(route);
        } else {
            // The selection grows only until its size equals MAX_ROUTES_ON_MAP. After that,
            // tapping an unselected route shows the toast and changes nothing.
            if (mSelectedRoutes.size() != AstraBusApi.MAX_ROUTES_ON_MAP){
                mSelectedRoutes.add(route);
            } else {
                mRightPanelActivity.showToast(getString(R.string.max5_select_routes));
            }
        }
        checkSelectedRoutesCount();
    }

    @Override
    public void onFavoriteRouteClick() {
        LLog.e(TAG, "onFavoriteRouteClick");

    }


    // search implementation
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (AstraBusApi.useAnswers) Answers.getInstance().logCustom(new CustomEvent("RPanel_OnSearchMenuItemClick"));

        // The same filter runs on submit and on every text change, so the list narrows as the user
        // types; returning true marks the query as handled.
        mAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.filter(newText);
        return true;
    }


    // asynctask to get routes
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs off the UI thread. Each schedule whose route number resolves to a Route adds that
         * route, and schedules that do not resolve are skipped. A SQLException ends that query
         * early and keeps the routes added so far.
         */
        @Override
        protected Void doInBackground(Void... params) {
            LLog.e(TAG, "doInBackground");
            //get all routes
            List<Route> routeList;
            try {
                List<Schedule> schedulesList = HelperFactory.getHelper().getScheduleDao().getAllSchedules();
                for (Schedule schedule : schedulesList){
                    Route route = Route.getByNumber(HelperFactory.getHelper(), schedule.getRoute());
                    if (route != null) mAllRoutes.add(route);
                }
            } catch (SQLException e) {e.printStackTrace();}
            Collections.sort(mAllRoutes, new RouteNumberComparator());

            //get all routes by group
            for (int i = 0; i < 3; i++){
                routeList = new ArrayList<>();
                try {
                    List<Schedule> schedulesList = HelperFactory.getHelper().getScheduleDao().getScheduleByGroup(i);
                    for (Schedule schedule : schedulesList){
                        Route route = Route.getByNumber(HelperFactory.getHelper(), schedule.getRoute());
                        if (route != null) routeList.add(route);
                    }
                } catch (SQLException e) {e.printStackTrace();}

                Collections.sort(routeList, new RouteNumberComparator());
                switch (i){
                    case 0:{
                        mCityRoutes.addAll(routeList);
                        break;
                    }
                    case 1:{
                        mExpressRoutes.addAll(routeList);
                        break;
                    }
                    case 2:{
                        mSuburbanRoutes.addAll(routeList);
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LLog.e(TAG, "onPostExecute");
            // Runs on the UI thread and shows the lists for whichever type is selected at that
            // moment, even if the user switched the type during loading.
            setRoutesForType(selectedTypeOfRoutes);
            mRoutesRecyclerView.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.setCopyItems();
        }

    }


    // adapter for route types toolbar spinner
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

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
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RobotoTextView rowView = (RobotoTextView) View.inflate(context, R.layout.view_bus_type_spinner_row, null);
            rowView.setText(values[position]);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View rowView = View.inflate(context, R.layout.view_bus_type_spinner_dropdown_row, null);
            RobotoTextView textView = rowView.findViewById(R.id.tv_type_name);
            ImageView selectedIv = rowView.findViewById(R.id.iv_selected);
            if (position == selectedTypeOfRoutes){
                selectedIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the names line up across
                // the rows.
                selectedIv.setVisibility(View.INVISIBLE);
            }
            textView.setText(values[position]);
            return rowView;
        }
    }


    /**
     * Orders routes by the integer value of their number, so "2" sorts before "10", and equal
     * numbers compare as 0. A number that fails to parse is logged and counts as
     * Integer.MAX_VALUE, so such routes come last.
     */
    private class RouteNumberComparator implements Comparator<Object>{
        @Override
        public int compare(Object o1, Object o2) {
            int number1 = Integer.MAX_VALUE, number2 = Integer.MAX_VALUE;

            try {
                number1= Integer.valueOf(((Route)o1).getNumber());
            } catch (Exception e) {
                LLog.e(TAG, "RouteNumberConparator.compare error - "+e.getMessage());
            }
            try {
                number2= Integer.valueOf(((Route)o2).getNumber());
            } catch (Exception e) {
                LLog.e(TAG, "RouteNumberConparator.compare error - "+e.getMessage());
            }

            // For example, "7" against "12" gives 7 < 12 and returns -1, and "12A" fails to parse,
            // so against "7" it returns 1.
            if(number1>number2){
                return 1;
            }else{
                return number1<number2 ? -1 : 0;
            }
        }
    }

}
