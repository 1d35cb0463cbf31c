/*
 * Holds one photo record that Gson fills from JSON, such as an entry in ComplaintNew's photos
 * list. Each field is bound to its JSON key and marked @Expose. The getters are read-only, and
 * path and the timestamps stay raw strings.
 */
package kz.norlania.businformator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photo {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("path")
    @Expose
    private String path;
    /**
     * Stored as an int, while id is a long.
     */
    @SerializedName("photable_id")
    @Expose
    private int photable_id;
    @SerializedName("photable_type")
    @Expose
    private String photable_type;
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("updated_at")
    @Expose
    private String updated_at;

    /**
     *
     * @return
     * The id
     */
    public long getId() {
        return id;
    }

    /**
     *
     * @return
     * The path
     */
    public String getPath() {
        return path;
    }


    public int getPhotable_id() {
        return photable_id;
    }

    public String getPhotable_type() {
        return photable_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
