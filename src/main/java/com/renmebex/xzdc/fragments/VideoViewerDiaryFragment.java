/*
 * Shows the signed-in user's diary entries inside VideoViewer and lets the user open an editor for
 * a new entry. The video title and id come in as fragment arguments. The list comes from an
 * activity-scoped DiaryListViewModel, which this fragment fetches into on a fresh start and binds
 * to the layout. The add button replaces this fragment in its container with VideoViewerNewDiary
 * and puts the list on the back stack.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.DiaryListAdapter;
import com.renmebex.xzdc.databinding.FragmentVideoViewerDiaryBinding;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.VideoViewer;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

import java.util.List;

public class VideoViewerDiaryFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Set only when the host is VideoViewer. It is used as the Context and also as the lifecycle
     * owner for observers and result listeners.
     */
    FragmentActivity activity;
    DiaryListAdapter diaryListAdapter;
    List<Diary> diaryList;
    RecyclerView diaryRecycler;
    ImageView addDiaryButton;
    View loadingScreen;

    String videoTitle, videoID;
    FragmentManager fragmentManager;
    DiaryListViewModel diaryListViewModel;
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private FragmentVideoViewerDiaryBinding binding;
    private Bundle recyclerViewState;

    public VideoViewerDiaryFragment() {
        // Required empty public constructor
    }

    /**
     * The title and id are stored as arguments so they survive recreation; onCreate reads them
     * back.
     */
    public static VideoViewerDiaryFragment newInstance(String videoTitle, String videoID) {
        VideoViewerDiaryFragment fragment = new VideoViewerDiaryFragment();
        Bundle args = new Bundle();
        args.putString("title", videoTitle);
        args.putString("videoID", videoID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VideoViewer) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoTitle = getArguments().getString("title");
            videoID = getArguments().getString("videoID");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentVideoViewerDiaryBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        addDiaryButton = view.findViewById(R.id.addDiary_ImageView);
        diaryRecycler = view.findViewById(R.id.diaryListRecyclerView);
        loadingScreen = view.findViewById(R.id.progressOverlay);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        diaryRecycler.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding so that, while this fragment sits on the back stack, it holds no
        // references to the destroyed views.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the same instance survives view recreation and is shared with
        // other fragments of that activity.
        diaryListViewModel = new ViewModelProvider(requireActivity()).get(DiaryListViewModel.class);


        // Init and the first fetch happen only on a fresh start. After restoration the
        // activity-scoped ViewModel still holds the earlier state, which the new binding shows.
        if (savedInstanceState == null) {
            diaryListViewModel.init();
            getDiaryList(Utils.getUserIdFromShared(activity));
        }
        binding.setViewModel(diaryListViewModel);

        fragmentManager = activity.getSupportFragmentManager();
        addDiaryButton.setOnClickListener(v -> {
            // Registered on each tap under the key "SAVE", with the activity as lifecycle owner. A
            // new registration for the same key replaces the earlier one.
            fragmentManager.setFragmentResultListener("SAVE", activity, resultListener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces whatever fragment occupies the container holding this view, and tags the
            // new one "NewDiary". Because of addToBackStack, Back returns to this list.
            transaction.replace(((ViewGroup) requireView().getParent()).getId(),
                    VideoViewerNewDiary.newInstance(videoTitle), "NewDiary");
            transaction.addToBackStack("diaryList");
            transaction.setReorderingAllowed(true);
            transaction.commit();
        });
    }

    FragmentResultListener resultListener = (requestKey, result) -> {

    };

    private void getDiaryList(String userId) {
        String token = Utils.getTokenFromShared(activity);
        diaryListViewModel.fetchDiaryData(token, userId);
        // Observes with the activity as owner, so the observer lasts until the activity is
        // destroyed, not just this view. Each emitted list is passed to
        // diaryListViewModel.setDiaryListAdapter.
        diaryListViewModel.getDiaries().observe(activity, diaries -> diaryListViewModel.setDiaryListAdapter(diaries));
    }
}
