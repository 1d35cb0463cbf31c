/*
 * Shows bus schedules in a RecyclerView, each row with the route number, start and end stops,
 * forward and backward time ranges and the interval. A row tap hands only the route string to the
 * listener. Search uses the same scheme as the routes list: setCopyItems snapshots the loaded
 * list, and filter rebuilds the shown list in place from that snapshot, so the snapshot must be
 * taken first.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.Schedule;
import kz.norlania.businformator.utils.debug.LLog;
import kz.norlania.businformator.widgets.roboto.RobotoTextView;

public class ScheduleFragmentAdapter extends RecyclerView.Adapter<ScheduleFragmentAdapter.ViewHolder> {
    private static final String TAG = ScheduleFragmentAdapter.class.getSimpleName();

    /**
     * Held by reference: filter clears and refills the caller's own list.
     */
    private ArrayList<Schedule> mScheduleArrayList;
    /**
     * Source list for filter; it stays empty until setCopyItems is called.
     */
    private ArrayList<Schedule> mScheduleArrayListCopy = new ArrayList<>();
    private OnScheduleItemClickListener mListener;
    private Context mContext;

    public ScheduleFragmentAdapter(ArrayList<Schedule> scheduleArrayList, Context context, OnScheduleItemClickListener listener) {
        LLog.e(TAG, "ScheduleFragmentAdapter");
        mScheduleArrayList = scheduleArrayList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LLog.e(TAG, "onCreateViewHolder");
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_schedule_list_item, parent, false));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        LLog.e(TAG, "onBindViewHolder - " + position);
        final Schedule schedule = mScheduleArrayList.get(position);

        // Same sizing rule as the routes list: up to 3 characters at full size, longer numbers at
        // 0.7.
        Spannable span = new SpannableString(schedule.getRoute());
        if (span.length() <= 3)
            span.setSpan(new RelativeSizeSpan(1f), 0, schedule.getRoute().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else span.setSpan(new RelativeSizeSpan(0.7f), 0, schedule.getRoute().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvNumber.setText(span);
        holder.tvPointFrom.setText(schedule.getStart());
        holder.tvPointTo.setText(schedule.getEnd());
        // Joins the forward start and end with a dash, e.g. "06:00" and "23:00" give "06:00 -
        // 23:00"; the backward range below is built the same way.
        holder.tvFrwdStartEnd.setText(String.format("%s - %s", schedule.getFrwdStart(), schedule.getFrwdEnd()));
        holder.tvBkwdStartEnd.setText(String.format("%s - %s", schedule.getBkwdStart(), schedule.getBkwdEnd()));
        holder.tvInterval.setText(schedule.getInterval());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the route string, not the Schedule, so the listener has to look up
                // anything else by route.
                if (mListener != null)
                    mListener.onScheduleItemClick(schedule.getRoute());

            }
        });


    }

    @Override
    public int getItemCount() {
        return mScheduleArrayList.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView tvNumber;
        public RobotoTextView tvPointFrom;
        public RobotoTextView tvPointTo;
        public RobotoTextView tvFrwdStartEnd;
        public RobotoTextView tvBkwdStartEnd;
        public RobotoTextView tvInterval;
        public View mView;

        /**
         * Looks up the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            LLog.e(TAG, "ViewHolder");
            tvNumber = itemView.findViewById(R.id.tv_route_number);
            tvPointFrom = itemView.findViewById(R.id.tv_point_from);
            tvPointTo = itemView.findViewById(R.id.tv_point_to);
            tvFrwdStartEnd = itemView.findViewById(R.id.tv_frwd_start_end);
            tvBkwdStartEnd = itemView.findViewById(R.id.tv_bkwd_start_end);
            tvInterval = itemView.findViewById(R.id.tv_interval);
        }
    }

    /**
     * Matches the query case-insensitively against route, start and end only; times and interval
     * are not searched. An empty query restores the snapshot, and a null query throws.
     */
    public void filter(String query) {
        LLog.e(TAG, "filter");
        mScheduleArrayList.clear();
        if (query.isEmpty()) {
            mScheduleArrayList.addAll(mScheduleArrayListCopy);
        } else {
            query = query.toLowerCase();
            for (Schedule schedule : mScheduleArrayListCopy) {
                if (schedule.getRoute().toLowerCase().contains(query) || schedule.getStart().toLowerCase().contains(query) || schedule.getEnd().toLowerCase().contains(query))
                    mScheduleArrayList.add(schedule);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Snapshots the current list; calling it while a filter is active makes the filtered subset
     * the new full set.
     */
    public void setCopyItems() {
        LLog.e(TAG, "setCopyItems");
        mScheduleArrayListCopy.clear();
        mScheduleArrayListCopy.addAll(mScheduleArrayList);
    }

    /**
     * Lets the hosting screen react to a row tap by route number.
     */
    public interface OnScheduleItemClickListener {
        void onScheduleItemClick(String route);
    }


}
