/*
 * Shows the history rows of one subject, named by the "subjectname" extra, for the day picked on a
 * CalendarView. onCreate lists today once. After that, each date change calls displayday again.
 * displayday queries the history table for that subject between the day's first and last
 * millisecond, turns each row into a historyclass and replaces the RecyclerView's adapter with a
 * new HistoryAdapter. The subject name is read once in onCreate and shared by the header, the
 * query and every row built.
 */
package com.vg.attendancemanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.Adapters.HistoryAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.historyclass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One subject's history on a calendar. The entries of the chosen day (today at first) are listed
 * below it, newest first, the same way HistoryActivity lists them.
 */
public class HistoryCalendarActivity extends AppCompatActivity {

    String msubjectname;
    RecyclerView mrecyclerview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalClass.getDarkMode() ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_history_calendar);

        // Must be read before setheader and the first displayday, because both use it. If the
        // extra is absent, getStringExtra gives null.
        msubjectname = getIntent().getStringExtra("subjectname");
        setheader();

        mrecyclerview = findViewById(R.id.historycalendarrecyclerview);
        // The layout manager is set once here. displayday only swaps adapters.
        mrecyclerview.setLayoutManager(new LinearLayoutManager(this));

        // The CalendarView opens on today, so today's entries are shown first.
        Calendar today = Calendar.getInstance();
        displayday(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        CalendarView mcalendarview = findViewById(R.id.historycalendarview);
        mcalendarview.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView reports the month zero-based, which is what Calendar.set expects,
                // so it is passed on unchanged.
                displayday(year, month, dayOfMonth);
            }
        });
    }

    /**
     * Lists this subject's history rows from 00:00:00.000 to 23:59:59.999 of the given day.
     */
    private void displayday(int year, int month, int dayOfMonth) {
        // getInstance starts from the current time, and set(year, month, day, h, min, s) leaves
        // the milliseconds as they were. They are cleared next, or the lower bound could miss rows
        // stamped early in the first second.
        Calendar fromcal = Calendar.getInstance();
        fromcal.set(year, month, dayOfMonth, 0, 0, 0);
        fromcal.set(Calendar.MILLISECOND, 0);
        Calendar tocal = Calendar.getInstance();
        tocal.set(year, month, dayOfMonth, 23, 59, 59);
        // BETWEEN includes both ends, so 999 makes the range cover the whole last second of the
        // day.
        tocal.set(Calendar.MILLISECOND, 999);

        ArrayList<historyclass> mList = new ArrayList<>();
        AttDbHelper mDbHelper = new AttDbHelper(this);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String selection = "subject=? AND datetime BETWEEN ? AND ?";
        // Selection arguments are strings, so the epoch-millisecond bounds are passed as their
        // decimal text.
        String[] selectionargs = {msubjectname, "" + fromcal.getTimeInMillis(), "" + tocal.getTimeInMillis()};
        // Newest first, so the one row that carries the date labels is the latest entry of the
        // day.
        Cursor mCursor = db.query("history", null, selection, selectionargs, null, null, "datetime DESC");

        // "hh" with "a" gives a 12-hour clock with a day-half marker; for example, 14:05 shows as
        // 02:05 PM.
        SimpleDateFormat mformattime = new SimpleDateFormat("hh:mm a");
        while (mCursor.moveToNext()) {
            // The stored value is epoch milliseconds, which SimpleDateFormat.format accepts as a
            // boxed Long.
            long mdatelong = mCursor.getLong(mCursor.getColumnIndex("datetime"));
            // Same labels as HistoryActivity.
            String maction = HistoryActivity.actionlabel(mCursor.getString(mCursor.getColumnIndex("action")));

            // All rows are from one day, so, as in HistoryActivity, only the first (newest) one
            // shows the date, weekday and month.
            boolean first = mList.isEmpty();
            mList.add(new historyclass(first ? new SimpleDateFormat("d").format(mdatelong) : "",
                    first ? new SimpleDateFormat("MMM").format(mdatelong) : "",
                    first ? functionhelper.mformatweekday.format(mdatelong) : "",
                    mformattime.format(mdatelong), msubjectname, maction,
                    mCursor.getString(mCursor.getColumnIndex("description"))));
        }
        // The cursor, database and helper are all closed before the adapter is set, since the list
        // holds only the formatted strings.
        mCursor.close();
        db.close();
        mDbHelper.close();

        // A new adapter per day replaces the previous day's list outright. A day with no rows
        // gives an empty list.
        mrecyclerview.setAdapter(new HistoryAdapter(mList));
    }

    private void setheader() {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text)).setText(msubjectname);
    }
}
