/*
 * Fire-and-forget entry points for each server request. Each method builds a fresh service,
 * creates the call and passes it to ApiMethods.makeRequest with the Messages tag under which the
 * result will be posted on EventBus. Nothing is returned, so callers must subscribe to the
 * matching tag to see the outcome. Registration, the SMS check and profile creation go to the
 * default endpoint without a token, and ten others attach the token stored in
 * SharedPreferencesHelper. The update check and the SMS bus ticket use base URLs from the utils
 * class AstraBusApi, which is not the network interface AstrabusApi; the two names differ only in
 * case.
 */
package kz.norlania.businformator.network;

import kz.norlania.businformator.network.requestbody.CheckSmsCodeRequestBody;
import kz.norlania.businformator.network.requestbody.GetSumRequestBody;
import kz.norlania.businformator.network.requestbody.PaymentRequestBody;
import kz.norlania.businformator.network.requestbody.RegisterRequestBody;
import kz.norlania.businformator.network.requestbody.RegisterUserRequestBody;
import kz.norlania.businformator.network.requestbody.UsedTicketsRequestBody;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.SharedPreferencesHelper;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestsFactory {

    private static final String TAG = RequestsFactory.class.getSimpleName();


    public static void requestRegistration(RegisterRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApi();
        if (service != null) {
            Call call = service.sendRegisterRequest(body);
            // call.request() builds the OkHttp request eagerly, so its method and URL can be
            // logged before the call is enqueued.
            LLog.e(TAG, "requestRegistration: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_REGISTRATION);
        }
    }

    public static void sendSmsCodeRequest(CheckSmsCodeRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApi();
        if (service != null) {
            Call call = service.sendSmsCodeRequest(body);
            LLog.e(TAG, "sendSmsCodeRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_SMS_CODE);
        }
    }

    public static void requestCreateProfile(RegisterUserRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApi();
        if (service != null) {
            Call call = service.registerUserRequest(body);
            LLog.e(TAG, "requestCreateProfile: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_CREATE_PROFILE);
        }
    }

    public static void requestGetUserInfo() {
        // The token is read from preferences on every call, so a token saved later applies to the
        // next request. A 401 reply is reported as NEED_AUTH, not GET_USER_INFO.
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.getUserInfo();
            LLog.e(TAG, "requestGetUserInfo: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.GET_USER_INFO);
        }
    }

    public static void sendPaymentRequest(PaymentRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.sendPayRequest(body);
            LLog.e(TAG, "sendPaymentRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_PAYMENT);
        }
    }

    public static void requestUpdateProfile(RegisterUserRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.updateUserRequest(body);
            LLog.e(TAG, "requestUpdateProfile: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_UPDATE_PROFILE);
        }
    }

    public static void getTickets() {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.getTickets();
            LLog.e(TAG, "getTickets: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_GET_TICKETS);
        }
    }

    public static void sendUsedTicketsRequest(UsedTicketsRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.sendUsedTicketsRequest(body);
            LLog.e(TAG, "sendUsedTicketsRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_USED_TICKETS);
        }
    }

    public static void sendNewComplaintsRequest(JSONObject complaint) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            // The JSON object is turned into text with toString and wrapped with an explicit UTF-8
            // JSON media type, because this endpoint takes a raw RequestBody.
            Call call = service.sendNewComplaint(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), complaint.toString()));
            LLog.e(TAG, "sendNewComplaintsRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_NEW_COMPLAINT);
        }
    }

    public static void getComplaintsListRequest() {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.getComplaints();
            LLog.e(TAG, "getComplaintsListRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_COMPLAINTS_LIST);
        }
    }

    public static void checkNeedUpdate(String version) {
        // Uses the URL from the utils class AstraBusApi.getUrl() instead of
        // Consts.SERVICE_ENDPOINT, and sends no token.
        AstrabusApi service = ApiMethods.createAstrabusApi(AstraBusApi.getUrl());
        if (service != null) {
            Call call = service.checkNeedUpdate(version);
            LLog.e(TAG, "checkNeedUpdate: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_NEED_UPDATE);
        }
    }

    public static void getComplaintInfo(long id) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            // The id becomes the last path segment: 42 gives api/complaint/getComplaint/42.
            Call call = service.getComplaintInfo(id);
            LLog.e(TAG, "checkNeedUpdate: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_COMPLAINT_INFO);
        }
    }

    public static void getSumRequest(GetSumRequestBody body) {
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.getSum(body);
            LLog.e(TAG, "getSumRequest: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_GET_SUM);
        }
    }

    public static void getTicketsInfo() {
        // Sends the token even though the ticketInfo path lacks the api/ prefix that the other
        // token-bearing endpoints use.
        AstrabusApi service = ApiMethods.createAstrabusApiWithToken(SharedPreferencesHelper.getToken());
        if (service != null) {
            Call call = service.getTicketsInfo();
            LLog.e(TAG, "getTicketsInfo: " + call.request().toString());
            ApiMethods.makeRequest(call, Messages.RESPONSE_TICKETS_INFO);
        }
    }

    public static void getSmsBusTicket(String id) {
        // Uses PAYMENT_BASE_URL without a token, and unlike the other methods logs nothing. The id
        // is placed in the path URL-encoded.
        AstrabusApi service = ApiMethods.createAstrabusApi(AstraBusApi.PAYMENT_BASE_URL);
        if (service != null) {
            Call call = service.getSmsBusTicket(id);
            ApiMethods.makeRequest(call, Messages.RESPONSE_SMSBUS_TICKET);
        }
    }
}
