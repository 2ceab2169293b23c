package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.TreasureImagePagerAdapter;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The treasure box of the user's station: its pictures in a pager, and a button that records
 * the box as received. A station without a box closes the dialog at once.
 */
public class TreasureBoxDialog extends DialogFragment {

    final String TAG = getClass().getSimpleName();
    ViewPager treasurePager;
    Button button;
    int accountLevel, stationLevel;

    public TreasureBoxDialog() {
    }

    public static TreasureBoxDialog newInstance() {
        return new TreasureBoxDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The levels held in USER when the dialog is created pick the box and its picture folder.
        SharedPreferences userPref = requireContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
        accountLevel = userPref.getInt("account_level", 0);
        stationLevel = userPref.getInt("station_level", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_treasure_box, container, false);
        treasurePager = view.findViewById(R.id.treasure_pager);
        button = view.findViewById(R.id.treasure_button);

        Context context = requireContext();
        String token = Utils.getTokenFromShared(context);
        String userID = Utils.getUserIdFromShared(context);

        // The button waits for the pictures, so only a box that was shown can be recorded.
        button.setEnabled(false);
        button.setOnClickListener(v -> {
            button.setEnabled(false);
            updateTreasureBoxRecord(context, token, userID);
        });

        APIClient.enqueueWithRetry(APIClient.getUserService().getTreasureBox(token, userID, stationLevel, accountLevel), new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.getString("response").equals("success")) {
                            JSONArray array = object.getJSONArray("images");
                            List<String> images = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                images.add(array.getString(i));
                            }
                            treasurePager.setAdapter(new TreasureImagePagerAdapter(context, images, accountLevel, stationLevel));
                            button.setEnabled(true);
                            return;
                        }
                        Log.i(TAG, "onResponse: Treasure Box " + object.getString("response"));
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, "onResponse: Treasure Box", e);
                    }
                }
                dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Treasure Box", t);
                if (!isAdded()) return;
                Toast.makeText(context, R.string.global_server_error, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        return view;
    }

    /**
     * "true" means the box was added to the user's treasures; any other answer is only logged.
     */
    private void updateTreasureBoxRecord(Context context, String token, String userID) {
        APIClient.enqueueWithRetry(APIClient.getUserService().updateTreasureBoxRecord(token, userID), new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.i(TAG, "onResponse: Update Treasure Box " + response.body());
                if (isAdded()) dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Update Treasure Box", t);
                if (!isAdded()) return;
                Toast.makeText(context, R.string.global_server_error, Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
            }
        });
    }
}
