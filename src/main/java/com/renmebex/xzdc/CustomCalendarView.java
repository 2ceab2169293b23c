/*
 * Implements a calendar widget as a compound view. It shows a six-week grid for the month held in
 * `calendar`, and below it the notes for one chosen day. `setupCalendar` rebuilds the grid, then
 * sends three requests: the month's history, the month's notes and the selected day's notes. The
 * month arrows move `calendar` and call it again, and tapping a cell only reloads that day's
 * notes. The date, history and note lists are handed to the adapters once and then cleared and
 * refilled in place. The add and edit handlers read `launcher` and `user` when tapped, so
 * `setLauncher` and `setUser` must be called before the user taps.
 */
package com.renmebex.xzdc;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renmebex.xzdc.adapters.CalendarAdapter;
import com.renmebex.xzdc.adapters.NoteListAdapter;
import com.renmebex.xzdc.models.GanHistory;
import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.models.User;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomCalendarView extends RelativeLayout {

    /**
     * Class simple name, used as the log tag for every `Log` call here.
     */
    final String TAG = this.getClass().getSimpleName();

    Context context;
    SharedPreferences sharedPref;
    User user;
    /**
     * `selectedDate` holds the chosen day in "d MMMM yyyy" display form, not the API form. That
     * display string is what the add-note screen receives.
     */
    String token, selectedDate;
    CalendarAdapter adapter;
    NoteListAdapter noteListAdapter;
    LinearLayoutManager layoutManager;
    ActivityResultLauncher launcher;
    /**
     * The month being shown. The arrows change it, the reply handlers read it to spot stale
     * replies, and `CalendarAdapter` gets the same instance.
     */
    Calendar calendar;

    View loadingScreen;
    GridView calendarDays;
    ImageView prevMon, nextMon;
    TextView currMon, noNotes, selectDate;
    FloatingActionButton addNote;
    RecyclerView noteRecycler;
    ProgressBar notesLoading;

    /**
     * Six rows of seven days, enough for any month. For example, a 31-day month whose 1st is a
     * Saturday needs 6 leading days plus 31, which is 37 cells.
     */
    private static final int MAX_CALENDAR_DAYS = 42;
    /**
     * `dateFormat` is pinned to `Locale.US` so the date sent to the API keeps ASCII digits. The
     * two label formats follow the device locale.
     */
    private final SimpleDateFormat monthLabel = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()),
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US),
            selectFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    List<Date> dateList = new ArrayList<>();
    List<Note> mainNoteList = new ArrayList<>();
    List<GanHistory> historyList = new ArrayList<>();
    HashMap<Date, List<Note>> mapNotes = new HashMap<>();
    List<Note> dayNoteList = new ArrayList<>();

    /**
     * Only the attribute constructor below inflates the layout and wires listeners. After this
     * form every view field is still null.
     */
    public CustomCalendarView (Context context){
        super(context);
    }

    /**
     * The order matters here. `context` and `calendar` must be set before `initialiseLayout`,
     * which uses both, and the views must exist before `setupCalendar` and the listeners touch
     * them.
     */
    public CustomCalendarView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        sharedPref = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        token = sharedPref.getString("jwt", null);
        calendar = Calendar.getInstance();
        initialiseLayout();
        setupCalendar();

        prevMon.setOnClickListener(v -> {
            // `Calendar.add` clamps the day to the new month's length, so 31 March minus one month
            // becomes the last day of February. That clamped day becomes the default selected day.
            calendar.add(Calendar.MONTH, -1);
            setupCalendar();
        });

        nextMon.setOnClickListener(v -> {
            calendar.add(Calendar.MONTH, +1);
            setupCalendar();
        });

        // `position` indexes `dateList`, whose 42 entries match the grid cells. Days from the
        // neighbouring months can be tapped as well. `calendar` is not changed, so the shown month
        // stays the same.
        calendarDays.setOnItemClickListener((parent, view, position, id) -> {
            selectDate.setText(selectFormat.format(dateList.get(position)));
            selectedDate = selectFormat.format(dateList.get(position));
            getDailyNotes(dateFormat.format(dateList.get(position)));
        });

        // Passes the display-form date, for example "15 March 2024", along with the user to the
        // create screen.
        addNote.setOnClickListener(v -> {
            Intent intent = new Intent(context, CreateUserNote.class);
            intent.putExtra("user", user);
            intent.putExtra("date", selectedDate);
            launcher.launch(intent);
        });

        noteListAdapter.setNoteClickListener((position, note) -> {
            Log.i(TAG, "onEditClick: Note " + note.getTitle());
            Intent intent = new Intent(context, EditUserNote.class);
            intent.putExtra("note", note);
            launcher.launch(intent);
        });

    }

    /**
     * The body must be one of the strings "success", "failed" or "error". Only "success" removes
     * the row at `position` from the day list; the month grid is not refetched. Every path hides
     * the loading overlay.
     */
    private void deleteUserNote(int position, String jwt, String userId, String noteId){
        Call<String> call = APIClient.getUserService().deleteUserNote(jwt, userId, noteId);
        APIClient.enqueueWithRetry(call, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){
                        switch (response.body()){
                            case "success":
                                Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                                noteListAdapter.deleteNote(position);
                                Utils.makeFancySuccessToast(context, "Note deleted");
                                Log.d(TAG, "onResponse: UPDATE SUCCESS");
                                break;
                            case "failed":
                                Utils.makeFancyWarningToast(context, "Failed");
                                Log.d(TAG, "onResponse: FAILED TO UPDATE");
                                Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                                break;
                            case "error":
                            default:
                                Utils.makeFancyErrorToast(context, "Error");
                                Log.d(TAG, "onResponse: QUERY ERROR");
                                Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                                break;
                        }
                    }
                    else {
                        Utils.makeFancyErrorToast(context, "Delete User Note NULL");
                        Log.d(TAG, "onResponse: Delete User Note NULL");
                        Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                    }
                } else {
                    Utils.makeFancyErrorToast(context, "Delete Note Call Failure " + response.code());
                    Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure: DELETE NOTE CALL" + t.getMessage());
                Utils.makeFancyErrorToast(context, "Delete Note Call Failure " + t.getMessage());
                Utils.animateView(loadingScreen, GONE, 0.4f, 200);
            }
        });
    }

    /**
     * Cleared first so the previous month's entries are not kept, and a reply for a month no longer
     * shown is not added. No request is made when the LOGIN jwt or USER user_id preference is
     * missing.
     */
    private void getGanHistory(String startDate, String endDate){
        historyList.clear();
        Log.d(TAG, "getGanHistory: Called");
        sharedPref = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        String jwt = sharedPref.getString("jwt", null);
        sharedPref = getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", null);

        if (jwt != null && userId != null) {
            Call<List<GanHistory>> call = APIClient.getUserService().getGanHistory(jwt, userId, startDate, endDate);
            APIClient.enqueueWithRetry(call, new Callback<List<GanHistory>>() {
                @Override
                public void onResponse(Call<List<GanHistory>> call, Response<List<GanHistory>> response) {
                    // The start date is rebuilt from `calendar` just as `setupCalendar` builds it.
                    // For example, while March 2024 is shown the check expects "2024-3-1", so a
                    // reply to a request sent with "2024-2-1" fails the check.
                    if (response.isSuccessful() && response.body() != null
                            && startDate.equals(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.getActualMinimum(Calendar.DATE))){
                        Log.i(TAG, "onResponse: GAN Size " + response.body().size());
                        historyList.addAll(response.body());
                        adapter.setHistoryList(historyList);
                        // Setting the adapter again makes the grid redraw with the history just
                        // added.
                        calendarDays.setAdapter(adapter);
                    }
                    // All three month-load replies hide the overlay, so it disappears when the
                    // first of them lands, not the last. If `jwt` or `userId` is missing, this
                    // request is never sent and only the daily-notes reply hides it.
                    if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                }

                @Override
                public void onFailure(Call<List<GanHistory>> call, Throwable t) {
                    Log.d(TAG, "onFailure: GAN History Call " + t.getMessage());
                    if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                }
            });
        }
    }

    /**
     * Same pattern as getGanHistory, for the month's notes. The cleared list is refilled only on a
     * successful, non-null reply for the month shown.
     */
    private void getMonthNotes(String date, String startDate, String endDate){
        mainNoteList.clear();
        Log.d(TAG, "getMonthNotes: Called");
        sharedPref = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        String jwt = sharedPref.getString("jwt", null);
        sharedPref = getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", null);

        if (jwt != null && userId != null) {
            Call<List<Note>> call = APIClient.getUserService().retrieveUserNotes(jwt, userId, startDate, endDate);
            APIClient.enqueueWithRetry(call, new Callback<List<Note>>() {
                @Override
                public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
                    // Same stale-month check as in `getGanHistory`.
                    if (response.isSuccessful() && response.body() != null
                            && startDate.equals(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.getActualMinimum(Calendar.DATE))){
                        Log.i(TAG, "onResponse: Month Notes Size " + response.body().size());
                        mainNoteList.addAll(response.body());
                        adapter.setNoteList(mainNoteList);
                        calendarDays.setAdapter(adapter);
                    }
                    if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                }

                @Override
                public void onFailure(Call<List<Note>> call, Throwable t) {
                    Log.d(TAG, "onFailure: Month Notes Call " + t.getMessage());
                    if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
                }
            });
        }
    }

    /**
     * Shows only the spinner until the reply arrives. A successful but empty list shows the empty
     * recycler, not the noNotes text. The list is cleared again when a reply lands, so a reply for a
     * day tapped before replaces the earlier one's notes rather than adding to them.
     */
    public void getDailyNotes(String date){
        notesLoading.setVisibility(VISIBLE);
        noNotes.setVisibility(GONE);
        noteRecycler.setVisibility(GONE);
        dayNoteList.clear();
        sharedPref = getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        String jwt = sharedPref.getString("jwt", null);
        sharedPref = getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", null);

        // Unlike the two month requests, this one is sent even when `jwt` or `userId` is null.
        Call<List<Note>> dailyNotesCall = APIClient.getUserService().retrieveUserNotesByDate(jwt, userId, date);
        APIClient.enqueueWithRetry(dailyNotesCall, new Callback<List<Note>>() {
            @Override
            public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.i(TAG, "onResponse: Daily Notes Size " + response.body().size());
                        dayNoteList.clear();
                        dayNoteList.addAll(response.body());
                        noteListAdapter.setNoteList(dayNoteList);
                        noteRecycler.setAdapter(noteListAdapter);
                        noNotes.setVisibility(GONE);
                        noteRecycler.setVisibility(VISIBLE);
                    }
                    else {
                        // A successful reply with no body shows the `noNotes` text instead.
                        noNotes.setVisibility(VISIBLE);
                        noteRecycler.setVisibility(GONE);
                    }
                    notesLoading.setVisibility(GONE);
                } else {
                    // The recycler stays hidden here because it was hidden when the request
                    // started.
                    noNotes.setVisibility(VISIBLE);
                    notesLoading.setVisibility(GONE);
                }
                if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
            }

            @Override
            public void onFailure(Call<List<Note>> call, Throwable t) {
                Log.d(TAG, "onFailure: Daily Notes Call " + t.getMessage());
                noNotes.setVisibility(VISIBLE);
                noteRecycler.setVisibility(GONE);
                notesLoading.setVisibility(GONE);
                if (context.getApplicationContext() != null) Utils.animateView(loadingScreen, GONE, 0.4f, 200);
            }
        });
    }

    public void initialiseLayout (){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing `this` as the root attaches the inflated views as children of this layout, so
        // the `findViewById` calls below find them.
        layoutInflater.inflate(R.layout.calendar_full, this);
        loadingScreen = findViewById(R.id.progressOverlay);
        prevMon = findViewById(R.id.prevMonth);
        nextMon = findViewById(R.id.nextMonth);
        calendarDays = findViewById(R.id.calendarDays);
        currMon = findViewById(R.id.currentMonth);
        noteRecycler = findViewById(R.id.noteRecycler);
        addNote = findViewById(R.id.addNote);
        noNotes = findViewById(R.id.noNotes);
        selectDate = findViewById(R.id.selectedDate);
        notesLoading = findViewById(R.id.loadingNote);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        noteRecycler.setLayoutManager(layoutManager);
        noteRecycler.setVisibility(GONE);
        // The adapter is given the same `dayNoteList` instance that `getDailyNotes` clears and
        // refills.
        noteListAdapter = new NoteListAdapter(dayNoteList, context, launcher);
        // `CalendarAdapter` shares the same list and calendar instances, so refilling them in
        // place changes what the grid shows.
        adapter = new CalendarAdapter(context, dateList, historyList, mainNoteList, calendar);
    }

    public void setLauncher(ActivityResultLauncher launcher){
        this.launcher = launcher;
    }

    public void setUser(User user){
        this.user = user;
    }

    public void setupCalendar(){
        // Shows the overlay at once. One of the three reply handlers hides it again.
        Utils.animateView(loadingScreen, VISIBLE, 1f, 200);
        String monthName = monthLabel.format(calendar.getTime());
        currMon.setText(monthName);

        dateList.clear();

        // Works on a copy so that walking back to the grid's first day does not move the shown
        // month.
        Calendar monthCalendar = (Calendar) calendar.clone();

        Log.i(TAG, "setupCalendar: Maximum days " +calendar.getActualMaximum(Calendar.DATE));
        // Month and day are not zero-padded: March 2024 gives "2024-3-1" to "2024-3-31". The reply
        // handlers compare against this exact string.
        String startDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.getActualMinimum(Calendar.DATE);
        String endDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.getActualMaximum(Calendar.DATE);

        // This local `selectedDate` shadows the field. It holds `calendar`'s current day in API
        // form, for example "2024-03-15". The field is set later in display form.
        String selectedDate = dateFormat.format(calendar.getTime());

        Log.i(TAG, "setupCalendar: startDate " +startDate);
        Log.i(TAG, "setupCalendar: endDate " +endDate);

        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // `DAY_OF_WEEK` runs from Sunday = 1 to Saturday = 7, so this steps back to the Sunday on
        // or before the 1st, whatever the locale. For example, 1 March 2024 is a Friday (6), so
        // the walk steps back 5 days to 25 February. The 42 cells then end on 6 April.
        monthCalendar.add(Calendar.DAY_OF_MONTH, -(monthCalendar.get(Calendar.DAY_OF_WEEK)-1));
        while(dateList.size() < MAX_CALENDAR_DAYS)
        {
            dateList.add(monthCalendar.getTime());
            monthCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        getGanHistory(startDate, endDate);
        getMonthNotes(selectedDate, startDate, endDate);
        getDailyNotes(selectedDate);
        // Shows the new `dateList` now, without waiting for any reply.
        calendarDays.setAdapter(adapter);
        selectDate.setText(selectFormat.format(calendar.getTime()));
        this.selectedDate = selectFormat.format(calendar.getTime());
        Log.i(TAG, "setupCalendar: History size " + historyList.size());
        Log.i(TAG, "setupCalendar: MainNote size " + mainNoteList.size());
        Log.i(TAG, "setupCalendar: DayNote size " + dayNoteList.size());
    }

}
