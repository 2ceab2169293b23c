/*
 * Fetches the ebook chapter list for the app's current language and shows it in a RecyclerView
 * through EbookParentAdapter. onCreate sets up the toolbar and list, shows the progress bar, then
 * enqueues the request. The callback either attaches a new adapter built from the body or shows a
 * toast. A non-success HTTP status is wrapped in an HttpException and passed to onFailure, so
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
import com.renmebex.xzdc.adapters.EbookParentAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.retrofit.APIClient;

import java.util.List;

public class EbookList extends AppCompatActivity {

    EbookParentAdapter ebookParentAdapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_list);

        progressBar = findViewById(R.id.progress_circular_ebook);
        // Made visible before the request starts; each callback path hides it again.
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar_ebook);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> EbookList.this.onBackPressed());

        // The theme's action bar, when there is one, is hidden so that only the layout's toolbar
        // appears.
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        getSupportFragmentManager();

        RecyclerView recyclerView = findViewById(R.id.ebook_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The language selects which chapter list the server returns, and it is logged alongside
        // the request.
        String language = LocaleHelper.getLanguage(EbookList.this);
        Log.d("EBOOKLIST", "APP Language: " + language);

        Call<List<Chapter>> ebookCall = APIClient.getUserService().retrieveEbookList(language);
        // A plain enqueue: a failed call is reported once and not repeated.
        ebookCall.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                if(response.isSuccessful()){
                    if(response.body() != null){
                        // Each response body gets a new adapter rather than updating an existing
                        // one.
                        ebookParentAdapter = new EbookParentAdapter(EbookList.this, response.body());
                        recyclerView.setAdapter(ebookParentAdapter);
                    }else{
                        Toast.makeText(EbookList.this, "Retrieve Ebook Null Failure: ", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden whether the body had data or not; a non-success status is handled
                    // below as onFailure handles a failed call.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // HttpException keeps the response, so t.getMessage() in onFailure includes
                    // the HTTP status code shown in the toast and log.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                // Network errors and HTTP error statuses both end up here, sharing one toast, one
                // log line and the progress bar hide.
                Toast.makeText(EbookList.this, "Retrieve Ebook Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.w("Error", "Retrieve Ebook Failure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
