/*
 * Shows a level-up celebration dialog that cannot be cancelled. The factory packs the title, level
 * and task item into the fragment arguments, and onCreate reads them back. onCreateView then
 * starts a confetti burst and fills a progress bar from 0 to 100 over 1.5 s, keeping the button
 * disabled until the fill ends. It also plays a clap sound from the app assets and picks the
 * before and after images for the level. Pressing the button notifies the host activity, releases
 * the sound player and dismisses the dialog. The host must be a VideoViewer or a Quiz, and it must
 * implement DialogListener.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renmebex.xzdc.Quiz;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.TaskItem;
import com.renmebex.xzdc.util.ProgressBarAnimation;
import com.renmebex.xzdc.viewers.VideoViewer;

import java.io.IOException;

import nl.dionsegijn.konfetti.KonfettiView;

import androidx.core.content.res.ResourcesCompat;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class LevelUpDialog extends DialogFragment {

    ProgressBar progressBar;
    Button button;
    /**
     * Set only in onAttach, and only for a VideoViewer or Quiz host. Later code uses it for
     * assets, for the theme and for the DialogListener cast.
     */
    FragmentActivity activity;
    ImageView start, end;
    KonfettiView konfettiView;
    String title;
    TaskItem taskItem;
    /**
     * Index of the level being left. The switch in onCreateView handles values 0 to 9.
     */
    int level;

    View view;

    /**
     * The framework recreates fragments through this no-argument constructor, so data must travel
     * through the arguments set in newInstance.
     */
    public LevelUpDialog() {
    }

    /**
     * Stores the values in the arguments Bundle rather than in fields, so they survive the
     * framework recreating the fragment.
     */
    public static LevelUpDialog newInstance(String title, int level, TaskItem taskItem) {
        LevelUpDialog dialog = new LevelUpDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("level", level);
        args.putParcelable("task_item", taskItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof VideoViewer || context instanceof Quiz) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            level = getArguments().getInt("level");
            taskItem = getArguments().getParcelable("task_item");
        }
        // Back presses and outside touches do not close the dialog, so the button handler is the
        // only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_level_up, container, false);
        konfettiView = view.findViewById(R.id.lu_placeholder);
        start = view.findViewById(R.id.img_start);
        end = view.findViewById(R.id.img_end);
        progressBar = view.findViewById(R.id.lu_progressbar);
        button = view.findViewById(R.id.lu_button);
        // Confetti uses five colours and flies in any direction from 0 to 359 degrees at speeds 1
        // to 5. Each piece lives 1000 ms with fade-out. Pieces are emitted at 300 per second for
        // 1000 ms along the top edge, with x from 0 to the view width and y fixed at 0.
        konfettiView.build()
                .addColors(Color.parseColor("#DC143C"),
                        Color.parseColor("#00BFFF"),
                        Color.parseColor("#DAA520"),
                        Color.parseColor("#008000"),
                        Color.parseColor("#FFD700"))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1000L)
                .addShapes(Shape.Square.INSTANCE,
                        Shape.Circle.INSTANCE)
                .addSizes(new Size(12, 5f))
                .setPosition(0f, (float) konfettiView.getWidth(), 0f, 0f)
                .streamFor(300, 1000L)
        ;

        // Animates progress from 0 to 100 over 1500 ms.
        ProgressBarAnimation progressBarAnimation = new ProgressBarAnimation(progressBar, 0, 100);
        progressBarAnimation.setDuration(1500);
        progressBarAnimation.setProgressBar(progressBar);
        progressBar.startAnimation(progressBarAnimation);

        // The animation actually begins on the next draw, so this listener, attached right after
        // startAnimation, still receives onAnimationStart.
        progressBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stops the user from closing the dialog while the bar is still filling.
                button.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The click lambda captures this player and releases it when the dialog closes.
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor afd;
        try {
            // An asset descriptor points into the packaged app file, so the start offset and
            // length are needed to select only this sound's bytes.
            afd = activity.getAssets().openFd("happy_clap.wav");
            long startOffset = afd.getStartOffset();
            long length = afd.getLength();
            player.setDataSource(afd.getFileDescriptor(), startOffset, length);
            player.prepare();
            player.start();

        } catch (IOException e) {
            // If the sound cannot be loaded, the dialog carries on silently.
            e.printStackTrace();
        }

        // images of the previous and the reached level
        switch (level) {
            // Level N shows level_N_start and level_(N+1)_end; for example, level 3 shows
            // level_3_start and level_4_end. A level outside 0 to 9 matches no case and keeps the
            // layout's default images.
            case 0:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_0_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_1_end, activity.getTheme()));
                break;
            case 1:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_1_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_2_end, activity.getTheme()));
                break;
            case 2:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_2_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_3_end, activity.getTheme()));
                break;
            case 3:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_3_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_4_end, activity.getTheme()));
                break;
            case 4:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_4_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_5_end, activity.getTheme()));
                break;
            case 5:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_5_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_6_end, activity.getTheme()));
                break;
            case 6:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_6_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_7_end, activity.getTheme()));
                break;
            case 7:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_7_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_8_end, activity.getTheme()));
                break;
            case 8:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_8_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_9_end, activity.getTheme()));
                break;
            case 9:
                start.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_9_start, activity.getTheme()));
                end.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.level_10_end, activity.getTheme()));
                break;
        }

        // The host is notified before the player is released and the dialog dismissed. A host that
        // does not implement DialogListener makes this cast throw ClassCastException.
        button.setOnClickListener(e -> {
            ((DialogListener) activity).onButtonClick();
            player.release();
            dismiss();
        });
        return view;
    }

    /**
     * Implemented by the host activity to react when the user leaves the level-up dialog.
     */
    public interface DialogListener {
        void onButtonClick();
    }

}
