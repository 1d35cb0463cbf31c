/*
 * Gson body for a card payment: amount and currency as strings, the card cryptogram packet, a
 * name, and the ticket counts as GetSumRequestBody's TicketCount entries.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PaymentRequestBody {
    @SerializedName("amount")
    private String amount;
    @SerializedName("card_cryptogram_packet")
    private String cardCryptogramPacket;
    @SerializedName("currency")
    private String currency;
    @SerializedName("name")
    private String name;
    @SerializedName("data")
    private ArrayList<GetSumRequestBody.TicketCount> data;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardCryptogramPacket(String cardCryptogramPacket) {
        this.cardCryptogramPacket = cardCryptogramPacket;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list change what is
     * serialised.
     */
    public void setData(ArrayList<GetSumRequestBody.TicketCount> data) {
        this.data = data;
    }
}
