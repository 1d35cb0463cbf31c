/*
 * Holds a ticket's state, part of it mapped from JSON by Gson and part set only through setters.
 * Six fields carry @SerializedName and @Expose: id, ticket_type_id, timer, user_id, isUsed and
 * isSend. activationDate, activationTime and busNumberList have neither annotation. toString uses
 * a plain Gson, which ignores @Expose and writes every non-transient field, the unannotated ones
 * under their Java names.
 */
package kz.norlania.businformator.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ticket{

    /**
     * Gson calls this constructor when it creates a Ticket during deserialization, leaving unset
     * fields at their defaults.
     */
    public Ticket() {

    }

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("ticket_type_id")
    @Expose
    private int ticket_type;

    @SerializedName("timer")
    @Expose
    private long timer;

    @SerializedName("user_id")
    @Expose
    private long userId;

    @SerializedName("isUsed")
    @Expose
    private boolean isUsed;

    private String activationDate;
    private String activationTime;
    /**
     * Stays null until setBusNumberList is called or the JSON supplies it. The getter and setter
     * pass the same list reference in and out.
     */
    private ArrayList<String> busNumberList;

    @SerializedName("isSend")
    @Expose
    private boolean isSend;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. The output uses the @SerializedName keys, e.g.
        // "ticket_type_id", for annotated fields.
        return new Gson().toJson(this);
    }


    public String getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public ArrayList<String> getBusNumberList() {
        return busNumberList;
    }

    public void setBusNumberList(ArrayList<String> busNumberList) {
        this.busNumberList = busNumberList;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public int getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(int ticket_type) {
        this.ticket_type = ticket_type;
    }
}
