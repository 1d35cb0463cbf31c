package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The ticket counts chosen for a purchase, one entry per ticket type (1 full fare, 2 child).
 */
public class GetSumRequestBody {
    @SerializedName("data")
    private ArrayList<TicketCount> data = new ArrayList<>();

    public ArrayList<TicketCount> getData() {
        return data;
    }

    public static class TicketCount {
        @SerializedName("ticket_type_id")
        private int ticketTypeId;
        @SerializedName("count")
        private int count;

        public TicketCount(int ticketTypeId, int count) {
            this.ticketTypeId = ticketTypeId;
            this.count = count;
        }
    }
}
