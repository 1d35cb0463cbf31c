/*
 * Shows PaymentPlace objects through a plain ArrayAdapter, so each row's text is the place's
 * toString. When the view is created, the list is filled from the database at once. The fragment
 * then registers itself as the shared request manager's listener and sends the payment place
 * request. A successful PaymentPlaces reply reloads the list from the database, while a failure is
 * only logged and the list stays as loaded. Taps on a row and on the map button post MessageEvents
 * on the default EventBus instead of navigating here.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.connection.RequestType;
import kz.norlania.businformator.connection.VolleyRequestManager;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * The payment points from the database, refreshed from the server. A tap opens the point's info;
 * the button shows them all on the map.
 */
public class AstraPlatFragment extends BaseFragment implements VolleyRequestManager.ResultRequestListener {
    public static final String TAG = AstraPlatFragment.class.getSimpleName();

    /**
     * The adapter holds this same list, so loadPlaces changes it in place and then notifies the
     * adapter instead of building a new one.
     */
    private ArrayList<PaymentPlace> mPlaces = new ArrayList<>();
    private ArrayAdapter<PaymentPlace> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_astra_plat, container, false);
        ListView list = view.findViewById(R.id.astra_plat_list);
        // The empty view shows while there are no places, for example before the first download
        // has been stored.
        list.setEmptyView(view.findViewById(R.id.astra_plat_empty_view));
        mAdapter = new ArrayAdapter<>(mMainActivity, android.R.layout.simple_list_item_1, mPlaces);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The place object itself, taken from mPlaces at the tapped position, travels with
                // the event.
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_ASTRAPLAT_INFO_SCREEN, mPlaces.get(position)));
            }
        });
        view.findViewById(R.id.astra_plat_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PAYMENT_PLACES_ON_MAP, null));
            }
        });
        loadPlaces();
        // The listener is set before the request goes out, so the reply reaches this fragment.
        VolleyRequestManager.getInstance(mMainActivity).setListener(this);
        VolleyRequestManager.getInstance(mMainActivity).sendPaymentPlaceRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.showTitle(getString(R.string.astra_plat_title));
    }

    private void loadPlaces() {
        // The list is cleared first so a reload replaces the places instead of adding to them; if
        // the query fails, the list stays empty and the adapter is still notified.
        mPlaces.clear();
        try {
            mPlaces.addAll(HelperFactory.getHelper().getPaymentPlaceDao().getAllPaymentPlaces());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResultSuccess(RequestType type, String data) {
        // Replies of other request types from the shared manager are ignored, and so is a reply
        // that arrives after the fragment has left its activity.
        if (type == RequestType.PaymentPlaces && isAdded())
            loadPlaces();
    }

    @Override
    public void onDataResponseFailed() {
        // Failures only log; the list keeps what the database gave.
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
}
