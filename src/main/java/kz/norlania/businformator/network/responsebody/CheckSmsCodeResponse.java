/*
 * Gson-parsed reply to an SMS code check: success as an int flag, a message, and the user under
 * data.
 */
package kz.norlania.businformator.network.responsebody;

import com.google.gson.annotations.SerializedName;
import kz.norlania.businformator.model.User;

public class CheckSmsCodeResponse {
    @SerializedName("success")
    private int success;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private User data;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getData() {
        return data;
    }
}
