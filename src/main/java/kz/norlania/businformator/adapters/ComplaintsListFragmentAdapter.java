/*
 * Binds each complaint in the given list to a row of view_complaints_list_item. A row shows the
 * type name looked up in the type_array resource, the event time, the content, a "serial number:
 * id" line and an answered or waiting status. A tap on a row hands that complaint's id to the
 * listener passed to the constructor, if there is one. The adapter keeps the caller's list itself
 * rather than a copy.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.model.ComplaintNew;

/**
 * The user's complaints: type, time, text, number and whether the contact centre has answered.
 */
public class ComplaintsListFragmentAdapter extends RecyclerView.Adapter<ComplaintsListFragmentAdapter.ViewHolder> {
    private ArrayList<ComplaintNew> mComplaints;
    private Context mContext;
    private OnComplaintClickListener mListener;

    public ComplaintsListFragmentAdapter(ArrayList<ComplaintNew> complaints, Context context, OnComplaintClickListener listener) {
        mComplaints = complaints;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_complaints_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ComplaintNew complaint = mComplaints.get(position);
        String[] types = mContext.getResources().getStringArray(R.array.type_array);
        // Type ids start at 1 but the array starts at 0, so id 3 picks types[2]; an id of 0, or
        // one past the array's end, shows an empty type instead of throwing.
        int type = complaint.getComplain_type_id() - 1;
        holder.tvType.setText(type >= 0 && type < types.length ? types[type] : "");
        holder.tvDate.setText(complaint.getEvent_time());
        holder.tvText.setText(complaint.getContent());
        holder.tvNumber.setText(String.format("%s: %s", mContext.getString(R.string.complaint_serial_number), complaint.getId()));
        // A null answer and an empty answer both count as still waiting.
        boolean answered = complaint.getCc_answer() != null && !complaint.getCc_answer().isEmpty();
        holder.tvStatus.setText(answered ? R.string.complaint_answered : R.string.complaint_waiting);
        // The click listener is set again on every bind, so a recycled row reports its current
        // complaint's id and not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onComplaintClick(complaint.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mComplaints.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvDate, tvText, tvNumber, tvStatus;

        public ViewHolder(View view) {
            super(view);
            tvType = view.findViewById(R.id.complaints_item_type);
            tvDate = view.findViewById(R.id.complaints_item_date);
            tvText = view.findViewById(R.id.complaints_item_text);
            tvNumber = view.findViewById(R.id.complaints_item_number);
            tvStatus = view.findViewById(R.id.complaints_item_status);
        }
    }

    public interface OnComplaintClickListener {
        /**
         * Receives the id of the tapped complaint.
         */
        void onComplaintClick(long id);
    }
}
