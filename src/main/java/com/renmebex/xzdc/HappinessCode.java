/*
 * Fetches the list of happy codes for the user's account level and the app language, and shows
 * them in a three-column grid. onCreate shows a loading overlay, builds the adapter with no data,
 * and starts the request; the callback fills the adapter, attaches it, and hides the overlay
 * whether or not the request succeeded. Tapping a code opens HappinessCodeViewer with the user and
 * that code's account level.
 */
package com.renmebex.xzdc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.adapters.HappinessCodeAdapter;
import com.renmebex.xzdc.models.HappyCode;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.HappinessCodeViewer;

import java.util.List;

public class HappinessCode extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    RecyclerView happyCodeRecycler;
    HappinessCodeAdapter happyAdapter;
    User user;
    View loadingScreen;

    /**
     * Depends on user already being read from the intent, because the request uses its id and
     * account level.
     */
    private void retrieveHappyCodeList()
    {

        String token = Utils.getTokenFromShared(this);
        String language = Utils.getLanguage(HappinessCode.this);
        Call<List<HappyCode>> call = APIClient.getUserService().getHappyCodeList(token,user.getUser_id(),user.getAccount_level(),language);
        APIClient.enqueueWithRetry(call,new Callback<List<HappyCode>>() {
            @Override
            public void onResponse(Call<List<HappyCode>> call, Response<List<HappyCode>> response) {
                if(response.isSuccessful())
                {
                    if(response.body() != null)
                    {
                        Log.d(TAG, "onResponse: HAPPY LIST SIZE "+response.body().size());
                        // The list is set on the adapter before the adapter is attached. Until
                        // then the recycler has no adapter, so an unsuccessful response or an
                        // empty body leaves the grid blank.
                        happyAdapter.setHappyList(response.body());
                        happyCodeRecycler.setAdapter(happyAdapter);
                    }
                }

                // Runs on every response, successful or not, so the overlay never stays up after a
                // reply.
                Utils.animateView(loadingScreen,View.GONE, 0.4f,200);
            }

            @Override
            public void onFailure(Call<List<HappyCode>> call, Throwable t) {
                Log.e(TAG, "onFailure: HAPPINESS CODE CALL",t );
                Utils.animateView(loadingScreen,View.GONE, 0.4f,200);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happiness_code);
        happyCodeRecycler = findViewById(R.id.happy_code_recyclerView);
        loadingScreen = findViewById(R.id.loadingLayout);
        Utils.animateView(loadingScreen,View.VISIBLE, 1f,200);


        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        Toolbar happinessToolbar = findViewById(R.id.toolbar);
        happinessToolbar.setNavigationIcon(R.drawable.nav_back);
        happinessToolbar.setNavigationOnClickListener(view ->   HappinessCode.this.onBackPressed());

        user = getIntent().getParcelableExtra("user");


        // Created with a null list because the data arrives later through setHappyList.
        happyAdapter = new HappinessCodeAdapter(null, HappinessCode.this, happyCode -> {
            Intent intent = new Intent(HappinessCode.this, HappinessCodeViewer.class);
            intent.putExtra("user",user);
            intent.putExtra("level",happyCode.getAccount_level());
            startActivity(intent);
        });
        // The request is started before the layout manager is set.
        retrieveHappyCodeList();
        // Three columns, vertical scrolling, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        happyCodeRecycler.setLayoutManager(gridLayoutManager);

    }
}
