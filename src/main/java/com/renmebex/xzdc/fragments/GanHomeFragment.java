/*
 * Runs the test screen inside a GanDashboard host: it shows the user's level and the "xz_gan"
 * counter from the USER preferences, both as text and on a progress bar, and keeps the test button
 * disabled until the server allows a test. When the view is created, the fragment fills its views
 * from the User argument and from preferences, then asks the server for the user's test record. A
 * "true" reply enables the button. A click downloads the questions, turns them into a theory list
 * with an image row after each question and an action list with alternating types, and starts
 * GanTest with both lists. On resume, if the GAN preferences hold done == 1, it fetches currency
 * from the server again, refreshes the levels and always shows the stored level.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renmebex.xzdc.GanDashboard;
import com.renmebex.xzdc.GanTest;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.GanAction;
import com.renmebex.xzdc.models.GanQuestions;
import com.renmebex.xzdc.models.GanTheory;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.models.UserCurrency;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GanHomeFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    User user;
    Context context;
    UserCurrency currency;
    Button ganTest;
    TextView ganLevel;
    TextView ganWarning;
    TextView ganEnergy;
    ProgressBar progressGan;
    ImageView ganFeeling;
    /**
     * theoryList holds the questions as the server sent them, and finalList holds the expanded
     * rows passed to GanTest. All three lists are made once in onCreate and cleared at the start
     * of each loadList, so a second click does not add to the first set of rows.
     */
    ArrayList<GanTheory> theoryList;
    ArrayList<GanTheory> finalList;
    ArrayList<GanAction> actionList;
    View loadingScreen;
    SharedPreferences userPref;
    SharedPreferences ganPref;
    /**
     * Becomes true only when checkGanTestPassedRecord gets the reply "true". No other path sets
     * it.
     */
    boolean validTest = false;

    public GanHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept only when the host is a GanDashboard. With any other host it stays
        // null, yet onCreateView, onResume and every callback dereference it, so this fragment
        // depends on that host.
        if (context instanceof GanDashboard) {
            this.context = context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // check is Gan test done shared preference
        ganPref = context.getSharedPreferences("GAN", Context.MODE_PRIVATE);
        // A missing "done" key reads as 0. Only the exact value 1 starts the server refresh, so 0
        // or 2 skip it and still update the level text.
        int value = ganPref.getInt("done", 0);
        Log.d(TAG, "onResume: DONE " + value);

        if (value == 1) {
            Utils.animateView(loadingScreen, View.VISIBLE, 1, 200);
            retrieveUserCurrency();
            Utils.refreshUserLevels(getActivity());
        }

        //updating level
        ganLevel.setText(String.valueOf(Utils.loadUserGanLevelFromSharedPref(requireActivity().getApplicationContext())));
    }

    /**
     * Reads the user id and token from preferences and fetches the currency through the retrying
     * enqueue. Each callback path hides the loading screen that onResume showed.
     */
    private void retrieveUserCurrency() {
        String id = Utils.getUserIdFromShared(context);
        String token = Utils.getTokenFromShared(context);

        Call<UserCurrency> call = APIClient.getUserService().retrieveUserCurrency(id, token);

        APIClient.enqueueWithRetry(call, new Callback<UserCurrency>() {
            @Override
            public void onResponse(@NonNull Call<UserCurrency> call, @NonNull Response<UserCurrency> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        currency = Utils.loadUserCurrencyFromServer(response);

                        if (currency != null) {
                            // After saving, the counter is read back from the USER preferences
                            // under "xz_gan", the same key onCreateView reads. The view therefore
                            // shows the stored value, not a field of the response.
                            Utils.saveUserCurrencyToSharedPref(context, currency);

                            SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
                            int value = pref.getInt("xz_gan", 0);
                            ganEnergy.setText(String.valueOf(value));

                            // The animated setProgress(int, boolean) overload first exists in API
                            // 24, so on exactly API 23 the plain overload is used.
                            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
                                progressGan.setProgress(value);
                            } else {
                                progressGan.setProgress(value, true);
                            }

                        } else {
                            Utils.makeFancyErrorToast(context, "Error: User Data Null");
                            Log.d(TAG, "onResponse: User Currency Data Null");
                        }

                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                    } else {
                        Toast.makeText(context, "Error on Retrieve User response body.", Toast.LENGTH_SHORT).show();
                        Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
                        Log.d(TAG, "onResponse: User Currency Null Body");
                    }
                } else {
                    // A non-2xx reply is wrapped in an HttpException and sent through onFailure,
                    // so it gets the same toast, log and hidden loading screen as a network
                    // failure.
                    onFailure(call, new HttpException(response));
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserCurrency> call, @NonNull Throwable t) {
                Toast.makeText(context, "Retrieve User Currency Failure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Retrieve User Currency Failure: " + t.getMessage());
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user comes from the "user" argument that newInstance sets. Without arguments it
        // stays null and onCreateView dereferences it, so the fragment must be built through
        // newInstance.
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }

        theoryList = new ArrayList<>();
        finalList = new ArrayList<>();
        actionList = new ArrayList<>();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.gan_home, container, false);
        ganTest = view.findViewById(R.id.gan_test_button);
        ganLevel = view.findViewById(R.id.gan_level);
        ganFeeling = view.findViewById(R.id.gan_feeling);
        loadingScreen = view.findViewById(R.id.loading_screen);
        ganWarning = view.findViewById(R.id.gan_test_check);
        ganEnergy = view.findViewById(R.id.gan_energy);
        progressGan = view.findViewById(R.id.progressBarGan);

        userPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        int value = userPref.getInt("xz_gan", 0);

        Log.i(TAG, "onCreateView: GAN Currency " + value);

        ganLevel.setText(String.valueOf(user.getGan_level()));
        ganEnergy.setText(String.valueOf(value));

        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
            progressGan.setProgress(value);
        } else {
            progressGan.setProgress(value, true);
        }


        // The button starts disabled and only the "true" branch of checkGanTestPassedRecord
        // enables it. Each new view therefore waits for a fresh server answer.
        ganTest.setEnabled(false);

        checkGanTestPassedRecord();

        ganTest.setOnClickListener(e -> {
            loadList();
        });

        return view;
    }

    /**
     * Shows the loading screen, empties the three lists, and then requests the questions with the
     * token, the user id and the language from Utils.getLanguage.
     */
    private void loadList() {
        Utils.animateView(loadingScreen, View.VISIBLE, 1, 200);
        theoryList.clear();
        actionList.clear();
        finalList.clear();
        actionList.clear();

        String token = Utils.getTokenFromShared(context);
        String loc = Utils.getLanguage(context);

        Call<GanQuestions> call = APIClient.getUserService().retrieveGanQuestions(token, user.getUser_id(), loc);

        APIClient.enqueueWithRetry(call, new Callback<GanQuestions>() {
            @Override
            public void onResponse(@NonNull Call<GanQuestions> call, @NonNull Response<GanQuestions> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The server lists are appended to lists that were just cleared, so their
                        // sizes match the response. For example, 4 theory items become 8 rows in
                        // finalList.
                        theoryList.addAll(response.body().getGanTheory());
                        actionList.addAll(response.body().getGanAction());

                        Log.d(TAG, "onResponse: Theory Size " + theoryList.size());
                        Log.d(TAG, "onResponse: Action Size " + actionList.size());

                        //Prepare Gan
                        insertDots(finalList, theoryList);
                        Log.d(TAG, "onCreate: Theory List Size " + theoryList.size());
                        Log.d(TAG, "onCreate: Final List Size " + finalList.size());

                        // Only rows with a non-null question are reset to enabled with yes and no
                        // unset, so rows made by insertDots from an ItemType alone are only
                        // touched if that constructor sets a question.
                        prepareTheoryList(finalList);

                        prepareActionList(actionList);

                        Intent ganTestIntent = new Intent(getActivity(), GanTest.class);
                        ganTestIntent.putExtra("user", user);
                        ganTestIntent.putParcelableArrayListExtra("theory", finalList);
                        ganTestIntent.putParcelableArrayListExtra("action", actionList);
                        // The intent carries the user and both lists as parcelable extras, so
                        // GanTest gets its own copies through the Intent, separate from these
                        // lists.
                        startActivity(ganTestIntent);
                    }
                }
                // The loading screen is hidden even when the reply is unsuccessful or has an empty
                // body. In those cases nothing is launched and no message is shown.
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

            @Override
            public void onFailure(@NonNull Call<GanQuestions> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: Retrieve Gan Questions", t);
                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });

    }

    /**
     * Shows the loading screen, sends the token and user id, and reads the raw body as JSON. The
     * body's "response" string decides whether the button is enabled.
     */
    private void checkGanTestPassedRecord() {
        Utils.animateView(loadingScreen, View.VISIBLE, 1, 200);
        APIClient.enqueueWithRetry(APIClient.getUserService().checkGanTestPassedRecord(Utils.getTokenFromShared(context), user.getUser_id()), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // ResponseBody.string() consumes the stream, so the body can be read
                            // only once here. A missing "response" key or text that is not JSON
                            // raises an exception that the catch below logs.
                            JSONObject b = new JSONObject(response.body().string());
                            String strResponse = b.getString("response");
                            // Only "true" changes the UI: it hides the warning text and enables
                            // the button. "null", "invalid", "failed", "false" and any unknown
                            // value only log or do nothing, so the button stays disabled.
                            switch (strResponse) {
                                case "null":
                                    Log.i(TAG, "onResponse: NO USER");
                                    break;
                                case "invalid":
                                    Log.i(TAG, "onResponse: INVALID JWT");
                                    break;
                                case "failed":
                                    Log.i(TAG, "onResponse: FAILED - System check failed");
                                    break;
                                case "true":
                                    Log.i(TAG, "onResponse: TRUE - Can do GAN Test");
                                    validTest = true;
                                    ganWarning.setVisibility(View.GONE);
                                    ganTest.setEnabled(true);
                                    break;
                                case "false":
                                    Log.i(TAG, "onResponse: FALSE - Cannot do GAN Test");
                                    break;
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(TAG, "Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Error: Failed Check GAN Test Passed Record. " + t.getMessage());

                Utils.animateView(loadingScreen, View.GONE, 0.4f, 200);
            }
        });
    }

    /**
     * Appends two rows to choice for each theory item: a copy of the item typed by its index, then
     * an image row. Even indexes get NEGATIVE and odd ones POSITIVE. For 3 items the result is Q0
     * NEGATIVE, IMAGEPOS, Q1 POSITIVE, IMAGEPOS, Q2 NEGATIVE, IMAGEPOS, which is 6 rows, twice the
     * input. An empty input adds nothing.
     */
    private void insertDots(ArrayList<GanTheory> choice, ArrayList<GanTheory> theory) {
        for (int i = 0; i < theory.size(); i++) {
            if (i % 2 == 0) {
                choice.add(new GanTheory(theory.get(i).getQuestion(), theory.get(i).getPositive(), theory.get(i).getNegative(), GanTheory.ItemType.NEGATIVE));
            } else {
                choice.add(new GanTheory(theory.get(i).getQuestion(), theory.get(i).getPositive(), theory.get(i).getNegative(), GanTheory.ItemType.POSITIVE));
            }

            choice.add(new GanTheory(GanTheory.ItemType.IMAGEPOS));
        }
    }

    private void prepareTheoryList(ArrayList<GanTheory> theory) {
        for (int i = 0; i < theory.size(); i++) {
            if (theory.get(i).getQuestion() != null) {
                theory.get(i).setEnabled(true);
                theory.get(i).setYes(false);
                theory.get(i).setNo(false);
            }
        }

    }

    /**
     * Sets the type of each action in place, POSITIVE at even indexes and NEGATIVE at odd ones,
     * which is the reverse of the parity insertDots uses for questions. For example, 3 actions
     * become POSITIVE, NEGATIVE, POSITIVE.
     */
    private void prepareActionList(ArrayList<GanAction> actions) {
        for (int i = 0; i < actions.size(); i++) {
            if (i % 2 == 0) {
                actions.get(i).setItemType(GanAction.ItemType.POSITIVE);
            } else {
                actions.get(i).setItemType(GanAction.ItemType.NEGATIVE);
            }
        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GanHomeFragment.
     */
    public static GanHomeFragment newInstance(User user) {
        GanHomeFragment fragment = new GanHomeFragment();
        Bundle args = new Bundle();
        // The "user" key must match the key onCreate reads back.
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }
}
