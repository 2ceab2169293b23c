/*
 * Creates a new Retrofit and OkHttp client for each service, with a 30-second read timeout and a
 * 10-second connect timeout.
 */
package com.renmebex.xzdc.retrofit;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RetrofitSettings {

    public  static String BASEURL = "http://www.yoururl.com";

    private static OkHttpClient client(){

        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static <T> T createRetrofitService(Class<T> serviceClass, String baseurl) {
        // No converter factory is added, so services can only use the body types Retrofit handles
        // by default.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseurl)
                .client(client())
                .build();

        return retrofit.create(serviceClass);
    }
}
