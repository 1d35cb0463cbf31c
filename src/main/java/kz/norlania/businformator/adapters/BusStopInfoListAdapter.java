/*
 * Adapter for the stop's arrivals ListView. getView inflates busstop_info_list_item only when no
 * recycled row is passed in, then fills the number, direction and time from the BusStopInfo at
 * that position. Item ids are plain positions, so they change whenever rows are inserted or
 * removed.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.activities.BusStopInfoActivity.BusStopInfo;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

/**
 * One row per arrival at the stop: route number, "from → to" and the arrival time. The list passed
 * in is held by reference, so the activity fills it and calls notifyDataSetChanged().
 */
public class BusStopInfoListAdapter extends BaseAdapter {
    private ArrayList<BusStopInfo> mBusStopInfoArrayList;
    private LayoutInflater mInflater;

    public BusStopInfoListAdapter(Context context, ArrayList<BusStopInfo> busStopInfoArrayList) {
        mBusStopInfoArrayList = busStopInfoArrayList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mBusStopInfoArrayList.size();
    }

    @Override
    public BusStopInfo getItem(int position) {
        return mBusStopInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id: row ids are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows another position's values until the three setText calls below
        // overwrite every field.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.busstop_info_list_item, parent, false);
        BusStopInfo busStopInfo = getItem(position);
        ((RobotoTextView) convertView.findViewById(R.id.busstop_info_number)).setText(busStopInfo.number);
        ((RobotoTextView) convertView.findViewById(R.id.busstop_info_points)).setText(
                String.format("%s → %s", busStopInfo.fromPoint, busStopInfo.toPoint));
        ((RobotoTextView) convertView.findViewById(R.id.busstop_info_time)).setText(busStopInfo.arrivalTime);
        return convertView;
    }
}
