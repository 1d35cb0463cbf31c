/*
 * Builds Retrofit proxies of AstrabusApi and runs calls asynchronously, reporting every outcome on
 * the default EventBus as a MessageEvent. Each factory builds its own fresh OkHttpClient with a
 * 10-second connect timeout, a 10-second write timeout and a 30-second read timeout. The factories
 * differ in base URL (Consts.SERVICE_ENDPOINT or one the caller gives), in whether an
 * Authorization header is attached, and in whether an RxJava2 call adapter is registered. Nothing
 * is cached between calls, so every service comes with a new client and connection pool.
 */
package kz.norlania.businformator.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kz.norlania.businformator.utils.Consts;
import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiMethods {

    private static final String TAG = ApiMethods.class.getSimpleName();

    /**
     * The token is captured once and sent verbatim as the Authorization value on every request
     * through the returned service, so a changed token needs a new service.
     */
    public static AstrabusApi createAstrabusApiWithToken(final String token) {

        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // OkHttp requests are immutable, so a modified copy is built. addHeader
                        // appends rather than replaces, so any Authorization header set by an
                        // annotation would stay alongside it.
                        Request.Builder ongoing = chain.request().newBuilder();
                        ongoing.addHeader("Authorization", token);
                        return chain.proceed(ongoing.build());
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(Consts.SERVICE_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(AstrabusApi.class);
    }

    /**
     * Same client settings as the token variant but without the interceptor, so requests carry no
     * Authorization header.
     */
    public static AstrabusApi createAstrabusApi() {

        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(Consts.SERVICE_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(AstrabusApi.class);
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so callers must pass one
     * that does.
     */
    public static AstrabusApi createAstrabusApi(String baseUrl) {

        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(AstrabusApi.class);
    }

    /**
     * This is the only factory that registers the RxJava2 adapter, which getBusCoordinates needs
     * for its Observable return type.
     */
    public static AstrabusApi createAstrabusApiRx(String baseUrl) {

        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(AstrabusApi.class);
    }

    /**
     * Posts exactly one MessageEvent per call from Retrofit's callback and returns at once. A null
     * payload under the caller's tag marks a non-401 HTTP error, but an empty successful body also
     * arrives as null.
     */
    static void makeRequest(Call call, final Messages message) {
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new MessageEvent(message, response.body()));
                } else {
                    try {
                        // The error body is read fully and the text discarded. If reading throws,
                        // the event is posted all the same.
                        response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A 401 swaps the caller's tag for NEED_AUTH, so in that case the subscriber
                    // waiting on the original tag gets nothing.
                    if (response.code() == 401)
                        EventBus.getDefault().post(new MessageEvent(Messages.NEED_AUTH, null));
                    else
                        EventBus.getDefault().post(new MessageEvent(message, null));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                LLog.e(TAG, "onFailure");
                // Covers transport failures and body-conversion errors. A timeout whose message is
                // "timeout" yields "timeout java.net.SocketTimeoutException: timeout". A null
                // message makes the text start with "null ".
                EventBus.getDefault().post(new MessageEvent(Messages.RESPONSE_SERVER_ERROR, t.getMessage()+ " " + t.toString()));
            }
        });
    }
}
