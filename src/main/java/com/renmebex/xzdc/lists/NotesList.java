/*
 * Shows the notes of the user passed in under the launching Intent's "user" extra, loaded once
 * from the server into a list shared with NoteListAdapter. Tapping a note opens EditUserNote
 * through the launcher, with the note and its row position as extras. The launcher's callback then
 * edits or removes that row in the adapter from the returned position, without reloading the list.
 * The launcher is a field registered when the activity is constructed, so it exists before
 * onCreate hands it to the adapter.
 */
package com.renmebex.xzdc.lists;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.EditUserNote;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.NoteListAdapter;
import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.simform.refresh.SSPullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NotesList extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();

    Toolbar toolbar;
    RecyclerView noteRecycler;
    View loadingScreen;
    SSPullToRefreshLayout ssPullRefresh;
    FloatingActionButton addNoteButton;
    FloatingActionButton deleteNoteButton;
    ProgressBar progressBar;

    /**
     * Read from the Intent in onCreate; its id is used right away for the notes request, so
     * callers must supply it.
     */
    User user;
    /**
     * The same ArrayList instance is given to the adapter, so changes made through either
     * reference are seen by both.
     */
    List<Note> noteList;
    NoteListAdapter noteListAdapter;
    ArrayList<Note> deleteList;

    boolean canEdit = true;
    boolean deleteMode = false;
    private static final int EDIT_NOTE = 10001;
    private static final int SAVE_NOTE = 10002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);

        noteRecycler = findViewById(R.id.user_notes_recycler);
        loadingScreen = findViewById(R.id.loading_screen);
        toolbar = findViewById(R.id.action_bar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back); // Change the navigation icon
        toolbar.setNavigationOnClickListener(v -> onBackPressed()); // Set listener upon the icon click
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must be a User parcelable under "user"; the next use is user.getUser_id() in the notes
        // request.
        user = getIntent().getParcelableExtra("user");

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        noteRecycler.setLayoutManager(manager);

        noteList = new ArrayList<>();
        // The cast holds because noteList was just created as an ArrayList. The launcher field is
        // already set because field initializers run before onCreate.
        noteListAdapter = new NoteListAdapter((ArrayList<Note>) noteList, NotesList.this, launcher);
        // The request is asynchronous, so attaching the adapter just after it still happens before
        // any response is delivered.
        getNotesList(user.getUser_id());
        noteRecycler.setAdapter(noteListAdapter);

        // The position travels to EditUserNote and back, which lets the result callback target the
        // same row.
        noteListAdapter.setNoteClickListener((position, note) -> {
            Intent intent = new Intent(NotesList.this, EditUserNote.class);
            intent.putExtra("note", note);
            intent.putExtra("position", position);
            launcher.launch(intent);
        });
    }

    /**
     * Loads the user's notes with the stored API token and appends them to noteList, showing the
     * loading screen meanwhile.
     */
    private void getNotesList(String userID) {
        Utils.animateView(loadingScreen, View.VISIBLE, 1.0f, 200);
        String apiToken = Utils.getTokenFromShared(NotesList.this);

        Call<List<Note>> getNoteCall = APIClient.getUserService().retrieveNotesByUser(
                apiToken,
                userID
        );
        APIClient.enqueueWithRetry(getNoteCall, new Callback<List<Note>>() {
            @Override
            public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // addAll appends rather than replaces, which is correct here only because
                        // noteList starts empty and this runs once per onCreate.
                        noteList.addAll(response.body());
                        noteListAdapter.setNoteList(noteList);
                        // A full refresh is used because the whole list arrives at once.
                        noteListAdapter.notifyDataSetChanged();
                    }
                }

                // The loading screen is hidden whether the response was successful or not.
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

            @Override
            public void onFailure(Call<List<Note>> call, Throwable t) {
                Log.e(TAG, "onFailure: Note Call ", t);

                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }


    // Result code 555 carries an edited note, 999 a deleted one
    ActivityResultLauncher launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The returned Intent must carry "position" and "note". A missing position
                    // defaults to 0, so the first row would be changed.
                    if (result.getResultCode() == Utils.EDIT_RESULT) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            noteListAdapter.editNote(intent.getIntExtra("position", 0), intent.getParcelableExtra("note"));
                        }
                    } else if (result.getResultCode() == Utils.DELETE_RESULT) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // Removes the row at the returned position, again falling back to row
                            // 0 when the extra is absent.
                            noteListAdapter.deleteNote(intent.getIntExtra("position", 0));
                        }
                    }
                }
            }
    );
}
