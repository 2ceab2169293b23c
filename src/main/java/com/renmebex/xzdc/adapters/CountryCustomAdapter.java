/*
 * Lists countries for the user to pick from, marking the row whose name equals user.getCountry().
 * Tapping a row toasts the name and sends updateUserCountry with the user's ID and that name. A
 * reply body of exactly "true" stores the name under "country" in the "USER" SharedPreferences,
 * sets RESULT_OK and finishes the activity, while any other body is shown in a toast. A failed
 * call toasts and logs the message.
 */
package com.renmebex.xzdc.adapters;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Country;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;

import java.util.ArrayList;

public class CountryCustomAdapter extends RecyclerView.Adapter<CountryCustomAdapter.MyViewHolder> {

    ArrayList<Country> countryList;
    Activity activity;
    User user;

    public CountryCustomAdapter(ArrayList<Country> countryList, Activity activity, User user) {
        this.countryList = countryList;
        this.activity = activity;
        this.user = user;
    }

    private void updateCountry(String userID, String userCountry) {

        APIClient.getUserService().updateUserCountry(userID, userCountry).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit gives a null body for non-2xx replies, and in that case nothing
                // happens: no toast, and the activity stays open.
                if (response.body() != null) {
                    // The match is exact and case-sensitive, so "True" or "true\n" fall through to
                    // the error toast.
                    if (response.body().equals("true")) {
                        updateUserDetails(userCountry);
                        Intent intent = new Intent();
                        // The result is set before finish() so the calling activity receives
                        // RESULT_OK with an empty Intent.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "ERROR 400 INFO COUNTRY: " + response.body(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(activity, "ERROR 500 INFO COUNTRY: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "ERROR 500 INFO COUNTRY: " + t.getMessage());
            }
        });
    }

    private void updateUserDetails(String userCountry) {

        // apply() writes the preference in the background, so the change is visible in memory
        // right away but may reach disk after the activity has finished.
        SharedPreferences.Editor userEditor = activity.getSharedPreferences("USER", Activity.MODE_PRIVATE).edit();

        userEditor.putString("country", userCountry);
        userEditor.apply();

    }

    @NonNull
    @Override
    public CountryCustomAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryCustomAdapter.MyViewHolder holder, int position) {

        int p = holder.getBindingAdapterPosition();

        // INVISIBLE rather than GONE keeps the marker's space, so every row keeps the same layout
        // whether or not it is selected.
        if (countryList.get(p).getCountryName().equals(user.getCountry())) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }

        holder.country.setText(countryList.get(p).getCountryName());

        // A new listener replaces the old one on each bind, and it reads the position again at tap
        // time, so a recycled row sends its current country.
        holder.itemView.setOnClickListener(view -> {
            int p1 = holder.getBindingAdapterPosition();
            Toast.makeText(activity, countryList.get(p1).getCountryName(), Toast.LENGTH_SHORT).show();
            updateCountry(user.getUser_id(), countryList.get(p1).getCountryName());
        });

    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    /**
     * Only holds the name and selected-marker views; all behaviour is set in onBindViewHolder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView country, selected;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.selected_text);
            country = itemView.findViewById(R.id.county_name_text);
        }
    }
}
