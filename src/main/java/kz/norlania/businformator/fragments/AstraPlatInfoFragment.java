/*
 * Takes a place id from the arguments, loads that PaymentPlace from the database and fills four
 * text views, with the title text coming from the place's toString. If no row has that id or the
 * query fails, the texts keep their layout values. The map button posts the same
 * SHOW_PAYMENT_PLACES_ON_MAP event as the list screen's button and carries no place.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.sql.SQLException;

import kz.norlania.businformator.R;
import kz.norlania.businformator.db.HelperFactory;
import kz.norlania.businformator.model.PaymentPlace;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * One payment point, found by the "placeId" argument: title, address, description and whether it
 * works.
 */
public class AstraPlatInfoFragment extends BaseFragment {
    public static final String TAG = AstraPlatInfoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_astra_plat_info, container, false);
        // The fragment must be created with arguments; a missing "placeId" reads as 0, which finds
        // a place only if one has id 0.
        long placeId = getArguments().getLong("placeId");
        try {
            PaymentPlace place = HelperFactory.getHelper().getPaymentPlaceDao().queryForId(placeId);
            if (place != null) {
                ((TextView) view.findViewById(R.id.astra_plat_info_title)).setText(place.toString());
                ((TextView) view.findViewById(R.id.astra_plat_info_address)).setText(place.getAddress());
                ((TextView) view.findViewById(R.id.astra_plat_info_description)).setText(place.getDescription());
                ((TextView) view.findViewById(R.id.astra_plat_info_status)).setText(place.isWorking()
                        ? R.string.astra_plat_working : R.string.astra_plat_not_working);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.astra_plat_info_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(Messages.SHOW_PAYMENT_PLACES_ON_MAP, null));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same title as the payment point list screen.
        mMainActivity.showTitle(getString(R.string.astra_plat_title));
    }
}
