/*
 * Gson body for a new profile: each setter fills one field, written under its SerializedName key,
 * so firstName goes out as name and birthday as birthdate.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;

public class RegisterUserRequestBody {
    @SerializedName("name")
    private String firstName;
    @SerializedName("surname")
    private String lastName;
    /**
     * A primitive int, so a gender never set is sent as 0 instead of being left out like an unset
     * String field.
     */
    @SerializedName("gender")
    private int gender;
    /**
     * Sent exactly as the string given; no date format is checked here.
     */
    @SerializedName("birthdate")
    private String birthday;
    @SerializedName("phone")
    private String phone;
    @SerializedName("token")
    private String token;
    @SerializedName("platform")
    private String platform;
    @SerializedName("platform_version")
    private String platformVersion;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
