/*
 * Fetches a list of slide strings for a user and level from the API and shows them in a ViewPager2
 * with a book-flip page transformer, then animates a swipe hint. onCreate reads the "user" and
 * "level" extras, sets up the pager and an empty imageList, and calls retrieveHappyCode. The
 * response's "slides" array is copied into imageList and handed to HappinessPagerAdapter together
 * with the level. The adapter is set only after a successful parse, so until then, and after any
 * failure, the pager stays empty.
 */
package com.renmebex.xzdc.viewers;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.HappinessPagerAdapter;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.BookFlipPageTransformer;
import com.renmebex.xzdc.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HappinessCodeViewer extends AppCompatActivity {

    ViewPager2 mViewPager;
    HappinessPagerAdapter pagerAdapter;
    ArrayList<String> imageList;
    ImageView swipe;
    User user;
    int level;
    private final String TAG = this.getClass().getSimpleName();


    /**
     * Sends the stored JWT, the user's id and the level; only a successful response with a body
     * whose JSON parses fills the pager.
     */
    private void retrieveHappyCode(final int level) {
        String jwt = Utils.getTokenFromShared(this);
        Call<ResponseBody> happyCodeCall =
                APIClient.getUserService().getHappyCode(jwt, user.getUser_id(), level);

        APIClient.enqueueWithRetry(happyCodeCall, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {

                    try {

                        // string() reads and consumes the body, so it can be read only once.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Throws JSONException if "slides" is missing or is not an array; the
                        // catch below then only prints the trace.
                        JSONArray jsonArray = jsonObject.getJSONArray("slides");
                        Log.d(TAG, "onResponse: JSON Array Size: " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.d(TAG, "onResponse: JSON Array Content: " + jsonArray.getString(i));
                            // imageList is only ever appended to; onCreate calls this method once,
                            // right after creating the empty list.
                            imageList.add(jsonArray.getString(i));
                        }
                        pagerAdapter = new HappinessPagerAdapter(HappinessCodeViewer.this, imageList, level);

                        mViewPager.setAdapter(pagerAdapter);

                        swipe.setVisibility(View.VISIBLE);

                        // The hint slides in repeatedly, and onAnimationEnd hides it once the
                        // repeats finish.
                        YoYo.with(Techniques.SlideInRight).
                                repeat(3)
                                .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                swipe.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .playOn(swipe);

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onFailure: HAPPY CODE CALL", t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happiness_code_viewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mViewPager = findViewById(R.id.view_pager);
        swipe = findViewById(R.id.swipe_help);
        BookFlipPageTransformer bookFlipPageTransformer = new BookFlipPageTransformer();
        bookFlipPageTransformer.setEnableScale(false);
        mViewPager.setPageTransformer(bookFlipPageTransformer);
        imageList = new ArrayList<>();

        Intent intent = getIntent();

        // Required, since retrieveHappyCode calls user.getUser_id() without a null check.
        user = intent.getParcelableExtra("user");

        // Defaults to 4 when the caller passes no level.
        level = intent.getIntExtra("level", 4);

        retrieveHappyCode(level);
    }
}
