/*
 * Loads a user's top-up payment history from the server into a swipe-to-refresh list, and opens a
 * receipt screen when an entry is tapped. The user comes from the arguments bundle written by
 * newInstance. Each load, first in onCreateView and again on every pull, goes through
 * getTransactionList. That method hides the list and the empty and error views and shows the
 * progress bar; the callback then reveals exactly one of the list, the empty view or the error
 * view. activity is set only when the host is a TransactionsList, and onCreateView reads it
 * straight away for contexts and the token.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmebex.xzdc.PurchaseReceipt;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.TopUpTransactionAdapter;
import com.renmebex.xzdc.lists.TransactionsList;
import com.renmebex.xzdc.models.TopUpTransaction;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopUpTransactions extends Fragment {

    private static final String TAG = "TopUpTransactionsFragment";
    FragmentActivity activity;
    RecyclerView topUpRecyclerView;
    List<TopUpTransaction> topUpList;
    TopUpTransactionAdapter adapter;
    SwipeRefreshLayout ssPullRefresh;
    View loadingScreen;
    View noContents;
    View errorContents;
    ProgressBar topUpLoading;
    /**
     * Read in onCreate; onCreateView calls user.getUser_id() directly, so the fragment must be
     * built through newInstance with a user.
     */
    User user;

    public static TopUpTransactions newInstance(User user) {
        TopUpTransactions fragment = new TopUpTransactions();

        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransactionsList)
            activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_top_up_transactions, container, false);

        topUpRecyclerView = inflatedView.findViewById(R.id.topUpRecyclerView);
        noContents = inflatedView.findViewById(R.id.noContents);
        errorContents = inflatedView.findViewById(R.id.errorContents);
        ssPullRefresh = inflatedView.findViewById(R.id.ssPullRefresh);
        topUpLoading = inflatedView.findViewById(R.id.topUpLoading);

        // Uses activity's application context, so activity must already have been set by onAttach.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext(), RecyclerView.VERTICAL, false);
        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(activity.getApplicationContext(), linearLayoutManager.getOrientation());

        topUpRecyclerView.addItemDecoration(itemDecoration);
        topUpRecyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty; later loads pass the server list to adapter.setList rather than adding to
        // topUpList.
        topUpList = new ArrayList<>();
        adapter = new TopUpTransactionAdapter(topUpList, activity);
        topUpRecyclerView.setAdapter(adapter);

        getTransactionList(user.getUser_id());

        // The tapped transaction and its position go to PurchaseReceipt as extras, and the screen
        // is started from activity rather than from the fragment.
        adapter.setTopUpClickListener((position, topUpTransaction) -> {
            Intent intent = new Intent(activity, PurchaseReceipt.class);
            intent.putExtra("topup", topUpTransaction);
            intent.putExtra("position", position);

            activity.startActivity(intent);
        });

        // A pull repeats the full load, so the list is hidden and the progress bar shown again
        // until the new response arrives.
        ssPullRefresh.setOnRefreshListener(() -> {
            ssPullRefresh.setRefreshing(true);
            getTransactionList(user.getUser_id());
        });

        return inflatedView;
    }

    /**
     * Nothing is cleared before the request; on an error, the rows already in the adapter are only
     * hidden, not removed.
     */
    private void getTransactionList(String userID) {
        ssPullRefresh.setRefreshing(true);
        topUpLoading.setVisibility(View.VISIBLE);
        topUpRecyclerView.setVisibility(View.GONE);
        noContents.setVisibility(View.GONE);
        errorContents.setVisibility(View.GONE);

        String token = Utils.getTokenFromShared(activity);
        APIClient.enqueueWithRetry(APIClient.getUserService().retrievePaymentPurchaseList(token, userID), new Callback<List<TopUpTransaction>>() {
            @Override
            public void onResponse(Call<List<TopUpTransaction>> call, Response<List<TopUpTransaction>> response) {
                // Example: a 200 response with [] still has a non-null body, so an empty list is
                // shown instead of noContents; noContents appears only for a null body.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<TopUpTransaction> list = response.body();
                        Log.d(TAG, "onResponse: " + list.size());
                        adapter.setList(list);
                        topUpRecyclerView.setVisibility(View.VISIBLE);
                        topUpLoading.setVisibility(View.GONE);

                        Log.d(TAG, "ADAPTER SIZE: " + adapter.getItemCount());
                    } else {
                        topUpRecyclerView.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        topUpLoading.setVisibility(View.GONE);
                    }
                } else {
                    // A non-success status shows errorContents without reading the error body.
                    errorContents.setVisibility(View.VISIBLE);
                    topUpRecyclerView.setVisibility(View.GONE);
                    topUpLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<TopUpTransaction>> call, Throwable t) {
                errorContents.setVisibility(View.VISIBLE);
                topUpRecyclerView.setVisibility(View.GONE);
                topUpLoading.setVisibility(View.GONE);
            }
        });

        // Runs right after the request is queued, so the swipe spinner stops before the response
        // arrives, while topUpLoading stays visible until a callback hides it.
        ssPullRefresh.setRefreshing(false);
    }
}
