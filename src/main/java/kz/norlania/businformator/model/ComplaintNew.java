/*
 * Data holder for a complaint record that Gson fills from JSON. Each field is bound to its JSON
 * key by @SerializedName and marked @Expose, so a Gson that requires @Expose still reads it. There
 * are only getters, so values come from deserialization and are read afterwards. Timestamps stay
 * raw strings. Keys missing from the JSON leave numbers at zero and objects null. The photos list
 * nests Photo objects, which are mapped the same way.
 */
package kz.norlania.businformator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComplaintNew {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("route_number")
    @Expose
    private int route_number;
    @SerializedName("gos_number")
    @Expose
    private String gos_number;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("driver_full_name")
    @Expose
    private String driver_full_name;
    @SerializedName("conductor_full_name")
    @Expose
    private String conductor_full_name;
    @SerializedName("event_time")
    @Expose
    private String event_time;
    /**
     * The complaint type is a numeric id here, whereas Complaint keeps a string code.
     */
    @SerializedName("complain_type_id")
    @Expose
    private int complain_type_id;
    @SerializedName("user_id")
    @Expose
    private long user_id;
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("updated_at")
    @Expose
    private String updated_at;
    /**
     * Null when "photos" is absent or null in the JSON; an empty JSON array gives an empty list.
     */
    @SerializedName("photos")
    @Expose
    private List<Photo> photos;
    @SerializedName("cc_id")
    @Expose
    private long cc_id;
    /**
     *
     * @return
     * The id
     */
    public long getId() {
        return id;
    }


    public int getRoute_number() {
        return route_number;
    }


    public String getGos_number() {
        return gos_number;
    }

    public String getContent() {
        return content;
    }


    public String getDriver_full_name() {
        return driver_full_name;
    }

    public String getConductor_full_name() {
        return conductor_full_name;
    }

    public String getEvent_time() {
        return event_time;
    }

    public int getComplain_type_id() {
        return complain_type_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }


    /**
     *
     * @return
     * The photos
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public long getCc_id() {
        return cc_id;
    }

    /**
     * cc_answer, cc_error and answer_date are declared among the getters, but Gson binds fields by
     * name and annotation, not by where they appear in the class.
     */
    @SerializedName("cc_answer")
    @Expose
    private String cc_answer;

    public String getCc_answer() {
        return cc_answer;
    }

    @SerializedName("cc_error")
    @Expose
    private String cc_error;

    public String getCc_error() {
        return cc_error;
    }

    @SerializedName("answer_date")
    @Expose
    private String answer_date;

    public String getAnswer_date() {
        return answer_date;
    }
}
