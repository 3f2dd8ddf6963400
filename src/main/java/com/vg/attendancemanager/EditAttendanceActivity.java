/*
 * Shows the attendance history of one chosen day and lets the user add a class record to that day.
 * A day navigator moves the shared calendar mtodaycal, and each move reloads the list from a join
 * of the history and attendance tables. A bottom sheet gathers a subject, a time and an action
 * code for a new record. On save, the record is written to history, the subject's counters in
 * attendance are updated for present or absent, and the list is reloaded. onCreate must run
 * initialize before the other setup steps, because they read the views and the sheet behavior that
 * initialize looks up.
 */
package com.vg.attendancemanager;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vg.attendancemanager.Adapters.PastAttmodeAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.subject;
import com.vg.attendancemanager.data.ttmodeattclass;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The action string holds one code at a time: "Not Marked" while nothing is chosen, or "P", "A",
 * "CC" or "Holiday". The label, the button fading and the database update in the add handler all
 * branch on these exact strings.
 */
public class EditAttendanceActivity extends AppCompatActivity {
    RecyclerView mfullattrecyclerview;
    TextView mclasstimeview, mactionview;
    /**
     * The day whose records are listed. The day buttons move it, getttmodelist builds its query
     * window from it, and the add button copies its date into the new class.
     */
    Calendar mtodaycal;
    RelativeLayout mdimscreen, mbottomsheetlayout;
    BottomSheetBehavior mbottombehavior;
    String action;
    /**
     * The time stamp that a new class is saved with. Each path that opens the sheet replaces it,
     * and settime changes only its hour and minute.
     */
    Calendar mcalforaddclass = Calendar.getInstance();
    private Spinner msubjectspinner;
    private ArrayList<subject> msubjectarraylist;
    /**
     * The four marking buttons of the bottom sheet. setmarkingbuttons fades the unselected ones to
     * show the current choice.
     */
    RelativeLayout mpresentbtn, mabsentbtn, mclasscancelledbtn,
            mholidaybtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView, so the inflated views take the dark or light
        // style.
        super.onCreate(savedInstanceState);
         // To set dark theme
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_edit_attendance);
        FrameLayout mbanner=findViewById(R.id.banner_container);
        functionhelper.loadAdvert(mbanner,this);
        setheader("Edit Attendance");
        // initialize has to come first, since setOnClick, setbottomsheet and showlist use the
        // fields it fills.
        initialize();
        setOnClick();
        // This fills static view fields on PastAttmodeAdapter before showlist creates the first
        // adapter, and onBackPressed reads one of them later.
        initializewarningmessage();
        setdatenotifier();
        setbottomsheet();
        showlist();

        // With the extra "fromtestactivity" set to "yes", the sheet opens by itself once the
        // layout has had time to settle.
        if (getIntent().getExtras() != null) {
            String onofftracking=getIntent().getExtras().getString("fromtestactivity","no");
            if (onofftracking.equals("yes")) {
                // The timer serves as a 500 ms delay. Its tick interval is longer than its run
                // time, so the work is all in onFinish and onTick is left empty.
                new CountDownTimer(500,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mdimscreen.setVisibility(View.VISIBLE);
                        mdimscreen.setAlpha(0);
                        // Unlike the add button, this path takes both the date and the time from
                        // the current clock, not from the day being viewed.
                        mcalforaddclass = Calendar.getInstance();
                        mclasstimeview.setText(Constants.mformattime.format(mcalforaddclass.getTimeInMillis()));
                        setspinner();
                        action="Not Marked";
                        setmarkingbuttons();
                        mbottombehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }.start();

            }
        }
    }

    /**
     * Wires the add button, the time chooser, the four action buttons, cancel, and save. The save
     * handler checks the choices, writes the record in one transaction and refreshes the list.
     */
    private void setOnClick() {
        findViewById(R.id.addclassbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdimscreen.setVisibility(View.VISIBLE);
                mdimscreen.setAlpha(0);
                // The date comes from the viewed day and the hour and minute from the current
                // clock, with seconds cleared. For example, viewing the previous day at 09:41:27
                // gives that day at 09:41:00.000.
                mcalforaddclass = (Calendar) mtodaycal.clone();
                mcalforaddclass.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                mcalforaddclass.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
                mcalforaddclass.set(Calendar.SECOND, 0);
                mcalforaddclass.set(Calendar.MILLISECOND, 0);
                mclasstimeview.setText(Constants.mformattime.format(mcalforaddclass.getTimeInMillis()));
                // The subject list is rebuilt each time the sheet opens, so it reflects the
                // attendance table at that moment.
                setspinner();
                action="Not Marked";
                setmarkingbuttons();
                mbottombehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        findViewById(R.id.classtimechooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settime();
            }
        });
        mpresentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action="P";
                setmarkingbuttons();
            }
        });
        mabsentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action="A";
                setmarkingbuttons();
            }
        });
        mclasscancelledbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action="CC";
                setmarkingbuttons();
            }
        });
        mholidaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action="Holiday";
                setmarkingbuttons();
            }
        });
        findViewById(R.id.blcancelbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        findViewById(R.id.bladdbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner positions match list indexes one to one, because setspinner puts the
                // placeholder at index 0. That placeholder carries id -1, so -1 here means no real
                // subject was chosen.
                int subjectid=msubjectarraylist.get(msubjectspinner.getSelectedItemPosition()).getSubjectID();
                if (subjectid == -1) {
                        functionhelper.vibrate(EditAttendanceActivity.this);
                        Toast.makeText(EditAttendanceActivity.this, "Subject not selected", Toast.LENGTH_SHORT).show();
                } else if (action.equals("Not Marked")) {
                        functionhelper.vibrate(EditAttendanceActivity.this);
                        Toast.makeText(EditAttendanceActivity.this, "Action not selected", Toast.LENGTH_SHORT).show();
                } else {
                    AttDbHelper mattlistdbhelper = new AttDbHelper(EditAttendanceActivity.this);
                    SQLiteDatabase mattlistwritedb = mattlistdbhelper.getReadableDatabase();
                    ContentValues values = new ContentValues();

                    // The history row stores the subject by name, not by id. getttmodelist joins
                    // history to attendance on that name.
                    values.put("subject", msubjectarraylist.get(msubjectspinner.getSelectedItemPosition()).getSubjectname());
                    values.put("action", action);
                    values.put("datetime", mcalforaddclass.getTimeInMillis());
                    // The insert and the counter update run in one transaction, so they are
                    // committed together.
                    mattlistwritedb.beginTransaction();
                    mattlistwritedb.insert("history", null, values);
                    // Only P and A change the counters. For example, a subject at present 7 of
                    // total 10 goes to 8 of 11 with P and to 7 of 11 with A. CC and Holiday only
                    // add the history row.
                    if (action.equals("P")) {
                        mattlistwritedb.execSQL("UPDATE attendance SET present=present+1 ,total=total+1 WHERE _id=?", new String[]{String.valueOf(subjectid)});
                    } else if (action.equals("A")) {
                        mattlistwritedb.execSQL("UPDATE attendance SET total=total+1 WHERE _id=?", new String[]{String.valueOf(subjectid)});
                    }
                    mattlistwritedb.setTransactionSuccessful();
                    mattlistwritedb.endTransaction();

                    mattlistwritedb.close();
                    mattlistdbhelper.close();
                    // The list is reloaded from the database, so the new row shows if it falls on
                    // the viewed day.
                    showlist();
                    mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * Fills the spinner from the attendance table's ids and names, with the placeholder first. The
     * loop runs by row count, so an empty table leaves only the placeholder and save then asks for
     * a subject.
     */
    public void setspinner() {
        msubjectarraylist = new ArrayList<>();
        AttDbHelper mdbhepler = new AttDbHelper(this);
        SQLiteDatabase mdb = mdbhepler.getReadableDatabase();
        Cursor cursorsubject = mdb.query("attendance", new String[]{"_id", "subject"}, null, null, null, null, null, null);
        msubjectarraylist.add(new subject(-1, "Select Subject"));
        cursorsubject.moveToFirst();
        for (int i = 0; i < cursorsubject.getCount(); i++) {
            msubjectarraylist.add(new subject(cursorsubject.getInt(0), cursorsubject.getString(1)));
            cursorsubject.moveToNext();
        }
        ArrayAdapter<subject> arrayAdapter = new ArrayAdapter<subject>(this, android.R.layout.simple_spinner_dropdown_item, msubjectarraylist);
        msubjectspinner.setAdapter(arrayAdapter);
        mdb.close();
        cursorsubject.close();
        mdbhepler.close();
    }

    /**
     * Sets the sheet's header text, and links the dim overlay to the sheet state so the overlay
     * follows the sheet and closes it when tapped.
     */
    private void setbottomsheet() {
        TextView mheader=findViewById(R.id.addclasstext);
        // With no extras the header reads "Add Class". With "fromtestactivity" set to "yes" it
        // reads "Add Extra Class". With any other extras the header keeps its text from the
        // layout.
        if (getIntent().getExtras() == null) {
            mheader.setText("Add Class");
        } else {
            String onofftracking=getIntent().getExtras().getString("fromtestactivity","no");
            if (onofftracking.equals("yes")) {
                mheader.setText("Add Extra Class");
            }
        }
        mdimscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // This runs after setOnClick, so this listener replaces the cancel listener set there.
        // Both only collapse the sheet.
        findViewById(R.id.blcancelbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        mbottombehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The overlay is hidden only once the sheet has fully collapsed, so it keeps
                // taking taps while the sheet is still sliding down.
                if(newState==BottomSheetBehavior.STATE_COLLAPSED){
                    mdimscreen.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The overlay's opacity follows the slide offset, so it fades in and out with the
                // sheet. The open handlers set it to 0 before expanding for this reason.
                mdimscreen.setAlpha(slideOffset);
            }
        });
    }
    private void initialize(){
        mtodaycal = Calendar.getInstance();
        mfullattrecyclerview = findViewById(R.id.fullattrecyclerview);
        mclasstimeview = findViewById(R.id.classtimeview);
        mdimscreen = findViewById(R.id.dimscreen);
        mbottomsheetlayout = findViewById(R.id.bottomsheet_extraclass);
        mbottombehavior = BottomSheetBehavior.from(mbottomsheetlayout);
        // The sheet starts hidden, and the handlers later switch it between expanded and
        // collapsed.
        mbottombehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        msubjectspinner=findViewById(R.id.subjectspinner);
        mpresentbtn=findViewById(R.id.add_present);
        mabsentbtn=findViewById(R.id.add_absent);
        mclasscancelledbtn=findViewById(R.id.add_classcancelled);
        mholidaybtn=findViewById(R.id.add_holiday);
        mactionview=findViewById(R.id.actionview);
    }
    private void setheader(String title) {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mtitleview = findViewById(R.id.text);
        mtitleview.setText(title);
    }
    /**
     * The picker opens at 0:00 in 12-hour mode, not at the current value. A chosen time replaces
     * the hour and minute, clears the seconds, and keeps the date of mcalforaddclass.
     */
    public void settime() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mcalforaddclass.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mcalforaddclass.set(Calendar.MINUTE, minute);
                mcalforaddclass.set(Calendar.SECOND, 0);
                mcalforaddclass.set(Calendar.MILLISECOND, 0);
                mclasstimeview.setText(Constants.mformattime.format(mcalforaddclass.getTimeInMillis()));
            }
        }, 0, 0, false).show();
    }
    /**
     * Each call builds a new adapter from a fresh query and sets a new layout manager.
     */
    private void showlist() {
        ArrayList<ttmodeattclass> mattmodearraylist = getttmodelist();
        PastAttmodeAdapter mattmodeadapter = new PastAttmodeAdapter(mattmodearraylist, EditAttendanceActivity.this);
        mfullattrecyclerview.setAdapter(mattmodeadapter);
        mfullattrecyclerview.setLayoutManager(new LinearLayoutManager(EditAttendanceActivity.this));
        ((SimpleItemAnimator) mfullattrecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Maps the action code to its label and color, and fades the three unchosen buttons to 0.3
     * alpha. "Not Marked" shows all four at full alpha, and any other value leaves the views as
     * they are.
     */
    private void setmarkingbuttons(){

        if(action.equals("P")) {
            mactionview.setText("Present");

        }else if(action.equals("A")) {
            mactionview.setText("Absent");

        }else if(action.equals("CC")) {
            mactionview.setText("Class Cancelled");

        }else if(action.equals("Holiday")) {
            mactionview.setText("Holiday");

        }else if(action.equals("Not Marked")) {
            mactionview.setText("Not Marked");
        }
        if(action.equals("Not Marked")){
            mpresentbtn.setAlpha(1);
            mabsentbtn.setAlpha(1);
            mclasscancelledbtn.setAlpha(1);
            mholidaybtn.setAlpha(1);
            mactionview.setTextColor(ContextCompat.getColor(EditAttendanceActivity.this,R.color.mediumtext));
        }else if(action.equals("P")){
            mpresentbtn.setAlpha(1);
            mabsentbtn.setAlpha(0.3f);
            mclasscancelledbtn.setAlpha(0.3f);
            mholidaybtn.setAlpha(0.3f);
            mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotgreen));
        }else if(action.equals("A")){
            mpresentbtn.setAlpha(0.3f);
            mabsentbtn.setAlpha(1);
            mclasscancelledbtn.setAlpha(0.3f);
            mholidaybtn.setAlpha(0.3f);
            mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotred));
        }else if(action.equals("CC")){
            mpresentbtn.setAlpha(0.3f);
            mabsentbtn.setAlpha(0.3f);
            mclasscancelledbtn.setAlpha(1);
            mholidaybtn.setAlpha(0.3f);
            mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotblue));
        }else if(action.equals("Holiday")){
            mpresentbtn.setAlpha(0.3f);
            mabsentbtn.setAlpha(0.3f);
            mclasscancelledbtn.setAlpha(0.3f);
            mholidaybtn.setAlpha(1);
            mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotorange));
        }
    }

    /**
     * Builds the list rows for the viewed day from history joined with attendance, in order of
     * time. Each row carries the subject's present and total counts next to the record's own
     * fields.
     */
    private ArrayList<ttmodeattclass> getttmodelist() {
        // The clone keeps mtodaycal itself unchanged while the bounds are set.
        Calendar callimit = (Calendar) mtodaycal.clone();
        callimit.set(Calendar.HOUR_OF_DAY, 0);
        callimit.set(Calendar.MINUTE, 0);
        callimit.set(Calendar.SECOND, 0);
        callimit.set(Calendar.MILLISECOND, 0);
        long daystart = callimit.getTimeInMillis();
        // The window runs from 00:00:00.000 to 23:59:59.999 of the viewed day, and BETWEEN
        // includes both ends. So a record saved at exactly midnight belongs to the day it starts.
        callimit.set(Calendar.HOUR_OF_DAY, 23);
        callimit.set(Calendar.MINUTE, 59);
        callimit.set(Calendar.SECOND, 59);
        callimit.set(Calendar.MILLISECOND, 999);
        long dayend = callimit.getTimeInMillis();
        ArrayList<ttmodeattclass> arraylist = new ArrayList<>();
        AttDbHelper dbhelper = new AttDbHelper(this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] projection = {
                "history._id",
                "history.subject",
                "datetime",
                "action",
                "present",
                "total",
                "classid"
        };
        // Only rows whose action is one of the five listed codes are returned, and history rows
        // with no matching subject name in attendance are left out by the inner join.
        String sselection = "datetime BETWEEN ? AND ? AND action IN ('CC','P','A','Await','Holiday')";
        String[] sselectionargs = {
                daystart + "", dayend + ""
        };
        Cursor cursor=db.query("history INNER JOIN attendance ON attendance.subject =history.subject",
                projection,sselection,sselectionargs,null,null,
                "datetime");
        // Indexes are looked up by bare column name, which is how SQLite names the qualified
        // columns of the projection in its result.
        int _idCI = cursor.getColumnIndex("_id");
        int classIdCi = cursor.getColumnIndex("classid");
        int subjectCI = cursor.getColumnIndex("subject");
        int datetimeCI = cursor.getColumnIndex("datetime");
        int presentCI = cursor.getColumnIndex("present");
        int totalCI = cursor.getColumnIndex("total");
        int actionCI = cursor.getColumnIndex("action");
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int _id = cursor.getInt(_idCI);
            String subject = cursor.getString(subjectCI);
            int present = cursor.getInt(presentCI);
            int total = cursor.getInt(totalCI);
            String action = cursor.getString(actionCI);
            long datetime = cursor.getLong(datetimeCI);
            int classid = cursor.getInt(classIdCi);
            ttmodeattclass obj = new ttmodeattclass(_id, subject, present, total, -1, action, datetime,classid);
            arraylist.add(obj);
            cursor.moveToNext();
        }
        db.close();
        dbhelper.close();
        cursor.close();
        return arraylist;
    }
    /**
     * Shows the viewed day's date and weekday and wires the previous and next buttons. Each press
     * moves mtodaycal by one day, relabels it and reloads the list.
     */
    private void setdatenotifier() {
        TextView mpastdate = findViewById(R.id.pastattdate);
        TextView mpastday = findViewById(R.id.pastattday);
        RelativeLayout mprevbtn = findViewById(R.id.pastattprevbtn);
        RelativeLayout mnextbtn = findViewById(R.id.pastattnextbtn);
        mpastdate.setText(functionhelper.mformatchooserdate.format(mtodaycal.getTimeInMillis()));
        mpastday.setText(functionhelper.mformatweekday.format(mtodaycal.getTimeInMillis()));
        mprevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries across month and year ends. Moving back from the first of a
                // month lands on the last day of the one before.
                mtodaycal.add(Calendar.DATE, -1);
                mpastdate.setText(functionhelper.mformatchooserdate.format(mtodaycal.getTimeInMillis()));
                mpastday.setText(functionhelper.mformatweekday.format(mtodaycal.getTimeInMillis()));
                showlist();
            }
        });
        mnextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mtodaycal.add(Calendar.DATE, 1);
                mpastdate.setText(functionhelper.mformatchooserdate.format(mtodaycal.getTimeInMillis()));
                mpastday.setText(functionhelper.mformatweekday.format(mtodaycal.getTimeInMillis()));
                showlist();
            }
        });
    }
    /**
     * Hands the shared confirmation views of this layout to static fields on PastAttmodeAdapter
     * and sets the text of its two buttons.
     */
    private void initializewarningmessage() {
        PastAttmodeAdapter.mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        PastAttmodeAdapter.mmessageheader = findViewById(R.id.messageheader);
        PastAttmodeAdapter.mmessagedescription = findViewById(R.id.messagedescription);
        PastAttmodeAdapter.mmessageyesbtn = findViewById(R.id.messageyesbtn);
        PastAttmodeAdapter.mmessagenobtn = findViewById(R.id.messagenobtn);
        PastAttmodeAdapter.mmessageyesbtn.setText("Yes");
        PastAttmodeAdapter.mmessagenobtn.setText("No");
    }
    @Override
    public void onBackPressed() {
        // The back key closes the innermost layer first: the confirmation message, then an
        // expanded sheet. Only when neither is open does it leave the activity.
        if(PastAttmodeAdapter.mwarningmessgelayout.getVisibility() == View.VISIBLE){
            PastAttmodeAdapter.mwarningmessgelayout.setVisibility(View.GONE);
        }else if(mbottombehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            super.onBackPressed();
        }
    }
}
