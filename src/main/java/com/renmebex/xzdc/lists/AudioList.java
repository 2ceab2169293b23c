/*
 * Fetches the audio chapter list for the app's current language and shows it in a RecyclerView
 * through AudioParentAdapter. onCreate sets up the toolbar and list, shows the progress bar, then
 * enqueues the request. The callback either attaches a new adapter built from the body or shows a
 * toast. A non-success HTTP status is wrapped in an HttpException and routed to onFailure, so
 * every outcome ends with the progress bar hidden.
 */
package com.renmebex.xzdc.lists;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.AudioParentAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.retrofit.APIClient;

import java.util.List;

public class AudioList extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    ProgressBar progressBar;
    AudioParentAdapter audioParentAdapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        progressBar = findViewById(R.id.progress_circular_audio);
        // Shown before the request is enqueued; each callback path hides it again.
        progressBar.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar_ebook);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> AudioList.this.onBackPressed());

        // The theme's action bar, when there is one, is hidden so that only the layout's toolbar
        // appears.
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        getSupportFragmentManager();

        RecyclerView recyclerView = findViewById(R.id.audio_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The language decides which chapter list the server returns; it is logged so the request
        // can be matched to it.
        String language = LocaleHelper.getLanguage(AudioList.this);
        Log.d("AUDIOLIST", "APP Language: " + language);


        Call<List<Chapter>> audioCall = APIClient.getUserService().retrieveAudioList(language);
        // A plain enqueue: a failed call is reported once and not repeated.
        audioCall.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                if(response.isSuccessful()){
                    if(response.body() != null){
                        // A new adapter is built from each response body rather than updating an
                        // existing one.
                        audioParentAdapter = new AudioParentAdapter(AudioList.this, response.body());
                        recyclerView.setAdapter(audioParentAdapter);
                    }else{
                        Toast.makeText(AudioList.this, "Retrieve Audio Null Failure: ", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden whether the body had data or not; a non-success status is handled
                    // below as onFailure handles a failed call.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // HttpException carries the response, so t.getMessage() in onFailure includes
                    // the HTTP status code in the toast and log.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                Toast.makeText(AudioList.this, "Retrieve Audio Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "Retrieve Audio Failure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
