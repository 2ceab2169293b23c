/*
 * Hosts a calendar view for the user passed to newInstance and refreshes it when started
 * activities report back or when a stored flag is set. The user and a result launcher are handed
 * to the view in onCreateView. A result carrying a "date" extra makes the view reload that day's
 * notes, and onResume rebuilds the calendar when the "GAN" preferences hold "done" equal to 1.
 */
package com.renmebex.xzdc.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.renmebex.xzdc.CustomCalendarView;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.util.Utils;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

// Fragment to display the calendar to the XZ GAN student
public class GanCalendarFragment extends Fragment {
    final String TAG = this.getClass().getSimpleName();
    User user;
    CustomCalendarView ganCalendar;

    // ACTIVITY RESULT LAUNCHER TO KEEP TRACK OF LAUNCHED ACTIVITIES
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // FUNCTION THAT LISTENS TO EVENTS UPON DEACTIVATION OF THE ACTIVATED ACTIVITY
                @Override
                public void onActivityResult(ActivityResult result) {

                    // A save result with a "date" extra reloads that day's notes; without data
                    // nothing is refreshed.
                    if (result.getResultCode() == Utils.SAVE_RESULT) {
                        Intent data = result.getData();

                        if (data != null) {
                            String date = data.getStringExtra("date");

                            Log.i(TAG, "onActivityResult: Date " + date);

                            ganCalendar.getDailyNotes(date);
                        }
                    }

                    // Edit and delete results are handled exactly like a save: the returned day is
                    // reloaded.
                    if (result.getResultCode() == Utils.EDIT_RESULT || result.getResultCode() == Utils.DELETE_RESULT) {
                        Intent data = result.getData();

                        if (data != null) {
                            String date = data.getStringExtra("date");

                            Log.i(TAG, "onActivityResult: Date " + date);

                            ganCalendar.getDailyNotes(date);
                        }
                    }
                }
            });

    public static GanCalendarFragment newInstance(User user) {
        GanCalendarFragment fragment = new GanCalendarFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments user stays null and is passed to the view as null.
            user = getArguments().getParcelable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gan_calendar, container, false);
        ganCalendar = v.findViewById(R.id.gan_student_calendar);

        ganCalendar.setUser(user);
        // Results returned through this launcher arrive in the callback above.
        ganCalendar.setLauncher(launcher);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "GAN" flag defaults to 0, so the calendar is set up again only when "done" has been
        // stored as 1.
        if (getContext().getSharedPreferences("GAN", Context.MODE_PRIVATE)
                .getInt("done", 0) == 1) {
            ganCalendar.setupCalendar();
        }
    }
}
