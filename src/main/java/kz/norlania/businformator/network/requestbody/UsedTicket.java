/*
 * Gson body entry pairing a bus with the ticket used on it, under the keys bus and ticket_id.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;

public class UsedTicket {
    @SerializedName("bus")
    private String bus;
    @SerializedName("ticket_id")
    private String ticket_id;

    public void setBus(String bus) {
        this.bus = bus;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }
}
