/*
 * Lists a user's diaries through data binding and DiaryListViewModel, and swaps in NewDiary or
 * EditDiary fragments to add or change entries. onCreate reads the User from the intent, then
 * setupBindings creates and binds the view model and calls getDiaryList. getDiaryList starts the
 * fetch and observes the diaries plus the view model's new-diary and selection events. Those
 * observers open a fragment and register resultListener under "SAVE" or "EDIT". The results come
 * back through it and are applied to the view model, whose loading and noContents fields the
 * layout binds to.
 */
package com.renmebex.xzdc.lists;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.DiaryListAdapter;
import com.renmebex.xzdc.databinding.ActivityDiaryListBinding;
import com.renmebex.xzdc.fragments.EditDiary;
import com.renmebex.xzdc.fragments.NewDiary;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;
import com.simform.refresh.SSPullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DiaryList extends AppCompatActivity {

    private static final int EDIT_NOTE = 10001;
    private static final int SAVE_NOTE = 10002;
    private final String TAG = getClass().getSimpleName();

    FragmentManager fragmentManager;
    DiaryListAdapter diaryListAdapter;
    SSPullToRefreshLayout ssPullRefresh;
    RecyclerView diaryRecycler;
    FloatingActionButton addDiaryButton, deleteDiaryButton;
    Toolbar toolbar;
    View loadingScreen;

    User user;
    List<Diary> diaryList;
    boolean canEdit = true, deleteMode = false;
    ArrayList<Diary> deleteList;

    DiaryListViewModel diaryListViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must be read before setupBindings, which calls getDiaryList with this user's id.
        user = getIntent().getParcelableExtra("user");
        addDiaryButton = findViewById(R.id.add_diary_button);
        deleteDiaryButton = findViewById(R.id.delete_diary_button);
        toolbar = findViewById(R.id.toolbar_ebook);

        setupBindings(savedInstanceState);

        // Assigned after the observers are registered, but it is only used inside their callbacks,
        // which LiveData delivers once the activity is started, after onCreate returns.
        fragmentManager = getSupportFragmentManager();
    }

    public void getDiaryList(String userID) {
        // loading and noContents hold View visibility constants that the bound layout applies
        // directly.
        diaryListViewModel.loading.set(View.VISIBLE);
        String token = Utils.getTokenFromShared(this);
        diaryListViewModel.fetchDiaryData(token, userID);

        diaryListViewModel.getDiaries().observe(this, new Observer<>() {
            @Override
            public void onChanged(List<Diary> diaryList) {
                diaryListViewModel.loading.set(View.GONE);
                if (diaryList.isEmpty()) {
                    diaryListViewModel.noContents.set(View.VISIBLE);
                    Log.d(TAG, "onChanged: DIARIES EMPTY!!!!");
                } else {
                    diaryListViewModel.noContents.set(View.GONE);
                    Log.d(TAG, "onChanged: DIARIES SIZE " + diaryList.size());
                }
                // The list is handed to the view model's adapter whether or not it is empty, so
                // rows from an earlier value are replaced.
                diaryListViewModel.setDiaryListAdapter(diaryList);
            }
        });
        setupListClick();
    }

    public void setupBindings(Bundle savedInstanceState) {
        ActivityDiaryListBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_diary_list);
        diaryListViewModel = new ViewModelProvider(this).get(DiaryListViewModel.class);
        // init runs only on a fresh start; when the activity is recreated, ViewModelProvider
        // returns the retained view model, and its state is kept.
        if (savedInstanceState == null) {
            diaryListViewModel.init();
        }
        // The layout reads the view model's observable fields and click events through this
        // binding.
        binding.setViewModel(diaryListViewModel);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back_arrow_colored);
        binding.toolbar.setNavigationOnClickListener(v -> DiaryList.this.onBackPressed());

        getDiaryList(user.getUser_id());
    }

    public void setupListClick() {
        diaryListViewModel.getNewDiaryClick().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value opens the editor; false does nothing.
                if (aBoolean) {
                    // The listener is registered before the fragment is committed, so a result
                    // sent under "SAVE" reaches resultListener; it is tied to this activity's
                    // lifecycle.
                    fragmentManager.setFragmentResultListener("SAVE", DiaryList.this, resultListener);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.parent_list_frame_layout, NewDiary.newInstance(user), "NewDiary");
                    transaction.commit();
                }
            }
        });

        diaryListViewModel.getSelected().observe(this, new Observer<Diary>() {
            @Override
            public void onChanged(Diary diary) {
                // A null selection is ignored, so clearing the selection opens nothing.
                if (diary != null) {
                    fragmentManager.setFragmentResultListener("EDIT", DiaryList.this, resultListener);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The diary's index in the view model is passed along, so the fragment's
                    // result can name the position to edit or delete.
                    transaction.replace(R.id.parent_list_frame_layout, EditDiary.newInstance(diary, diaryListViewModel.getIndex(diary)), "EditDiary");
                    transaction.commit();
                }
            }
        });
    }

    private void deleteUserDiary(String diaryID) {
        String token = Utils.getTokenFromShared(this);
        // The delete request is scoped to both the current user's id and the diary id.
        Call<String> deleteDiaryQuery = APIClient.getUserService().deleteUserDiary(token, user.getUser_id(), diaryID);
        APIClient.enqueueWithRetry(deleteDiaryQuery, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Only a successful response with a non-null body is examined. Its text is matched
                // against "success", "failed" and "error", and any other text or a non-success
                // status shows nothing.
                if (response.isSuccessful() && response.body() != null) {
                    switch (response.body()) {
                        case "success":
                            Utils.makeFancySuccessToast(DiaryList.this, "Diary deleted");
                            Log.d(TAG, "onResponse: DELETE UPDATE SUCCESS");
                            break;
                        case "failed":
                            Utils.makeFancyWarningToast(DiaryList.this, "Failed");
                            Log.d(TAG, "onResponse: FAILED TO UPDATE");
                            break;
                        case "error":
                            Utils.makeFancyErrorToast(DiaryList.this, "Error");
                            Log.d(TAG, "onResponse: QUERY ERROR");
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: DELETE DIARY CALL" + t.getMessage());
                Utils.makeFancyErrorToast(DiaryList.this, "Call Failure " + t.getMessage());
            }
        });
    }

    // Handles results sent back by the NewDiary and EditDiary fragments
    FragmentResultListener resultListener = new FragmentResultListener() {
        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
            // The request keys are the ones registered in setupListClick, "SAVE" for a new diary
            // and "EDIT" for an edited or deleted one.
            switch (requestKey) {
                case "SAVE":
                    Diary newDiary = bundle.getParcelable("diary");
                    diaryListViewModel.addDiary(newDiary);
                    // Adding the first diary to an empty list hides the empty panel.
                    if (diaryListViewModel.noContents.get() == View.VISIBLE) {
                        diaryListViewModel.noContents.set(View.GONE);
                    }
                    break;
                case "EDIT":
                    // EDIT results carry a status of "EDIT" or "DELETE"; a missing or other status
                    // leaves the list unchanged.
                    String status = bundle.getString("status", null);
                    if (status != null) {
                        if (status.equals("EDIT")) {
                            // The position is the index passed to EditDiary.newInstance when the
                            // editor was opened.
                            int index = bundle.getInt("position");
                            Diary editDiary = bundle.getParcelable("diary");
                            diaryListViewModel.editDiary(index, editDiary);
                        } else if (status.equals("DELETE")) {
                            int index = bundle.getInt("position");
                            Diary deleteDiary = bundle.getParcelable("diary");
                            diaryListViewModel.deleteDiary(index, deleteDiary);
                            // Read after the delete, so removing the last diary brings the empty
                            // panel back.
                            if (diaryListViewModel.getDiaries().getValue().isEmpty()) {
                                diaryListViewModel.noContents.set(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    };
}
