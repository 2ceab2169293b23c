package com.renmebex.xzdc.util;

import android.util.Log;

import com.renmebex.xzdc.retrofit.APIClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a fresh clone of the call again after a failure, or after a response that
 * APIClient.isCallSuccess refuses, until totalRetries repeats are used up. Only the last outcome
 * reaches onFinalResponse or onFinalFailure.
 */
public abstract class RetryableCallback<T> implements Callback<T> {

    private static final String TAG = "RetryableCallback";
    private final Call<T> call;
    private final int totalRetries;
    private int retryCount = 0;

    public RetryableCallback(Call<T> call, int totalRetries) {
        this.call = call;
        this.totalRetries = totalRetries;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!APIClient.isCallSuccess(response) && retry()) {
            return;
        }
        onFinalResponse(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (retry()) {
            return;
        }
        onFinalFailure(call, t);
    }

    private boolean retry() {
        if (retryCount >= totalRetries) {
            return false;
        }
        retryCount++;
        Log.d(TAG, "retry: " + retryCount + " of " + totalRetries);
        call.clone().enqueue(this);
        return true;
    }

    public abstract void onFinalResponse(Call<T> call, Response<T> response);

    public abstract void onFinalFailure(Call<T> call, Throwable t);
}
