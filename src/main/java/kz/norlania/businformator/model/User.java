/*
 * Holds a user profile that Gson fills from JSON, where the keys name, surname and birthdate map
 * to firstName, lastName and birthday. toString joins the first and last name with a space, so a
 * missing part prints as "null". toJsonString writes every field, api_token included, back under
 * the same JSON keys.
 */
package kz.norlania.businformator.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String firstName;

    @SerializedName("surname")
    @Expose
    private String lastName;

    /**
     * Kept as the raw integer from the JSON, with no mapping in this class.
     */
    @SerializedName("gender")
    @Expose
    private int gender;

    @SerializedName("birthdate")
    @Expose
    private String birthday;

    @SerializedName("api_token")
    @Expose
    private String api_token;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getApi_token() {
        return api_token;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(firstName).append(" ").append(lastName);
        return sb.toString();
    }

    public String toJsonString() {
        // Builds a new Gson on each call; null fields are left out of the output.
        return new Gson().toJson(this);
    }
}
