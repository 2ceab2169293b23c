/*
 * Shows a dialog where the user taps one of four face images to pick a mood, then fetches a quote
 * and its author for that mood in the app's current language. onCreateView inflates the layout,
 * binds the views, underlines the title and shows a placeholder author line. It then wires the
 * close button and installs the face listeners. Each face listener calls retrieveWisdom, which
 * enqueues an asynchronous Retrofit call. A successful response with a body replaces the quote and
 * author text, and failures are only logged.
 */
package com.renmebex.xzdc.fragments;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.locale.LocaleHelper;
import com.renmebex.xzdc.models.Wisdom;
import com.renmebex.xzdc.retrofit.APIClient;

public class PowerFragment extends DialogFragment {

    ImageView
            closeDialog,
            happyFace,
            sadFace,
            angryFace,
            loveFace;
    TextView
            wisdom,
            author,
            fragmentTitle;
    Button
            morePower,
            havePower;

    Wisdom wisdomObj = new Wisdom(null, null, null);

    View rootView;

    /**
     * Holds the runtime simple class name, so the failure log lines below are tagged with this
     * fragment's class name.
     */
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each face first shows a short toast with the mood in capitals, then requests a quote using
     * the lowercase mood key and the language LocaleHelper reports for the host activity. This
     * must run after onCreateView has found the four face views, or the listeners would be set on
     * null references.
     */
    private void initializeEmojiListeners(){
        happyFace.setOnClickListener(view -> {
            Toast.makeText(getActivity(), "HAPPY", Toast.LENGTH_SHORT).show();
            retrieveWisdom(LocaleHelper.getLanguage(getActivity()), "happy");
        });

        sadFace.setOnClickListener(view -> {
            Toast.makeText(getActivity(), "SAD", Toast.LENGTH_SHORT).show();
            retrieveWisdom(LocaleHelper.getLanguage(getActivity()), "sad");
        });

        angryFace.setOnClickListener(view -> {
            Toast.makeText(getActivity(), "ANGRY", Toast.LENGTH_SHORT).show();
            retrieveWisdom(LocaleHelper.getLanguage(getActivity()), "angry");
        });

        loveFace.setOnClickListener(view -> {
            Toast.makeText(getActivity(), "LOVE", Toast.LENGTH_SHORT).show();
            retrieveWisdom(LocaleHelper.getLanguage(getActivity()), "love");
        });
    }

    private void retrieveWisdom(String language, String mood){
        Call<Wisdom> wisdomCall  = APIClient.getUserService().retrieveWisdom(language, mood);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, which is why the TextViews can be set directly inside
        // them.
        wisdomCall.enqueue(new Callback<Wisdom>() {
            @Override
            public void onResponse(Call<Wisdom> call, Response<Wisdom> response) {
                // There is communication to server

                if(response.isSuccessful()){
                    // Success with response

                    if(response.body() != null){
                        // Success with data in response body

                        // Fill the TextViews
                        String quoteMsg = response.body().getQuote();
                        // The author is wrapped in dashes to match the placeholder format set in
                        // onCreateView; for example, author X becomes " - X - ". A non-2xx
                        // response or an empty body falls through here without changing the text.
                        String authorMsg = " - "+response.body().getAuthor()+" - ";

                        // Fill the TextView
                        wisdom.setText(quoteMsg);
                        author.setText(authorMsg);
                    }
                }
            }

            // This runs for transport or parsing errors, not HTTP error codes. It only logs, so
            // the dialog keeps whatever quote it showed before.
            @Override
            public void onFailure(Call<Wisdom> call, Throwable throwable) {
                // Fail to communicate to server

                Log.d(TAG, "Retrieve Wisdom Failure: "+throwable.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_power, container, false);

        wisdom = rootView.findViewById(R.id.wisdom);
        author = rootView.findViewById(R.id.wisdom_author);
        closeDialog = rootView.findViewById(R.id.close_dialog);
        fragmentTitle = rootView.findViewById(R.id.fragment_title);

        happyFace = rootView.findViewById(R.id.mood_happy);
        sadFace = rootView.findViewById(R.id.mood_sad);
        angryFace = rootView.findViewById(R.id.mood_angry);
        loveFace = rootView.findViewById(R.id.mood_love);

        // Underline the Text
        SpannableString underlinedTitle = new SpannableString(getResources().getString(R.string.power_of_daily_dose));
        // The span covers index 0 to the full length, so the whole localized title is underlined.
        underlinedTitle.setSpan(new UnderlineSpan(), 0, underlinedTitle.length(), 0);
        fragmentTitle.setText(underlinedTitle);

        // Until a mood is picked, the author line shows the proc_of_four string in the same dashed
        // format used for real authors.
        String procFour = " - "+getResources().getString(R.string.proc_of_four)+" - ";
        author.setText(procFour);

        // Click listener for close button
        closeDialog.setOnClickListener(view -> dismiss());

        initializeEmojiListeners();

        return rootView;
    }
}
