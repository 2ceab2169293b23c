/*
 * Draws one cell per Date in dateList for a calendar grid. Each cell gets a style for today, for
 * Sundays, and for whether the date is in the current month and year. The cell is then compared
 * with historyList by test date and given a coloured circle from the positive and negative counts.
 * A marker is shown when any note has the same date. setHistoryList and setNoteList only swap the
 * lists. Cells change at the adapter's next redraw, because this class does not call
 * notifyDataSetChanged itself.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.GanHistory;
import com.renmebex.xzdc.models.Note;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends ArrayAdapter<Date> {
    final String TAG = this.getClass().getSimpleName();
    List<Date> dateList;
    List<Note> noteList;
    List<GanHistory> historyList;
    Calendar currDate;
    LayoutInflater inflater;

    /**
     * History and note dates are matched as exact strings, so stored dates must follow this
     * pattern with zero-padded month and day, in the digits 0-9 whatever the language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The weekday name uses the device's default locale. The check against "Sunday" below only
     * matches where that locale's full weekday name is "Sunday".
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    public CalendarAdapter(Context context, List<Date> dateList, List<GanHistory> historyList, List<Note> noteList, Calendar currDate) {
        super(context, R.layout.date, dateList);
        this.historyList = historyList;
        this.dateList = dateList;
        this.noteList = noteList;
        this.currDate = currDate;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Day, month and year are read from the date in the default time zone. They are then
        // compared with the current moment, which is taken fresh on every call.
        Calendar calDate = Calendar.getInstance();
        Date date = getItem(position);
        calDate.setTime(date);

        int day = calDate.get(Calendar.DAY_OF_MONTH);
        int month = calDate.get(Calendar.MONTH);
        int year = calDate.get(Calendar.YEAR);

        Date now = new Date();
        Calendar now1 = Calendar.getInstance();
        now1.setTime(now);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.date, parent, false);
            // The inflated text colours are kept so a reused cell can go back to them.
            convertView.setTag(((TextView) convertView.findViewById(R.id.tv_date)).getTextColors());
        }

        TextView dayView = convertView.findViewById(R.id.tv_date);
        ImageView isNoted = convertView.findViewById(R.id.is_noted);

        // A reused cell drops the previous date's today style, history circle and note marker.
        dayView.setTypeface(null, Typeface.NORMAL);
        dayView.setPaintFlags(dayView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        dayView.setBackground(null);
        isNoted.setVisibility(View.GONE);

        // Only dates in the current month and year get the special styles. Today is bold,
        // underlined and in the accent colour. Other days show red on Sunday, or otherwise the
        // colours saved at inflation. Dates from any other month are grey.
        if (month == now1.get(Calendar.MONTH) && year == now1.get(Calendar.YEAR)) {
            if (day == now1.get(Calendar.DAY_OF_MONTH)) {
                dayView.setTypeface(null, Typeface.BOLD);
                dayView.setPaintFlags(dayView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                dayView.setTextColor(getContext().getResources().getColor(R.color.accentColor, getContext().getTheme()));
            } else if (dayFormat.format(date).equals("Sunday")) {
                dayView.setTextColor(getContext().getResources().getColor(R.color.calendarRed, getContext().getTheme()));
            } else {
                // The tag holds the ColorStateList saved when the cell was first inflated.
                dayView.setTextColor((ColorStateList) convertView.getTag());
            }
        } else {
            dayView.setTextColor(getContext().getResources().getColor(R.color.calendarGrey, getContext().getTheme()));
        }

        dayView.setText(String.valueOf(day));

        GanHistory ganHistory;
        if (historyList != null) {
            // Every history entry is checked. If more than one has the same date, the last match
            // sets the background. For example, positive 3 and negative 1 gives red, 1 and 3 gives
            // green, and 2 and 2 gives orange.
            for (int i = 0; i < historyList.size(); i++) {
                ganHistory = historyList.get(i);

                if (ganHistory.getTestDate().equals(dateFormat.format(date))) {
                    Log.i(TAG, "getView: History date match");
                    // A match overrides the colour chosen above with softBlack, so the text stays
                    // readable on the circle.
                    dayView.setTextColor(getContext().getResources().getColor(R.color.softBlack, getContext().getTheme()));

                    if (ganHistory.getPositive() > ganHistory.getNegative()) {
                        dayView.setBackgroundResource(R.drawable.red_circle);
                    } else if (ganHistory.getPositive() < ganHistory.getNegative()) {
                        dayView.setBackgroundResource(R.drawable.green_circle);
                    } else {
                        dayView.setBackgroundResource(R.drawable.orange_circle);
                    }
                }
            }
        } else {
            Log.d(TAG, "getView: History is null");
        }

        if (noteList != null) {
            // The marker is shown if any note's date string equals the cell's formatted date. The
            // loop keeps going after a match, but the result is the same.
            for (int i = 0; i < noteList.size(); i++) {
                if (noteList.get(i).getNote_date().equals(dateFormat.format(date))) {
                    Log.i(TAG, "getView: NOTE date match");
                    isNoted.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d(TAG, "getView: NoteList is null");
        }

        return convertView;
    }

    /**
     * Only the reference is swapped. Cells already on screen keep their old look until the adapter
     * redraws them.
     */
    public void setHistoryList(List<GanHistory> historyList) {
        this.historyList = historyList;
    }

    public void setNoteList(List<Note> noteList) {
        this.noteList = noteList;
    }

    @Override
    public Date getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public int getPosition(Date item) {
        // indexOf compares with Date.equals, so only a Date with exactly the same millisecond
        // value is found. Any other gives -1.
        return dateList.indexOf(item);
    }
}
