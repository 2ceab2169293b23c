/*
 * Loads the video chapters for the chosen language and shows them in a list. onCreate sets up the
 * toolbar and RecyclerView, takes the language from LocaleHelper (the saved choice, or the device
 * language), and passes it to the API client's retrieveVideoList. The asynchronous callback then
 * attaches a VideoParentAdapter built from the returned chapters. The progress bar is made visible
 * before the request is sent and hidden on every path out of the callback: a non-null body, a null
 * body, a non-success status, or a failed call.
 */
package com.renmebex.xzdc.lists;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.VideoParentAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.retrofit.APIClient;

import java.util.List;

public class VideoList extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    ProgressBar progressBar;
    List<Chapter> chapterList;
    VideoParentAdapter videoParentAdapter;
    Toolbar toolbar;

    // return only file name
    public String getFileNameFromURL(String url) {
        String fileName = Uri.parse(url).getPath();
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chapter);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_ios_new_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        RecyclerView recyclerView = findViewById(R.id.parentRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        String lang = LocaleHelper.getLanguage(this);
        Log.d("VIDEOLIST", "APP Language: " + lang);
        // The language code decides which chapter list the service is asked for; it is read once
        // here, so changing the language later does not affect a request that is already running.
        Call<List<Chapter>> call = APIClient.getUserService().retrieveVideoList(lang);
        call.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
                // A non-success status is handled as onFailure handles a failed call.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The adapter is built only after a successful call with a non-null body,
                        // so the RecyclerView has no adapter while the request runs or after it
                        // fails.
                        videoParentAdapter = new VideoParentAdapter(VideoList.this, response.body(), null);
                        recyclerView.setAdapter(videoParentAdapter);

                    } else {
                        Toast.makeText(VideoList.this, "Retrieve Video Null " +
                                        "Failure: ",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both a null and a non-null body, so the spinner never stays visible
                    // after a successful status.
                    progressBar.setVisibility(View.GONE);
                } else {
                    onFailure(call, new HttpException(response));
                }
            }
            @Override
            public void onFailure(Call<List<Chapter>> call, Throwable t) {
                Toast.makeText(VideoList.this, "Retrieve Video Failure: " + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
                Log.w("Error", "Retrieve Video Failure: " + t.getMessage());
                // A non-success status reaches this method from onResponse as well, so this is the
                // one place where an error stops the spinner.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
