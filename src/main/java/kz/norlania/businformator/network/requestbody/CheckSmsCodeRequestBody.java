/*
 * Gson request body for checking an SMS code: each setter fills one field, and Gson writes it
 * under the key in its SerializedName, so smsCode goes out as code. Fields never set stay null,
 * and Gson leaves nulls out by default.
 */
package kz.norlania.businformator.network.requestbody;

import com.google.gson.annotations.SerializedName;

public class CheckSmsCodeRequestBody {
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String smsCode;
    @SerializedName("push_token")
    private String push_token;
    @SerializedName("platform")
    private String platform;
    @SerializedName("platform_version")
    private String platformVersion;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
