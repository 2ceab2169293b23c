/*
 * Shows a user's currency transactions, fetched from the server, in a RecyclerView that has
 * loading, empty and error panels. newInstance stores the User in the fragment arguments, and
 * onCreate reads it back. onAttach keeps the host activity. onCreateView builds the list and
 * starts the first fetch, and pull-to-refresh repeats that fetch. getXZList resets every panel to
 * the loading state, and its callback then decides which panel to reveal.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.XingZhiTransactionAdapter;
import com.renmebex.xzdc.lists.TransactionsList;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.XingZhiTransaction;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.simform.refresh.SSPullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class XingZhiCurrencyTransactions extends Fragment {

    FragmentActivity activity;
    RecyclerView xzRecyclerView;
    View loadingScreen, noContents, errorContents;
    XingZhiTransactionAdapter adapter;
    List<XingZhiTransaction> xzList;
    User user;
    SSPullToRefreshLayout ssPullRefresh;


    public static XingZhiCurrencyTransactions newInstance(User user) {
        XingZhiCurrencyTransactions fragment = new XingZhiCurrencyTransactions();
        Bundle bundle = new Bundle();
        // The key "user" must match the one onCreate reads back, and putting the User in the
        // arguments lets it survive the fragment being recreated.
        bundle.putParcelable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity stays null unless the host is a TransactionsList, yet onCreateView, getXZList
        // and the adapter all use it.
        if (context instanceof TransactionsList) {
            this.activity = (FragmentActivity) context;
        }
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
        View v = inflater.inflate(R.layout.fragment_xing_zhi_currency_transactions, container, false);
        xzRecyclerView = v.findViewById(R.id.xz_refill_list);
        loadingScreen = v.findViewById(R.id.loading_screen);
        noContents = v.findViewById(R.id.xz_empty);
        errorContents = v.findViewById(R.id.xz_error);

        ssPullRefresh = v.findViewById(R.id.ss_pull_to_refresh);

        // Starts empty; the adapter receives the real rows through setList once a response
        // arrives.
        xzList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity.getApplicationContext(), layoutManager.getOrientation());

        xzRecyclerView.addItemDecoration(dividerItemDecoration);
        xzRecyclerView.setLayoutManager(layoutManager);

        // The adapter is created here but attached to the RecyclerView only after a successful
        // response with a non-null body.
        adapter = new XingZhiTransactionAdapter(activity, xzList);
        // user is only set from the arguments, so the fragment must come from newInstance for a
        // user id to exist here.
        getXZList(user.getUser_id());

        ssPullRefresh.setOnRefreshListener(() -> {
            ssPullRefresh.setRefreshing(true);
            getXZList(user.getUser_id());
        });

        return v;
    }

    private void getXZList(String userID) {
        // Every fetch starts from the same state: only the loading screen is visible, fading in to
        // alpha 0.8, and the list and both panels are hidden.
        Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
        xzRecyclerView.setVisibility(View.GONE);
        noContents.setVisibility(View.GONE);
        errorContents.setVisibility(View.GONE);

        // The stored token is sent with the user id, so each refresh uses whatever token is saved
        // at that moment.
        String token = Utils.getTokenFromShared(activity);
        Call<List<XingZhiTransaction>> retrieveXZList = APIClient.getUserService().retrieveXZPurchaseList(token, userID);

        APIClient.enqueueWithRetry(retrieveXZList, new Callback<List<XingZhiTransaction>>() {
            @Override
            public void onResponse(@NonNull Call<List<XingZhiTransaction>> call, @NonNull Response<List<XingZhiTransaction>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A non-null empty list still takes this branch, so it shows the
                        // RecyclerView with no rows rather than the noContents panel.
                        adapter.setList(response.body());
                        xzRecyclerView.setAdapter(adapter);
                        xzRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        xzRecyclerView.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                    }
                }
                // The loading screen is hidden whether or not the response is successful. When it isn't,
                // no panel is made visible.
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);

            }

            @Override
            public void onFailure(@NonNull Call<List<XingZhiTransaction>> call, @NonNull Throwable throwable) {
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                // A failed call shows only the error panel; noContents stays hidden from the reset
                // at the start.
                errorContents.setVisibility(View.VISIBLE);
                xzRecyclerView.setVisibility(View.GONE);
            }
        });
        // This runs right after enqueueing, not in the callback, so the pull-to-refresh spinner
        // stops at once while the loading screen stays until the response arrives.
        ssPullRefresh.setRefreshing(false);
    }
}
