/*
 * Gson body wrapping used tickets in a data array; data stays null until setData is called.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class UsedTicketsRequestBody {
    @SerializedName("data")
    private ArrayList<UsedTicket> data;

    public void setData(ArrayList<UsedTicket> data) {
        this.data = data;
    }

    public ArrayList<UsedTicket> getData() {
        return data;
    }
}
