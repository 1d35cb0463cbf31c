/*
 * Gson-parsed reply to a registration request: an int success flag and a message, with no data.
 */
package kz.norlania.businformator.network.responsebody;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("success")
    private int success;
    @SerializedName("message")
    private String message;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
