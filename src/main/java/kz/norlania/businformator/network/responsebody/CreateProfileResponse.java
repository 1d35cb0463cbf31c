/*
 * Gson-parsed reply to profile creation; success here is a JSON boolean, unlike the int flag of
 * the other replies.
 */
package kz.norlania.businformator.network.responsebody;

import com.google.gson.annotations.SerializedName;
import kz.norlania.businformator.model.User;

public class CreateProfileResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    private User data;

    public boolean getSuccess() {
        return success;
    }

    public User getData() {
        return data;
    }
}
