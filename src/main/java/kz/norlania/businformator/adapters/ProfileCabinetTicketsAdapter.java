/*
 * Shows a list of tickets in a RecyclerView, one inflated item_ticket row each. Binding picks the
 * label, colours and background from the ticket's type and whether it is used. For an unused
 * ticket it shows either its status or a countdown computed from its timer field. Tapping a row
 * posts a ticket-click message with the ticket's text to the default EventBus, so whoever handles
 * it must be registered there.
 */
package kz.norlania.businformator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import kz.norlania.businformator.R;
import kz.norlania.businformator.customviews.RotateTextView;
import kz.norlania.businformator.model.Ticket;
import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class ProfileCabinetTicketsAdapter extends RecyclerView.Adapter<ProfileCabinetTicketsAdapter.ViewHolder> {

    private static final String TAG = ProfileCabinetTicketsAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The caller's list is kept as given, not copied, so outside changes show up only after the
     * owner notifies the adapter.
     */
    private ArrayList<Ticket> mTicketsList;


    public ProfileCabinetTicketsAdapter(ArrayList<Ticket> tickets, Context context) {
        this.mContext = context;
        this.mTicketsList = tickets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LLog.e(TAG, "onCreateViewHolder");
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Ticket ticket = mTicketsList.get(position);

        // The number is always set; type 1 gets the full label and every other type the child
        // label.
        holder.mNumberTV.setText(String.valueOf(ticket.getId()));

        if (ticket.getTicket_type() == 1) {
            holder.mTypeTV.setText(R.string.type_city_full);
        } else {
            holder.mTypeTV.setText(R.string.type_city_child);
        }

        // Used tickets are drawn grey with the timer hidden and the info block removed, whatever
        // their type.
        if (ticket.isUsed()) {
            holder.mView.setBackgroundResource(R.drawable.ic_gray_ticket);

            holder.mNumberTV.setTextColor(Color.parseColor(Consts.COLOR_GREY));
            holder.mStatusTV.setTextColor(Color.parseColor(Consts.COLOR_GREY));
            holder.mStatusTV.setText(R.string.status_used);
            holder.mTypeTV.setTextColor(Color.parseColor(Consts.COLOR_GREY));
            holder.mInfoBusTV.setTextColor(Color.parseColor(Consts.COLOR_GREY));
            holder.mInfoTimeTV.setTextColor(Color.parseColor(Consts.COLOR_GREY));

            holder.mTimerView.setVisibility(View.INVISIBLE);
            holder.mTicketInfo.setVisibility(View.GONE);
            holder.mStatusTV.setVisibility(View.VISIBLE);
        } else {
            // For unused tickets, type 1 is drawn red with the red timer icon and other types
            // green with the green timer icon.
            holder.mStatusTV.setText(R.string.status_active);

            if (ticket.getTicket_type() == 1) {
                holder.mView.setBackgroundResource(R.drawable.ic_red_ticket);

                holder.mNumberTV.setTextColor(Color.parseColor(Consts.COLOR_RED));
                holder.mStatusTV.setTextColor(Color.parseColor(Consts.COLOR_RED));
                holder.mTypeTV.setTextColor(Color.parseColor(Consts.COLOR_RED));
                holder.mInfoBusTV.setTextColor(Color.parseColor(Consts.COLOR_RED));
                holder.mInfoTimeTV.setTextColor(Color.parseColor(Consts.COLOR_RED));
                holder.mLeftTimeTV.setTextColor(Color.parseColor(Consts.COLOR_RED));

                holder.mLeftTimeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer, 0, 0, 0);
            } else {
                holder.mView.setBackgroundResource(R.drawable.ic_green_ticket);

                holder.mNumberTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));
                holder.mStatusTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));
                holder.mTypeTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));
                holder.mInfoBusTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));
                holder.mInfoTimeTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));
                holder.mLeftTimeTV.setTextColor(Color.parseColor(Consts.COLOR_GREEN));

                holder.mLeftTimeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer_green, 0, 0, 0);
            }

            holder.mTicketInfo.setVisibility(View.VISIBLE);
            // A timer of zero means no countdown is running, so the status text and time info are
            // shown; otherwise the countdown replaces the status and the bus info replaces the
            // time info.
            if (ticket.getTimer() == 0) {
                holder.mTimerView.setVisibility(View.INVISIBLE);
                holder.mStatusTV.setVisibility(View.VISIBLE);
                holder.mInfoBusTV.setVisibility(View.GONE);
                holder.mInfoTimeTV.setVisibility(View.VISIBLE);
            } else {
                holder.mStatusTV.setVisibility(View.INVISIBLE);
                holder.mTimerView.setVisibility(View.VISIBLE);
                holder.mInfoBusTV.setVisibility(View.VISIBLE);
                holder.mInfoTimeTV.setVisibility(View.GONE);

                // Counts down from 60 seconds after the timer's millisecond stamp. For example, a
                // stamp 25,000 ms before now gives 25 elapsed seconds, so leftSeconds is 35, min
                // is 0 and sec is 35. The difference is cast to int before it is divided by 1000.
                int leftSeconds = 60 - ((int) (new DateTime().getMillis() - ticket.getTimer())) / 1000;
                int min = leftSeconds / 60;
                int sec = leftSeconds - (min * 60);

                // Minutes and seconds go to the ticket_valid_time_format string in that order. The
                // text is computed only at bind time, so it changes only when the row is bound
                // again.
                holder.mLeftTimeTV.setText(String.format(mContext.getString(R.string.ticket_valid_time_format), min, sec));
            }

        }

        // A new listener is set on each bind, so the posted text belongs to the ticket now shown
        // in the recycled row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(Messages.ON_TICKET_CLICK, ticket.toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTicketsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        TextView mStatusTV;
        TextView mTypeTV;
        View mTicketInfo;
        TextView mInfoBusTV;
        TextView mInfoTimeTV;
        View mTimerView;
        RotateTextView mNumberTV;
        TextView mLeftTimeTV;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            // Fills the package-private view fields through the matching ViewBinding class;
            // without this step they stay null.
            ButterKnife.bind(this, mView);
        }
    }
}
