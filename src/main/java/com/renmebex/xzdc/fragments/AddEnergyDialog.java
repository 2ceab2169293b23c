/*
 * Shows a dialog that cannot be cancelled, listing the GanAction items passed in through the
 * arguments, and lets the user mark each one yes or no. On close it turns those marks into updated
 * scores. The starting positive and negative scores and the list travel in the arguments Bundle,
 * are read in onCreate and drawn in onCreateView. The close button then adds five per mark, hands
 * both totals back to the parent fragment manager under the result key "energy", and dismisses the
 * dialog.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.GanTest;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.EnergyListAdapter;
import com.renmebex.xzdc.models.GanAction;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddEnergyDialog extends DialogFragment {
    /**
     * Argument key for the starting positive score; it matches the "positive" key also used in the
     * result Bundle, while the negative score and the list use literal keys.
     */
    private static final String ARG_PARAM1 = "positive";
    ArrayList<GanAction> ganActions;
    int posScore, negScore;
    Context context;
    RecyclerView energyRecycler;
    EnergyListAdapter energyListAdapter;
    Button closeButton;
    View noContents, errorContents;
    final String TAG = getClass().getSimpleName();
    View loadingScreen;

    public AddEnergyDialog() {
        // Required empty public constructor
    }

    private void loadEnergyList() {
        ganActions.clear();
        Utils.animateView(loadingScreen, View.VISIBLE, 0.8f, 200);
        String appLanguage = Utils.getLanguage(context);

        APIClient.enqueueWithRetry(APIClient.getUserService().getRefillEnergyList(appLanguage), new Callback<List<GanAction>>() {
            @Override
            public void onResponse(@NonNull Call<List<GanAction>> call, @NonNull Response<List<GanAction>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        ganActions.addAll(response.body());
                        prepareList(ganActions);
                        energyListAdapter.setEnergyList(ganActions);
                        energyRecycler.setAdapter(energyListAdapter);
                    } else {
                        noContents.setVisibility(View.VISIBLE);
                        energyRecycler.setVisibility(View.GONE);
                    }
                }

                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

            @Override
            public void onFailure(@NonNull Call<List<GanAction>> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Refill Energy List", t);
                errorContents.setVisibility(View.VISIBLE);
                energyRecycler.setVisibility(View.GONE);
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }

    /**
     * Puts both starting scores and the action list into the arguments; putParcelableArrayList
     * accepts the list only because GanAction is Parcelable.
     */
    public static AddEnergyDialog newInstance(int positive, int negative, ArrayList<GanAction> actions) {
        AddEnergyDialog fragment = new AddEnergyDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, positive);
        args.putInt("negative", negative);
        args.putParcelableArrayList("action", actions);
        fragment.setArguments(args);
        return fragment;
    }



    private void prepareList(ArrayList<GanAction> ganActions) {
        for (int i = 0; i < ganActions.size(); i++) {
            if (i % 2 == 0) {
                ganActions.get(i).setItemType(GanAction.ItemType.POSITIVE);
            } else {
                ganActions.get(i).setItemType(GanAction.ItemType.NEGATIVE);
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept only when the host is a GanTest; otherwise the field stays null, and
        // the adapter and layout manager built in onCreateView receive null.
        if (context instanceof GanTest) {
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            posScore = getArguments().getInt(ARG_PARAM1);
            negScore = getArguments().getInt("negative");
            // This list is the object the adapter renders and the close button scans, so yes/no
            // marks set on its items are exactly what the totals count.
            ganActions = getArguments().getParcelableArrayList("action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_energy_dialog, container, false);
        energyRecycler = view.findViewById(R.id.energyRecycler);
        closeButton = view.findViewById(R.id.closeButton);
        noContents = view.findViewById(R.id.noContents);
        errorContents = view.findViewById(R.id.errorEnergyList);
        loadingScreen = view.findViewById(R.id.loadingScreen);
        // Back press and outside touches no longer dismiss the dialog, which leaves the close
        // button, and it always posts a result before dismissing.
        setCancelable(false);
        Log.d(TAG, "onCreateView: Action List Size " + ganActions.size());
        energyListAdapter = new EnergyListAdapter(context, ganActions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        energyRecycler.setLayoutManager(layoutManager);
        energyRecycler.setAdapter(energyListAdapter);
        energyListAdapter.setEnergyClickListener(new EnergyListAdapter.EnergyClickListener() {
            // Yes and no are kept mutually exclusive on each item, so the close loop counts every
            // item at most once.
            @Override
            public void onNoClick(int position, View view, GanAction ganAction) {
                ganAction.setNo(true);
                ganAction.setYes(false);
            }

            @Override
            public void onYesClick(int position, View view, GanAction ganAction) {
                ganAction.setYes(true);
                ganAction.setNo(false);
            }
        });
        closeButton.setOnClickListener(view1 -> {
            Log.i(TAG, "onClick: Before Positive " + posScore);
            Log.i(TAG, "onClick: Before Negative " + negScore);
            Log.i(TAG, "onClick: Energy Items " + ganActions.size());
            // Each item adds at most five: yes wins if set, otherwise no, and an unmarked item
            // adds nothing. Example: starting at 10 and 3 with items marked yes, no and nothing,
            // the totals become 15 and 8.
            for (int i = 0; i < ganActions.size(); i++) {
                if (ganActions.get(i).isYes()) {
                    posScore = posScore + 5;
                    Log.i(TAG, "onClick: YES");
                } else if (ganActions.get(i).isNo()) {
                    negScore = negScore + 5;
                    Log.i(TAG, "onClick: NO");
                }
            }
            Log.i(TAG, "onClick: Positive " + posScore);
            Log.i(TAG, "onClick: Negative " + negScore);
            Bundle bundle = new Bundle();
            bundle.putInt("positive", posScore);
            bundle.putInt("negative", negScore);
            // The parent fragment manager delivers this Bundle to the listener registered for the
            // "energy" key; the values are running totals, not increments.
            getParentFragmentManager().setFragmentResult("energy",bundle);
            dismiss();
        });
        return view;
    }
}
