/*
 * Loads and displays the e-book chapter list for the app language in a RecyclerView wrapped by a
 * swipe-to-refresh layout. onCreateView binds the views, attaches an empty EbookParentAdapter and
 * then calls loadList. The Retrofit callback either hands the fetched chapters to the adapter or
 * reports the failure with a toast. Swiping reloads the list, and a floating button returns to its
 * top.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.EbookParentAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.util.List;

public class EbookListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    EbookParentAdapter ebookParentAdapter;
    private String mParam1;
    View noContents;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    FloatingActionButton backTop;
    SwipeRefreshLayout swipeRefreshLayout;
    private String mParam2;
    private final String TAG = "EbookListFragment";
    View rootView;

    public EbookListFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the progress bar in place of the list and enqueues the request; progress and list
     * visibility are restored only from the callback.
     */
    private void loadList(String language) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        APIClient.getUserService()
                .retrieveEbookList(language)
                .enqueue(new Callback<List<Chapter>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Chapter>> call, @NonNull Response<List<Chapter>> response) {
                        // Skips all work if the fragment was detached while the request was in
                        // flight, since getActivity and the views may no longer be usable.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            // On a 2xx status with a body, the chapters go to the adapter, which
                            // is reattached. A null body leaves the list as it was and reveals the
                            // empty view. Both cases end with the list visible.
                            if (response.body() != null) {
                                if (ebookParentAdapter != null) {
                                    ebookParentAdapter.setChapterList(response.body());
                                    recyclerView.setAdapter(ebookParentAdapter);
                                }
                            } else {
                                noContents.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "Retrieve Ebook Null Failure: ", Toast.LENGTH_SHORT).show();
                            }
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // Wrapping a non-2xx response in an HttpException lets it share the
                            // failure toast and log with network errors.
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Chapter>> call, @NonNull Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Retrieve Ebook Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w("Error", "Retrieve Ebook Failure: " + t.getMessage());
                        // The list stays hidden here, as loadList left it, so only the toast and
                        // the cleared progress bar are shown.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Arguments ride in a Bundle so they survive recreation through the empty constructor.
     */
    public static EbookListFragment newInstance(String param1, String param2) {
        EbookListFragment fragment = new EbookListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ebook_list, container, false);
        progressBar = rootView.findViewById(R.id.ebookProgressBar);
        noContents = rootView.findViewById(R.id.noContents);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        backTop = rootView.findViewById(R.id.backToTop);
        backTop.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.ebookParents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Built with the activity as context and no data, and stored now so that the callback's
        // null check passes and the callback can fill it later.
        ebookParentAdapter = new EbookParentAdapter(getActivity(), null);
        // Captured once; the refresh listener below closes over it, so later pulls query the same
        // language.
        String language = LocaleHelper.getLanguage(getContext());
        Log.d("EBOOKLIST","APP Language: "+language);
        loadList(language);
        Utils.scrollingBackToTop(recyclerView, backTop);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "Refreshed!");
            // Shows the spinner explicitly, then repeats the same load the view started with.
            swipeRefreshLayout.setRefreshing(true);
            loadList(language);
        });
        // Tapping hides the button immediately and scrolls smoothly back to the first item.
        backTop.setOnClickListener(view -> {
            recyclerView.smoothScrollToPosition(0);
            backTop.setVisibility(View.GONE);
        });
        return rootView;
    }
}
