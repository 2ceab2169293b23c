/*
 * Builds one shared Retrofit instance for the JSON API at APIContract.BASE_URL and creates
 * UserService proxies from it. enqueueWithRetry wraps a call in a RetryableCallback and passes
 * only its final response or final failure to the caller's Callback. isCallSuccess sorts responses
 * by status code.
 */
package com.renmebex.xzdc.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renmebex.xzdc.util.RetryableCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class APIClient {
    /**
     * Created by the first getRetrofit call and reused after that, so the client and Gson settings
     * from that first call are the ones kept.
     */
    public static Retrofit retrofit = null;

    public static Retrofit getRetrofit(){

        // Drops every message it is given, so nothing from the interceptor below reaches the log.
        HttpLoggingInterceptor.Logger ignore = message -> {};

        HttpLoggingInterceptor ignoreLog = new HttpLoggingInterceptor(ignore);

        ignoreLog.setLevel(HttpLoggingInterceptor.Level.BODY);

        ignoreLog.redactHeader("Authorization");
        ignoreLog.redactHeader("Cookie");


        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(10, TimeUnit.SECONDS).
                readTimeout(10, TimeUnit.SECONDS).
                addInterceptor(ignoreLog).
                build();

        if (retrofit == null){

            Gson gson = new GsonBuilder()
                    .setLenient().create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(APIContract.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }

        return retrofit;
    }

    public static UserService getUserService(){

        // Each call creates a new service proxy on the shared Retrofit instance.
        return getRetrofit().create(UserService.class);

    }

    // ===================== RETRIES ======================
    public static final int DEFAULT_RETRIES = 3;
    /**
     * The callback is a raw type, so its response is not checked against T.
     */
    public static <T> void enqueueWithRetry(Call<T> call, final int retryCount, Callback cb){
        call.enqueue(new RetryableCallback<T>(call, retryCount) {
            @Override
            public void onFinalResponse(Call<T> call, Response<T> response) {

                cb.onResponse(call, response);

            }

            @Override
            public void onFinalFailure(Call<T> call, Throwable t) {

                cb.onFailure(call, t);

            }
        });
    }

    public static <T> void enqueueWithRetry(Call<T> call, Callback callback){
        enqueueWithRetry(call, DEFAULT_RETRIES, callback);
    }

    /**
     * Codes 200 through 399 count as success, so 204 and 302 give true and 199 and 404 give false.
     */
    public static boolean isCallSuccess(Response response){
        int code = response.code();
        if (code < 200) return false;
        if (code >= 400) return false;
        return true;
    }



}
