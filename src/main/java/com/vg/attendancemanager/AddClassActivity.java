/*
 * Shows a form for adding a class to the timetable, or editing one when the "flag" extra is
 * "edit". The start time lives in mcal on a fixed date, so only hour and minute vary, and the
 * length lives in mclasslength in 5-minute steps taken from the seek bar and kept in shared
 * preferences. The done icon either inserts a timetable row for the chosen subject and weekday, or
 * updates the existing row and moves today's matching history entry. onCreate has to run
 * initialize before the listeners and the edit prefill, because those use the views and the loaded
 * length.
 */
package com.vg.attendancemanager;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vg.attendancemanager.Adapters.ttpageradapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.subject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The SQLite handle and the cursor are fields so that onDestroy can close whatever is still open.
 */
public class AddClassActivity extends AppCompatActivity {
    private AttDbHelper mDbHelper;
    private SQLiteDatabase db;
    private Cursor mCursor;
    private TextView mstarttime, mendtimeview, menterroomview;
    private Spinner msubjectspinner;
    private SeekBar mseekbar;
    private Calendar mcal = Calendar.getInstance();
    private int mclasslength = 60, mpagepostion;
    private LinearLayout mclassstartchooser;
    private ArrayList<subject> msubjectarraylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the inflated views keep the default
        // theme.
        setTheme(GlobalClass.getDarkMode()?R.style.AppThemeDark:R.style.AppTheme);
        setContentView(R.layout.activity_add_class);
        setheader();
        initialize();
        setclick();
        setseekbar();
        // The intent must carry extras. Any "flag" other than "edit", including the missing
        // default "0", means add mode.
        if (getIntent().getExtras().getString("flag","0").equals("edit")) {
            mcal.setTimeInMillis(getIntent().getExtras().getLong("classstarttime"));
            mstarttime.setText(Constants.mformattime.format(mcal.getTimeInMillis()));
            menterroomview.setText(getIntent().getExtras().getString("classlocation"));
            mclasslength = getIntent().getExtras().getInt("classlength");
            // The seek bar counts 5-minute steps, so 45 minutes becomes progress 9. The listener
            // is already attached, so a change here also writes this class's length to the
            // preferences.
            mseekbar.setProgress(mclasslength / 5);
            TextView tv = findViewById(R.id.ineditsubjectname);
            tv.setText(getIntent().getExtras().getString("classsubjectname", ""));
            tv.setVisibility(View.VISIBLE);
            // In edit mode the subject is shown as fixed text, because the update never changes
            // subjectid.
            msubjectspinner.setVisibility(View.GONE);
            findViewById(R.id.ineditclassnote).setVisibility(View.VISIBLE);
        }
        // The spinner is filled in both modes, even though edit mode hides it.
        setspinner();
    }
    private void setclick() {
        mclassstartchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settime();
            }
        });
        findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  room = menterroomview.getText().toString().trim();
                ContentValues newcv = new ContentValues();
                newcv.put("starttime", mcal.getTimeInMillis());
                newcv.put("classlength", mclasslength);
                newcv.put("location", room);
                // Edit path: the timetable update and the history update share one transaction, so
                // they commit together.
                if (getIntent().getExtras().getString("flag","0").equals("edit"))
                {
                    db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();
                    String where = "classid=?";
                    String[] args = {String.valueOf(getIntent().getExtras().getInt("classid"))};
                    db.update("timetable",newcv,where,args);
                    // History rows are stored at today's date plus the class's hour and minute.
                    // Only today's entry is moved. For example, a class moved from 9:00 to 10:30
                    // changes today's 9:00 history row to today's 10:30, and earlier days stay as
                    // they were.
                    long actualtime = getIntent().getExtras().getLong("classstarttime");
                    Calendar oldstartcal = Calendar.getInstance();
                    oldstartcal.setTimeInMillis(actualtime);
                    Calendar oldhistorycal = Calendar.getInstance();
                    oldhistorycal.set(Calendar.HOUR_OF_DAY,oldstartcal.get(Calendar.HOUR_OF_DAY));
                    oldhistorycal.set(Calendar.MINUTE, oldstartcal.get(Calendar.MINUTE));
                    oldhistorycal.set(Calendar.SECOND, 0);
                    oldhistorycal.set(Calendar.MILLISECOND, 0);
                    Calendar newhistorycal = Calendar.getInstance();
                    newhistorycal.set(Calendar.HOUR_OF_DAY, mcal.get(Calendar.HOUR_OF_DAY));
                    newhistorycal.set(Calendar.MINUTE, mcal.get(Calendar.MINUTE));
                    newhistorycal.set(Calendar.SECOND, 0);
                    newhistorycal.set(Calendar.MILLISECOND, 0);
                    ContentValues cv = new ContentValues();
                    cv.put("datetime",newhistorycal.getTimeInMillis());
                    String selected= "classid=? AND datetime=?";
                    String[] selectionargs= {String.valueOf(getIntent().getExtras().getInt("classid")),oldhistorycal.getTimeInMillis()+""};
                    db.update("history",cv,selected,selectionargs);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    // Reloads this weekday's list in the timetable screen's static adapter array,
                    // so that entry must already exist.
                    TimeTableActivity.mttadapterarray[mpagepostion].changelist(ttpageradapter.getlist(mpagepostion,AddClassActivity.this));
                }
                else {
                    // Position 0 is the placeholder with id -1 that setspinner adds. Leaving it
                    // selected vibrates, shows a toast and keeps the form open.
                    int subid = msubjectarraylist.get(msubjectspinner.getSelectedItemPosition()).getSubjectID();
                    if (subid == -1)
                    {
                        functionhelper.vibrate(AddClassActivity.this);
                        Toast.makeText(AddClassActivity.this,"Subject not selected ",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    db = mDbHelper.getWritableDatabase();
                    newcv.put("subjectid", subid);
                    newcv.put("dayofweek",
                            functionhelper.getdayofweek(mpagepostion));
                    db.insert("timetable", null, newcv);
                    // Result code 1 is set only when a class has been inserted.
                    setResult(1);
                    db.close();
                }
                finish();
            }
        });
    }
    private void initialize() {
        menterroomview=findViewById(R.id.enterroomnoview);
        mstarttime = findViewById(R.id.starttimeview);
        mendtimeview = findViewById(R.id.endtimeview);
        msubjectspinner = findViewById(R.id.subjectspinner);
        mseekbar = findViewById(R.id.classlenseekbar);
        mDbHelper = new AttDbHelper(this);
        db = mDbHelper.getWritableDatabase();
        mclassstartchooser = findViewById(R.id.addclassstartchooser);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts from the last length chosen on the seek bar, or 60 minutes on first use.
        mclasslength=sharedPref.getInt("classlength",60);
        mendtimeview.setText(mclasslength+" minutes");
        // The date is fixed so that stored start times differ only by time of day. Day 0 rolls
        // back to the last day of the previous month under Calendar's default lenient mode.
        mcal.set(2000, 0, 0, 0, 0, 0);
        mcal.set(Calendar.MILLISECOND, 0);
        mpagepostion=getIntent().getIntExtra("pageposition",0);
    }
    private void setheader() {
        TextView tv = findViewById(R.id.toolbartext);
        if (getIntent().getExtras().getString("flag","0").equals("edit"))
            tv.setText("Edit Class");
        else tv.setText("Add Class");
    }
    public  void setspinner(){
        msubjectarraylist = new ArrayList<>();
        db = mDbHelper.getReadableDatabase();
        String[] pro = {"_id","subject"};
        mCursor = db.query("attendance",pro,null,null,null,null,null,null);
        // Puts the placeholder first, so spinner position i maps to msubjectarraylist index i.
        msubjectarraylist.add(new subject(-1,"Select Subject"));
        mCursor.moveToFirst();
        for (int i=0;i<mCursor.getCount();i++) {
            msubjectarraylist.add(new subject(mCursor.getInt(0),mCursor.getString(1)));
            mCursor.moveToNext();
        }
        ArrayAdapter<subject> adapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, msubjectarraylist);
        msubjectspinner.setAdapter(adapter);
        db.close();
        mCursor.close();
    }
    private void setseekbar() {
        mseekbar.setProgress(mclasslength/5);
        mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether made by the user or in code, saves the new length, so the
                // next new class defaults to it.
                mclasslength=progress*5;
                mendtimeview.setText(mclasslength+" minutes");
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AddClassActivity.this);
                SharedPreferences.Editor  editor= sharedPref.edit();
                editor.putInt("classlength",mclasslength).commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    public void settime() {
        TimePickerDialog.OnTimeSetListener timesetlistener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Keeps the same fixed date as initialize, so a picked time replaces only hour and
                // minute.
                mcal.set(2000, 0, 0, hourOfDay, minute, 0);
                mcal.set(Calendar.MILLISECOND, 0);
                mstarttime.setText(Constants.mformattime.format(mcal.getTimeInMillis()));
            }
        };
        // The dialog opens at 0:00 in 12-hour mode (the last argument false), not at the current
        // start time.
        TimePickerDialog tpd = new TimePickerDialog(this, timesetlistener, 0, 0, false);
        tpd.show();
    }
    @Override
    protected void onDestroy() {
        db.close();
        mDbHelper.close();
        mCursor.close();
        super.onDestroy();
    }
}
