/*
 * Declares the server endpoints as Retrofit interface methods. ApiMethods turns this interface
 * into a live service, and RequestsFactory calls its methods and passes the resulting calls on.
 * Paths have no leading slash, so they resolve relative to whichever base URL the service was
 * built with, and the same interface is used against several hosts.
 */
package kz.norlania.businformator.network;

import io.reactivex.Observable;

import kz.norlania.businformator.network.requestbody.CheckSmsCodeRequestBody;
import kz.norlania.businformator.network.requestbody.GetSumRequestBody;
import kz.norlania.businformator.network.requestbody.PaymentRequestBody;
import kz.norlania.businformator.network.requestbody.RegisterRequestBody;
import kz.norlania.businformator.network.requestbody.RegisterUserRequestBody;
import kz.norlania.businformator.network.requestbody.UsedTicketsRequestBody;
import kz.norlania.businformator.network.responsebody.CheckSmsCodeResponse;
import kz.norlania.businformator.network.responsebody.CreateProfileResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit is a type-safe HTTP client.
 * So, it needs to have methods described so it can make requests correctly
 */
public interface AstrabusApi {

    @POST("api/register")
    Call<ResponseBody> sendRegisterRequest(@Body RegisterRequestBody body);

    @POST("api/check")
    Call<CheckSmsCodeResponse> sendSmsCodeRequest(@Body CheckSmsCodeRequestBody body);

    @POST("api/user")
    Call<CreateProfileResponse> registerUserRequest(@Body RegisterUserRequestBody body);

    @GET("api/user")
    Call<CreateProfileResponse> getUserInfo();

    @POST("api/pay")
    Call<ResponseBody> sendPayRequest(@Body PaymentRequestBody body);

    @PUT("api/user")
    Call<CreateProfileResponse> updateUserRequest(@Body RegisterUserRequestBody body);

    @GET("api/getTickets")
    Call<ResponseBody> getTickets();

    /**
     * Adds an explicit JSON content type to this request on top of the body the converter
     * serializes.
     */
    @Headers("Content-Type: application/json")
    @POST("api/use")
    Call<ResponseBody> sendUsedTicketsRequest(@Body UsedTicketsRequestBody body);

    /**
     * Takes a prebuilt RequestBody, so the caller supplies raw JSON and the Gson converter is
     * bypassed.
     */
    @POST("api/complaint/store")
    Call<ResponseBody> sendNewComplaint(@Body RequestBody body);

    @GET("api/complaint/getComplaints")
    Call<ResponseBody> getComplaints();

    @GET("api/complaint/getComplaint/{id}")
    Call<ResponseBody> getComplaintInfo(@Path("id") long id);

    /**
     * The version travels as a query parameter: "1.2" gives update?version=1.2.
     */
    @GET("update")
    Call<ResponseBody> checkNeedUpdate(@Query("version") String version);

    @POST("api/getSum")
    Call<ResponseBody> getSum(@Body GetSumRequestBody body);

    @GET("ticketInfo")
    Call<ResponseBody> getTicketsInfo();

    /**
     * The value is appended straight after "buscoordinates" with no separator and is URL-encoded
     * by default. The Observable return needs a service from createAstrabusApiRx.
     */
    @GET("buscoordinates{routes}")
    Observable<Response<ResponseBody>> getBusCoordinates(@Path("routes") String routes);

    @GET("paybox/getTicket/{paymentId}")
    Call<ResponseBody> getSmsBusTicket(@Path("paymentId") String id);

}
