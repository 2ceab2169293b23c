/*
 * Shows a dialog listing the steps of one task item. When a step is tapped, it fetches what that
 * step needs from the server and hands an Intent for the next screen to a result launcher. A video
 * step loads its media record, and checkPurchaseKey then decides which extras the PreviewMedia
 * Intent carries, based on a locally stored purchase key and the server's verdict on it. A quiz
 * step loads its question set and opens Quiz with it. In both paths the tapped item is saved as
 * JSON under "task_item" in the "TASK" preferences before launching, and the dialog dismisses
 * itself once it has launched. The launcher field is set only by the constructor that takes it, so
 * callers build the dialog through a newInstance form.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

import com.renmebex.xzdc.Home;
import com.renmebex.xzdc.Quiz;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.TaskListAdapter;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.models.Question;
import com.renmebex.xzdc.models.Set;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;
import com.renmebex.xzdc.viewers.PreviewMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListDialog extends DialogFragment {

    final String TAG = this.getClass().getSimpleName();
    /**
     * Set only in onAttach; checkPurchaseKey passes it to the Utils helpers that read the stored
     * key, token and user ID.
     */
    FragmentActivity activity;
    RecyclerView taskRecyclerView;
    TaskListAdapter taskListAdapter;
    /**
     * Receives every Intent this dialog starts: either the caller's own launcher or the adapter
     * built by the Listener form of newInstance.
     */
    ActivityResultLauncher launcher;
    TaskItem taskItem;
    int level;
    SharedPreferences sharedPreferences;
    List<Set> setList;
    /**
     * Made visible on each tap; every completion path below that ends a request animates it back
     * to GONE.
     */
    View progressOverlay;

    /**
     * The fragment framework needs a public no-argument constructor to re-create the dialog; this
     * one leaves launcher unset.
     */
    public TaskListDialog() {}

    /**
     * The task item and level travel in the arguments bundle so onCreate can read them back, while
     * the launcher is held as a field and not in the arguments.
     */
    public static TaskListDialog newInstance(TaskItem taskItem, int level, ActivityResultLauncher launcher) {
        TaskListDialog f = new TaskListDialog(launcher);

        Bundle args = new Bundle();
        args.putParcelable("task_item", taskItem);
        args.putInt("level", level);
        f.setArguments(args);

        return f;
    }

    /**
     * Takes the next screen's Intent where a caller has no launcher of its own to start it with.
     */
    public interface Listener {
        void onTaskSelected(Intent intent);
    }

    /**
     * Same as the launcher form; each Intent the dialog would launch goes to listener instead.
     */
    public static TaskListDialog newInstance(TaskItem taskItem, int level, Listener listener) {
        // Wraps the listener in an ActivityResultLauncher so the rest of the dialog only ever
        // calls launcher.launch. The one-argument launch ends in this two-argument form, which
        // forwards the Intent to the listener and ignores the options.
        return newInstance(taskItem, level, new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input, ActivityOptionsCompat options) {
                listener.onTaskSelected(input);
            }

            // Nothing was registered with a result registry, so there is nothing to release.
            @Override
            public void unregister() {
            }

            // Reports the standard start-for-result contract so the adapter matches what a real
            // launcher would expose; launch itself never uses it.
            @Override
            public ActivityResultContract<Intent, ?> getContract() {
                return new ActivityResultContracts.StartActivityForResult();
            }
        });
    }

    public TaskListDialog(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host only when it is a Home; any other host leaves activity null.
        if (context instanceof Home)
            activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what newInstance stored; with no arguments, taskItem stays null and level
        // stays 0 before onCreateView hands taskItem to the adapter.
        if (getArguments() != null) {
            taskItem = getArguments().getParcelable("task_item");
            level = getArguments().getInt("level");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_task_list, container, false);
        taskRecyclerView = view.findViewById(R.id.taskRecyclerView);
        progressOverlay = view.findViewById(R.id.progressOverlay);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        taskRecyclerView.setLayoutManager(linearLayoutManager);
        taskListAdapter = new TaskListAdapter(getContext(), taskItem);

        // Language, JWT and user ID are read once per view creation and captured by the click
        // listener; a missing preference key yields null, which is passed on to the requests as
        // is.
        String language = LocaleHelper.getLanguage(getActivity());
        String token = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("jwt", null);
        String userID = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("user_id", null);
        setList = new ArrayList<>();

        // The overlay is shown and taps are disabled before the request starts, so a second tap
        // cannot start a parallel request. A failed call, a non-success status or an empty body
        // turns taps back on.
        taskListAdapter.setTaskClickListener(item -> {
            Utils.animateView(progressOverlay, View.VISIBLE, 1, 200);
            taskListAdapter.setClickable(false);
            // The step type picks the request: "VIDEO" and "QUIZ" each send one, and any other
            // type only shows a toast.
            if (item.getType().equals("VIDEO")) {
                // Queued with a plain enqueue, unlike the quiz and purchase-key calls, which go
                // through APIClient.enqueueWithRetry.
                APIClient.getUserService().getVideoByID(language, item.getData()).enqueue(new Callback<Media>() {
                    @Override
                    public void onResponse(Call<Media> call, Response<Media> response) {
                        // Callbacks can arrive after the dialog is gone; isAdded stops them before
                        // getActivity or any view is touched.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (isVisible()) {
                                    sharedPreferences = getActivity().getSharedPreferences("TASK", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // apply writes in the background, but later reads through the
                                    // same preferences see the new "task_item" at once; any
                                    // earlier entry is replaced.
                                    editor.putString("task_item", new com.google.gson.Gson().toJson(item));
                                    editor.apply();

                                    // The overlay and the disabled taps are left as they are here;
                                    // checkPurchaseKey finishes the request and hides the overlay.
                                    checkPurchaseKey(response.body(), response.body().getMediaID());
                                }
                            } else {
                                Toast.makeText(getActivity(), "ERROR 400 TASK VIDEO", Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "GetVideoByID Body Null");
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                taskListAdapter.setClickable(true);
                            }
                        } else {
                            // A non-2xx status is routed through onFailure as an HttpException, so
                            // both cases get the same toast and reset, with the status code in the
                            // exception message.
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<Media> call, Throwable t) {
                        Log.e(TAG, "onFailure: GetVideoByID: " + t.getMessage());
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "ERROR 500 TASK VIDEO: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        taskListAdapter.setClickable(true);
                    }
                });
            } else if (item.getType().equals("QUIZ")) {
                // Unlike the video path, this request sends the token and user ID along with the
                // language and the item's data, and is queued through the retry helper.
                APIClient.enqueueWithRetry(APIClient.getUserService().retrieveQuestionSet(
                        language, token, userID, item.getData()), new Callback<List<Question>>() {
                    @Override
                    public void onResponse(Call<List<Question>> call, Response<List<Question>> response) {
                        if (!isAdded()) return;
                        if(response.isSuccessful()) {
                            if(response.body() != null) {
                                if(isVisible()) {
                                    sharedPreferences = requireContext().getSharedPreferences("TASK", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("task_item", new com.google.gson.Gson().toJson(item));
                                    editor.apply();

                                    Intent intent = new Intent(getActivity(), Quiz.class);
                                    // The cast needs the body to be an ArrayList whose elements
                                    // are Parcelable, because that is the type
                                    // putParcelableArrayListExtra accepts; any other list type
                                    // throws ClassCastException here.
                                    intent.putParcelableArrayListExtra("question_set", (ArrayList<? extends Parcelable>) response.body());
                                    launcher.launch(intent);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    // Taps are not turned back on in this path, because the dialog
                                    // dismisses itself after handing off the Intent.
                                    dismiss();
                                }
                            } else {
                                Toast.makeText(getActivity(), "ERROR 400 TASK QUIZ", Toast.LENGTH_SHORT).show();
                                Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                taskListAdapter.setClickable(true);
                            }
                        } else {
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Question>> call, Throwable t) {
                        Log.e(TAG, "onFailure: Retrieve Question Set Failure: " + t.getMessage());
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "ERROR 500 TASK QUIZ: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                        taskListAdapter.setClickable(true);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "ERROR 404 TASK QUIZ", Toast.LENGTH_SHORT).show();
            }
        });

        taskRecyclerView.setAdapter(taskListAdapter);

        return view;
    }

    /**
     * Opens PreviewMedia for the fetched media with "task" set to 1, after checking any purchase
     * key stored for mediaID. With no stored key, the Intent is launched straight away. With a
     * key, the server is asked whether it is still valid, and the answer picks the extras.
     * Example: "true" plus an expiry adds a formatted "expiry" extra; "false" deletes the local
     * key and opens without one; "failed" only shows an error toast and leaves the dialog open.
     */
    final void checkPurchaseKey(Media media, String mediaID) {
        String purchaseKey = Utils.getPurchaseKey(activity, mediaID);
        Intent intent = new Intent(getActivity(), PreviewMedia.class);
        if (purchaseKey != null) {
            Log.d(TAG, "checkPurchaseKey: HAVE PURCHASE KEY");
            // Queued through the retry helper, with the token and user ID read from the
            // preferences via activity.
            APIClient.enqueueWithRetry(APIClient.getUserService().verifyXZPurchaseKey(
                                    "WGluZ1poaURldmVsb3BtZW50Q2VudHJl", "QXElwgZspRF0xL3fCJO3A0X8vN7a",
                                    Utils.getTokenFromShared(activity), Utils.getUserIdFromShared(activity),
                                    purchaseKey),
                    new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only a successful response with a body is parsed; any other response
                            // is ignored by this callback.
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // string() reads the whole body; it can throw IOException,
                                    // which is caught below together with the JSON errors.
                                    JSONObject object = new JSONObject(response.body().string());

                                    // Server reports whether the stored purchase key is still valid
                                    switch (object.getString("valid")) {
                                        case "false": {
                                            Log.d(TAG, "onResponse: FALSE");
                                            // Removing the rejected key means later taps on this
                                            // media take the no-key path, and the media still
                                            // opens, only without an expiry extra.
                                            Utils.deletePurchaseKey(activity, mediaID);
                                            intent.putExtra("media", media);
                                            intent.putExtra("task", 1);
                                            launcher.launch(intent);
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            dismiss();
                                            break;
                                        }
                                        case "true": {
                                            Log.d(TAG, "onResponse: TRUE");
                                            // The raw "expiry" string is reformatted by Utils
                                            // before it is passed on; a missing "expiry" key makes
                                            // getString throw JSONException, which lands in the
                                            // catch.
                                            String startDate = Utils.formatExpiryDate(object.getString("expiry"));

                                            intent.putExtra("media", media);
                                            intent.putExtra("task", 1);
                                            intent.putExtra("expiry", startDate);
                                            launcher.launch(intent);
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            dismiss();
                                            break;
                                        }
                                        case "failed": {
                                            Log.d(TAG, "onResponse: FAILED");
                                            // Unlike the other two cases, nothing is launched and
                                            // the dialog is not dismissed.
                                            Utils.makeFancyErrorToast(activity, getString(R.string.failed_code));
                                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                            break;
                                        }
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: Exception", e);
                                    Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                                    Utils.makeFancyErrorToast(activity, getString(R.string.failed_code));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network or conversion failures show the same error toast as an
                            // unparsable body, and the dialog stays open.
                            Log.e(TAG, "onFailure: Verify Purchase Key Call", t);
                            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
                            Utils.makeFancyErrorToast(activity, getString(R.string.failed_code));
                        }
                    });
        } else {
            // Without a stored key the media opens at once, with the same extras as the "false"
            // case and no expiry.
            Log.d(TAG, "checkPurchaseKey: NO PURCHASE KEY");
            intent.putExtra("media", media);
            intent.putExtra("task", 1);
            launcher.launch(intent);
            Utils.animateView(progressOverlay, View.GONE, 0.4f, 200);
            dismiss();
        }
    }

}
