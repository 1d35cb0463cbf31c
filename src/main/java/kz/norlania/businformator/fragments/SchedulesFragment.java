/*
 * Fills a RecyclerView with schedules read from the local database, then asks VolleyRequestManager
 * for fresh schedules and reads the database again when it reports success. The host's toolbar
 * spinner selects either all schedules or one group, and the search view narrows the shown rows
 * through the adapter's filter. A tapped route is saved as the selected route, and the map screen
 * is requested over EventBus. mScheduleArrayList is the only list the adapter shows, so
 * loadSchedules refills it in place.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;

import java.sql.SQLException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.adapters.ScheduleFragmentAdapter;
import kz.norlania.businformator.connection.RequestType;
import kz.norlania.businformator.connection.VolleyRequestManager;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * The schedules from the database, refreshed from the server, filtered by the toolbar's bus type
 * spinner and by search. A tap shows that route on the map.
 */
public class SchedulesFragment extends BaseFragment implements ScheduleFragmentAdapter.OnScheduleItemClickListener,
        VolleyRequestManager.ResultRequestListener, SearchView.OnQueryTextListener {
    public static final String TAG = SchedulesFragment.class.getSimpleName();

    RecyclerView mRecyclerView;

    /**
     * Handed to the adapter once, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<Schedule> mScheduleArrayList = new ArrayList<>();
    private ScheduleFragmentAdapter mAdapter;
    /** The spinner position: 0 all, 1 city, 2 express, 3 suburban (schedule groups 0-2). */
    private int mType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_schedules, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity));
        mAdapter = new ScheduleFragmentAdapter(mScheduleArrayList, mMainActivity, this);
        mRecyclerView.setAdapter(mAdapter);
        // Database rows appear at once; the server request that follows may later trigger a second
        // load through onResultSuccess.
        loadSchedules();
        // The listener is set on the shared manager instance before the request is sent, so the
        // result of this request reaches this fragment.
        VolleyRequestManager.getInstance(mMainActivity).setListener(this);
        VolleyRequestManager.getInstance(mMainActivity).sendScheduleRequest();
        // Without this, onCreateOptionsMenu is never called and the search view is never set up.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LLog.e(TAG, "onResume");
        mMainActivity.showTitle("");
        // The spinner belongs to the host activity, so its adapter and listener are installed
        // again on every resume and the saved mType is selected again.
        Spinner spinner = mMainActivity.getSpinner();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mMainActivity,
                R.array.bus_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(mType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner also reports a selection when it is first laid out; comparing with
                // mType avoids a reload for that case or for picking the same item. Picking
                // express (2) after all (0) reloads group 1.
                if (position != mType) {
                    mType = position;
                    loadSchedules();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedules_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_schedule_search));
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadSchedules() {
        LLog.e(TAG, "loadSchedules - " + mType);
        mScheduleArrayList.clear();
        try {
            // Position 0 loads every schedule, and other positions map to group mType - 1, so city
            // (1) reads group 0 and suburban (3) reads group 2. On SQLException the list is left
            // empty, but the adapter is still notified.
            if (mType == 0)
                mScheduleArrayList.addAll(HelperFactory.getHelper().getScheduleDao().getAllSchedules());
            else
                mScheduleArrayList.addAll(HelperFactory.getHelper().getScheduleDao().getScheduleByGroup(mType - 1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setCopyItems();
    }

    @Override
    public void onScheduleItemClick(String route) {
        LLog.e(TAG, "onScheduleItemClick - " + route);
        // The new map screen restores its routes from this saved selection ("/12/10", "B" removed)
        // and draws them through SHOW_SELECTED_ROUTES_ON_MAP once the map is ready.
        SharedPreferencesHelper.setSelectedRoutes("/" + route.replaceAll("B", ""));
        EventBus.getDefault().post(new MessageEvent(Messages.SHOW_MAP_SCREEN, null));
    }

    @Override
    public void onResultSuccess(RequestType type, String data) {
        // isAdded skips the reload when the response comes after the fragment has left its
        // activity; results of other request types on the shared manager are ignored.
        if (type == RequestType.Schedule && isAdded())
            loadSchedules();
    }

    @Override
    public void onDataResponseFailed() {
        LLog.e(TAG, "onDataResponseFailed");
    }

    @Override
    public void onResultFailed() {
        LLog.e(TAG, "onResultFailed");
    }

    @Override
    public void onConnectionFailed() {
        LLog.e(TAG, "onConnectionFailed");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each submit and each keystroke filter the adapter; returning true tells SearchView the
        // query is handled.
        mAdapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.filter(newText);
        return true;
    }
}
