/*
 * Gson body holding only the phone number, written under the JSON key phone.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;

public class RegisterRequestBody {
    @SerializedName("phone")
    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
