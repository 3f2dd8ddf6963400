/*
 * Main dashboard screen for attendance tracking, showing either every subject's running counts or
 * today's timetable classes in one RecyclerView, chosen by the "timetablemode" boolean in default
 * preferences. In timetable mode, today's classes are first copied into the "history" table as
 * "Await" rows, and the list is then read back by joining "history" with "attendance" on subject
 * name. Both modes end in refreshdashboard, which sums present and total over all subjects and
 * passes a percentage, or -1, to functionhelper. onCreate wires the views and picks the mode, and
 * onStart reloads the list each time the screen becomes visible. Drawer, toolbar and popup items
 * open other activities, most after a short timer.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.vg.attendancemanager.Adapters.Att_Adapter;
import com.vg.attendancemanager.Adapters.TTmodeAdapter;
import com.vg.attendancemanager.data.AttContract;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Timetable;
import com.vg.attendancemanager.data.attclass;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.ttmodeattclass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Registered in setnavigationdrawer as the drawer's item listener, so onNavigationItemSelected
 * receives every drawer tap.
 */
public class TestActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView mfullattrecyclerview;
    /**
     * Backs the All Subjects list; getlist replaces it with a fresh list on each reload, so
     * adapters built earlier keep the old instance.
     */
    private ArrayList<attclass> mfullattlist;
    private Att_Adapter mfulladapter;
    /**
     * One helper opened in onCreate and reused by getlist, timetableMode, refreshdashboard and the
     * stats button; onDestroy closes it.
     */
    AttDbHelper mDbHelper;
    /**
     * Reassigned by each query method and closed at its end; onDestroy closes whichever instance
     * was assigned last.
     */
    SQLiteDatabase db;
    Cursor mCursor;
    TextView mcriteriaview;
    TextView mdateview, myearview, mmonthview;
    TabLayout mmodeselector;
    /**
     * Overwritten with the signed-in user's display name in setlogout.
     */
    String profileName = "Anonymous";
    CircleImageView mprofilepic;
    TextView mprofilename;
    LinearLayout mgoal;
    ImageView minfobutton;
    FrameLayout mnavmenubutton;
    DrawerLayout mdrawerlayout;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Public static so these sheet screens can be reached without a reference to this activity;
     * the collapse callback in onCreate hides them.
     */
    public static RelativeLayout mbldelresscreen, mblundoscreen;
    public static RelativeLayout mbottomsheetlayout,mdimscreen;
    /**
     * Set from the bottom sheet in onCreate; onBackPressed and the dim-overlay tap both collapse
     * the sheet through it.
     */
    public static BottomSheetBehavior mbottombehavior;
    /**
     * Shared by both modes, each of which sets its own heading and body text before showing it.
     */
    LinearLayout memptynote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView, because the layout takes its styling
        // from the active theme when it is inflated.
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_test);
        FrameLayout bannerlayout = findViewById(R.id.banner_container);
        // The banner is loaded on every create; getremotevalues may load it a second time when the
        // remote flag turns on.
        functionhelper.loadAdvert(bannerlayout, this);
        mmodeselector = findViewById(R.id.tabModeSelector);
        mfullattlist = new ArrayList<>();
        mfullattrecyclerview = findViewById(R.id.fullattrecyclerview);
        mdateview = findViewById(R.id.dateview);
        myearview = findViewById(R.id.yearview);
        mmonthview = findViewById(R.id.monthview);
        mprofilepic = findViewById(R.id.profile_pic);
        mprofilename = findViewById(R.id.profile_name);
        mgoal = findViewById(R.id.goal);
        minfobutton = findViewById(R.id.infobutton);
        mDbHelper=new AttDbHelper(this);
        mbottomsheetlayout =findViewById(R.id.bottomsheet);
        mbottombehavior = BottomSheetBehavior.from(mbottomsheetlayout);
        // The sheet starts hidden, so nothing of it shows until other code changes its state.
        mbottombehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        memptynote=findViewById(R.id.emptynote);
        mdimscreen =findViewById(R.id.dimscreen);
        mbldelresscreen=findViewById(R.id.bldeletescreen);
        mblundoscreen=findViewById(R.id.blundoscreen);
        // Tapping the dim overlay collapses the sheet, and the collapse callback below then hides
        // the overlay itself.
        mdimscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        mbottombehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On collapse the overlay is removed together with whichever of the delete or undo
                // screens is visible; the else-if means only one of the two is hidden per
                // collapse.
                if(newState==BottomSheetBehavior.STATE_COLLAPSED) {
                    mdimscreen.setVisibility(View.GONE);
                    if(mbldelresscreen.getVisibility()==View.VISIBLE)
                        mbldelresscreen.setVisibility(View.GONE);
                    else if(mblundoscreen.getVisibility()==View.VISIBLE)
                        mblundoscreen.setVisibility(View.GONE);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset rises from 0 at collapsed to 1 at expanded, so the overlay fades in
                // step with the drag.
                mdimscreen.setAlpha(slideOffset);
            }
        });
        functionhelper.moverallattendance=findViewById(R.id.overallattendance);
        functionhelper.moutercircle=findViewById(R.id.outercircle);
        functionhelper.minnercircle=findViewById(R.id.innercircle);
        functionhelper.moverallattindicator=findViewById(R.id.overallattindicator);
        functionhelper.mprogresstext=findViewById(R.id.overallprogresstext);
        // Sets up the drawer listener, account row, today's date and the one-time notes before the
        // list is built.
        setnavigationdrawer();
        setlogout();
        setdate();
        setupdatenoteview();
        // Must run before the mode check below, because it creates the two tabs; getTabAt would
        // return null if no tabs existed yet.
        setOnClick();
        mcriteriaview = findViewById(R.id.criteriaview);
        // With a criteria of 75 the view shows "75%".
        String criteria = String.valueOf(functionhelper.criteria) + "%";
        mcriteriaview.setText(criteria);
        functionhelper.minnercircle.setValue(functionhelper.criteria);
        // The preference defaults to false, so a fresh install starts in All Subjects mode.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("timetablemode",false)){
            displayAllSubjectsModeDatabase();
            TabLayout.Tab tab=mmodeselector.getTabAt(0);
            // The first added tab is already selected by TabLayout, so this select is a
            // reselection and the empty onTabReselected handles it.
            tab.select();
        }
        else{
            timetableMode();
            TabLayout.Tab tab=mmodeselector.getTabAt(1);
            // Selecting tab 1 fires onTabSelected, which writes the preference, builds timetable
            // mode again, shows the extra-class button and may show the warning.
            tab.select();
            viewextraclassbutton();
        }
        // Started after the screen is built; the success callback runs later and can reload the
        // banner.
        getremotevalues();
    }

    /**
     * Fetches remote config and, on success, activates it and copies values into default
     * preferences. The "sponsored" preference records the last seen "flag" so a banner reload
     * happens only on a false-to-true change.
     */
    private void getremotevalues() {
        // 7200 seconds is 2 × 60 × 60.
        long cacheExpiration = 7200; // 2 hours in seconds.
        remoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                remoteConfig.activate();
                boolean sponsored=PreferenceManager.getDefaultSharedPreferences(TestActivity.this)
                        .getBoolean("sponsored",false);
                boolean flag=remoteConfig.getBoolean("flag");
                // The link values are copied only when the flag is on; when it is off, values
                // stored earlier stay in preferences.
                if (flag) {
                    int numberoflinks = (int) remoteConfig.getLong("numberoflinks");
                    String link1 = remoteConfig.getString("link1");
                    String link2 = remoteConfig.getString("link2");
                    String link3 = remoteConfig.getString("link3");
                    String link4 = remoteConfig.getString("link4");
                    String link5 = remoteConfig.getString("link5");
                    String onclickurl = remoteConfig.getString("onclickurl");
                    boolean releasemode = remoteConfig.getBoolean("releasemode");
                    SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(TestActivity.this).edit();
                    // Each commit writes synchronously on the main thread, and the editor keeps
                    // every earlier put, so later commits rewrite the earlier keys as well.
                    editor.putString("link1",link1).commit();
                    editor.putString("link2",link2).commit();
                    editor.putString("link3",link3).commit();
                    editor.putString("link4",link4).commit();
                    editor.putString("link5",link5).commit();
                    editor.putInt("numberoflinks",numberoflinks).commit();
                    editor.putString("onclickurl",onclickurl).commit();
                    editor.putBoolean("releasemode",releasemode).commit();
                }
                // Stored on every successful fetch, whether the flag is on or off.
                PreferenceManager.getDefaultSharedPreferences(TestActivity.this).edit().putBoolean("sponsored",flag).commit();
                // Example: stored sponsored false and remote flag true loads the banner here; on
                // the next fetch sponsored is true, so this branch is skipped.
                if(!sponsored && flag){
                    FrameLayout bannerlayout = findViewById(R.id.banner_container);
                    functionhelper.loadAdvert(bannerlayout, TestActivity.this);
                }
            }
        });
    }

    /**
     * Must run in onCreate before the mode is chosen, because setmodeselectortabs creates the tabs
     * that onCreate then selects.
     */
    private void setOnClick(){
        findViewById(R.id.addsubjectbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subintent=new Intent(TestActivity.this,SubjectsActivity.class);
                startActivity(subintent);
            }
        });
        setinfobutton();
        setattstatsbutton();
        setgoalbutton();
        setmodeselectortabs();
    }

    /**
     * Tab 0 is All Subjects and tab 1 is Timetable Mode; the listener is added after both addTab
     * calls, so TabLayout's automatic selection of the first tab does not trigger it.
     */
    private void setmodeselectortabs() {
        mmodeselector.addTab(mmodeselector.newTab().setText("All Subjects"));
        mmodeselector.addTab(mmodeselector.newTab().setText("Timetable Mode"));
        mmodeselector.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The preference is written before the list is rebuilt, so the next onStart reload
                // uses the same mode.
                if(tab.getPosition()==0){
                    PreferenceManager.getDefaultSharedPreferences(TestActivity.this).edit().putBoolean("timetablemode",false).commit();
                    displayAllSubjectsModeDatabase();
                    hideextraclassbutton();
                }
                else{
                    PreferenceManager.getDefaultSharedPreferences(TestActivity.this).edit().putBoolean("timetablemode",true).commit();
                    timetableMode();
                    viewextraclassbutton();
                    // The warning shows only while this flag keeps its default of true and
                    // functionhelper.isFirstInstall() is false; the Ok handler in showwarning sets
                    // it to false.
                    boolean flagv401 = PreferenceManager.getDefaultSharedPreferences(TestActivity.this).getBoolean("flagv4.0.1timetable",
                            true);
                    if(flagv401 && !functionhelper.isFirstInstall()){
                        showwarning();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs each time timetable mode is chosen; setting the listener again only replaces the
     * previous one with an identical listener.
     */
    private void viewextraclassbutton() {
        LinearLayout extraclasslayout=findViewById(R.id.extraclasslayout);
        extraclasslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this,EditAttendanceActivity.class);
                // Passes "fromtestactivity" = "yes" to EditAttendanceActivity so it can tell the
                // launch came from this button.
                intent.putExtra("fromtestactivity","yes");
                startActivity(intent);
            }
        });
        extraclasslayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called when switching to All Subjects mode, so the button only shows in timetable mode.
     */
    private void hideextraclassbutton() {
        LinearLayout extraclasslayout=findViewById(R.id.extraclasslayout);
        if(extraclasslayout.getVisibility()==View.VISIBLE)
            extraclasslayout.setVisibility(View.GONE);
    }

    /**
     * Seeds today's history, then shows it. Timetable classes for today that have no history row
     * in today's time window get an "Await" row, and the list is then read back from history, so
     * attendance already marked today is kept.
     */
    private void timetableMode(){
        long todaystarttime= functionhelper.gettodaystarttime();
        long todayendtime= functionhelper.gettodayendtime();
        ArrayList<Timetable> todayclasses=getclassesfromtt();
        // Class ids already logged between the two bounds, with any action, so repeated runs from
        // onCreate, onStart and tab changes don't insert the same class twice.
        HashSet<Integer> classhistory=getclassesfromhistory(todaystarttime,todayendtime);
        db=mDbHelper.getWritableDatabase();
        for(int i=0;i<todayclasses.size();i++){
            // Example: today's timetable has classes 4 and 7, and history already holds 7, so only
            // one row, for class 4, is inserted.
            if(!classhistory.contains(todayclasses.get(i).getClassID())){
                ContentValues contentValues=new ContentValues();
                // The start time comes already moved onto today's date by getclassesfromtt, so the
                // row is dated today rather than on the day the class was created.
                contentValues.put("datetime",todayclasses.get(i).getStarttime());
                contentValues.put("subject",todayclasses.get(i).getSubjectname());
                contentValues.put("action","Await");
                contentValues.put("classid",todayclasses.get(i).getClassID());
                contentValues.put("description"," ");
                db.insert("history",null,contentValues);
            }
        }
        // Closed before getttmodelist, which opens and closes its own helper and database.
        db.close();
        ArrayList<ttmodeattclass> listtoday=getttmodelist(todaystarttime,todayendtime);
        // An empty result means no history rows in today's window with a listed action and a
        // matching subject.
        if(listtoday.isEmpty()){
            TextView heading =findViewById(R.id.emptynoteheading);
            TextView body=findViewById(R.id.emptynotebody);
            heading.setText("Looks like you do not have any class today");
            String emptynotebody="\n"+"To add classes follow the following steps:\n"+"\n"+"Step 1: Firstly add all the subjects that you want to add in the timetable using 'Subjects' option in the left navigation menu.\n"+"\n"+"Step 2: To add classes to timetable, click on 'Timetable' option in the menu.\n"+"\n"+"Step 3: Choose the day by swiping left or right.\n"+"\n"+ "Step 4: Click on 'Add Class' button at the bottom of the screen.\n"+"\n"+ "Step 5: Select the subject, start time, length of the class and location of the class (optional), click on the done icon on the top right corner.\n"+"\n"+ "Step 6: Similarly add all the classes in the timetable and that's it, you can come back here and start marking your attendance.";
            body.setText(emptynotebody);
            memptynote.setVisibility(View.VISIBLE);
        }
        else{
            memptynote.setVisibility(View.GONE);
        }
        // A new adapter is built on each call; turning off change animations makes updated rows
        // redraw in place without the cross-fade.
        TTmodeAdapter ttadapter=new TTmodeAdapter(listtoday,this);
        mfullattrecyclerview.setAdapter(ttadapter);
        mfullattrecyclerview.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) mfullattrecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // Recomputes the overall percentage after new rows may have been added.
        refreshdashboard();
    }
    /**
     * Returns today's history rows joined to their subject's running counts. The query takes rows
     * between the bounds, inclusive as SQL BETWEEN is, whose action is one of the five listed, and
     * orders them by datetime. Rows with any other action are left out. Each row becomes a
     * ttmodeattclass with -1 as its fifth argument.
     */
    private ArrayList<ttmodeattclass> getttmodelist(long startTime,long endTime){
        ArrayList<ttmodeattclass> list=new ArrayList<>();
        AttDbHelper mdbhelper=new AttDbHelper(this);
        SQLiteDatabase db=mdbhelper.getReadableDatabase();
        // _id and subject exist in both tables, so they are qualified with "history." to avoid an
        // ambiguous column; the cursor still names them "_id" and "subject", which the index
        // lookups below rely on.
        String[] projection={"history._id",
                "history.subject",
                "datetime",
                "action",
                "present",
                "total",
                "classid"};
        String whereclause = "datetime BETWEEN ? AND ?" + " AND " +
                "action IN ('CC','P','A','Await','Holiday')";
        String[] selectionargs = new String[2];
        // Bounds are passed as text selection arguments, since query() accepts only strings.
        selectionargs[0]=""+startTime;
        selectionargs[1]=""+endTime;
        Cursor cursor=db.query("history INNER JOIN attendance ON " +
                "attendance.subject =history.subject",projection,whereclause,selectionargs,null,null,"datetime");
        int idcolumnindex=cursor.getColumnIndex("_id");
        int classidcolumnindex=cursor.getColumnIndex("classid");
        int subjectcolumnindex=cursor.getColumnIndex("subject");
        int datecolumnindex=cursor.getColumnIndex("datetime");
        int attendedcolumnindex=cursor.getColumnIndex("present");
        int totalcolumnindex=cursor.getColumnIndex("total");
        int actioncolumnindex=cursor.getColumnIndex("action");
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int id=cursor.getInt(idcolumnindex);
            String subject=cursor.getString(subjectcolumnindex);
            int attended=cursor.getInt(attendedcolumnindex);
            int total=cursor.getInt(totalcolumnindex);
            String action=cursor.getString(actioncolumnindex);
            long date=cursor.getLong(datecolumnindex);
            int classid=cursor.getInt(classidcolumnindex);
            ttmodeattclass item=new ttmodeattclass(id,subject,attended,total,-1,action,date,classid);
            list.add(item);
            cursor.moveToNext();
        }
        db.close();
        mdbhelper.close();
        cursor.close();
        return list;
    }

    /**
     * Collects the classid of every history row dated between the bounds, whatever its action; a
     * set makes the membership test in timetableMode direct and merges repeated ids.
     */
    private HashSet<Integer> getclassesfromhistory(long startTime,long endTime){
        HashSet<Integer> list=new HashSet<>();
        AttDbHelper mdbhelper=new AttDbHelper(this);
        SQLiteDatabase db=mdbhelper.getReadableDatabase();
        String[] projection={"classid"};
        String whereclause = "datetime BETWEEN ? AND ?";
        String[] selectionargs = new String[2];
        selectionargs[0]=""+startTime;
        selectionargs[1]=""+endTime;
        Cursor cursor=db.query("history",projection,whereclause,selectionargs,null,null,null);
        int classidcolumnindex=cursor.getColumnIndex("classid");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int classid=cursor.getInt(classidcolumnindex);
            list.add(classid);
            cursor.moveToNext();
        }
        db.close();
        mdbhelper.close();
        cursor.close();
        return list;
    }

    /**
     * Returns today's timetable classes with their subject names. Rows are matched on dayofweek
     * against Calendar's DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. The join maps
     * timetable.subjectid to attendance._id to get the name. Each stored start time keeps its time
     * of day but takes today's date.
     */
    private ArrayList<Timetable> getclassesfromtt(){
        ArrayList<Timetable> todayclasses=new ArrayList<>();
        AttDbHelper mdbhelper=new AttDbHelper(this);
        SQLiteDatabase db=mdbhelper.getReadableDatabase();
        String[] projection={"classid",
                "subject","starttime"};
        String whereclause = "dayofweek =?";
        // Concatenating with "" turns the day number into the string that selection arguments
        // need.
        String presentday=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)+"";
        String[] selectionargs = {presentday};
        Cursor cursor=db.query("timetable"+
                " INNER JOIN attendance"+
                " ON attendance._id"+
                " =timetable.subjectid",projection,whereclause,selectionargs,null,null,null);
        int classcolumnindex=cursor.getColumnIndex("classid");
        int subjectcolumnindex=cursor.getColumnIndex("subject");
        int starttimecolumnindex=cursor.getColumnIndex("starttime");
        cursor.moveToFirst();
        // One Calendar is reused across rows; setTimeInMillis resets all of its fields on each
        // pass.
        Calendar c=Calendar.getInstance();
        Calendar today=Calendar.getInstance();
        while(!cursor.isAfterLast()){
            int classid=cursor.getInt(classcolumnindex);
            String subjectname=cursor.getString(subjectcolumnindex);
            c.setTimeInMillis(cursor.getLong(starttimecolumnindex));
            // Example: a start time stored on a date weeks ago at 09:30 becomes today at 09:30;
            // hours, minutes, seconds and milliseconds are kept.
            c.set(Calendar.YEAR,today.get(Calendar.YEAR));
            c.set(Calendar.MONTH,today.get(Calendar.MONTH));
            c.set(Calendar.DAY_OF_MONTH,today.get(Calendar.DAY_OF_MONTH));
            Long time=c.getTimeInMillis();
            // Only the class id, the subject name and the moved time come from the row.
            Timetable classtoday=new Timetable(classid,-1,subjectname,"",time,-1);
            todayclasses.add(classtoday);
            cursor.moveToNext();
        }
        db.close();
        mdbhelper.close();
        cursor.close();
        return todayclasses;
    }

    /**
     * Rebuilds the subject list from the attendance table, one attclass per row with its id, name,
     * present and total counts and per-subject criteria.
     */
    private void getlist(){
        // clear() also empties the old list inside any adapter still holding it. When the new list
        // is empty, displayAllSubjectsModeDatabase takes that adapter off the list, so none of its
        // rows stay on screen.
        mfullattlist.clear();
        mfullattlist=new ArrayList<>();
        db=mDbHelper.getReadableDatabase();
        // Sorted by position, with ties in position broken by _id.
        mCursor=db.rawQuery("SELECT * FROM attendance ORDER BY position ,_id",null);
        int subjectcolumnindex=mCursor.getColumnIndex("subject");
        int attendedcolumnindex=mCursor.getColumnIndex("present");
        int totalcolumnindex=mCursor.getColumnIndex("total");
        int criteriacolumnindex=mCursor.getColumnIndex("criteria");
        int idcolumnindex=mCursor.getColumnIndex("_id");
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            int id=mCursor.getInt(idcolumnindex);
            String subject=mCursor.getString(subjectcolumnindex);
            int attended=mCursor.getInt(attendedcolumnindex);
            int total=mCursor.getInt(totalcolumnindex);
            int criteria=mCursor.getInt(criteriacolumnindex);
            attclass attobject=new attclass(id,subject,attended,total,criteria,db);
            mfullattlist.add(attobject);
            mCursor.moveToNext();
        }
        mCursor.close();
        db.close();
    }

    private void setinfobutton() {
        minfobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * The toolbar menu button opens the left drawer; item taps are handled in
     * onNavigationItemSelected.
     */
    private void setnavigationdrawer(){
        mdrawerlayout = findViewById(R.id.drawerlayout);
        NavigationView nv = findViewById(R.id.navigationview);
        nv.setNavigationItemSelectedListener(this);
        mnavmenubutton = findViewById(R.id.navmenubutton);
        mnavmenubutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdrawerlayout.openDrawer(Gravity.LEFT);
            }
        });
    }
    /**
     * Besides the goal area, this also wires the history, settings and timetable buttons.
     */
    public void setgoalbutton(){
        mgoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this,GetInfoActivity.class);
                startActivity(intent);
                // Setting incriteriaedit to 1 makes the next refreshdashboard, run from onStart on
                // return, reload the criteria text and inner circle, then reset the flag to -1.
                AttContract.AttEntry.incriteriaedit =1;
            }
        });
        findViewById(R.id.historybtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.settingsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TestActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.timetablebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TestActivity.this,TimeTableActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Sums present and total over all subjects and passes them to AttendanceStats as "Attended"
     * and "Totalclasses"; example: subjects at 8/10 and 5/6 give 13 and 16.
     */
    public void setattstatsbutton(){
        findViewById(R.id.statsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this, AttendanceStats.class);
                db = mDbHelper.getReadableDatabase();
                String QUERY = "SELECT SUM(present) as Presenttotal, SUM(total) as Totalclassestotal " + " FROM attendance";
                mCursor = db.rawQuery(QUERY, null);
                mCursor.moveToFirst();
                db.close();
                intent.putExtra("Attended", mCursor.getInt(0));
                intent.putExtra("Totalclasses", mCursor.getInt(1));
                mCursor.close();
                startActivity(intent);
            }
        });
    }
    /**
     * Reuses the shared message layout as a one-button notice. The no button is made INVISIBLE, so
     * it keeps its space in the layout, and the yes button is relabelled "Ok".
     */
    private void showwarning() {
        RelativeLayout mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        TextView mmessageheader = findViewById(R.id.messageheader);
        TextView mmessagedescription = findViewById(R.id.messagedescription);
        TextView yesbtn = findViewById(R.id.messageyesbtn);
        TextView nobtn = findViewById(R.id.messagenobtn);
        yesbtn.setText("Ok");
        nobtn.setVisibility(View.INVISIBLE);
        String warningheader="Note";
        mmessageheader.setText(warningheader);
        String warningdescription="If you were using 'All Subjects Mode' and want to shift to 'Timetable Mode', it is advised to do so from a new day to avoid any confusion which means if you have already marked an attendance today using 'All Subjects Mode', then donot use 'Timetable Mode' today, use it from tomorrow.";
        mmessagedescription.setText(warningdescription);
        mmessagedescription.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.errorred));
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwarningmessgelayout.setVisibility(View.GONE);
            }
        });
        mwarningmessgelayout.setVisibility(View.VISIBLE);
        // Ok sets the warning flag to false, so the tab listener won't show the notice again, then
        // hides it.
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(TestActivity.this).edit().putBoolean("flagv4.0.1timetable",false).commit();
                mwarningmessgelayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Two one-time notes kept in the "updatenoteflags" preferences file. Each flag defaults to
     * true and is set false when its button is pressed. The first note shows only when
     * functionhelper.isFirstInstall() is false and the second only when it is true, so at most one
     * appears at launch.
     */
    private void setupdatenoteview() {
        final SharedPreferences prefs = getSharedPreferences("updatenoteflags", MODE_PRIVATE);
        boolean flagv401 = prefs.getBoolean("flagv4.0.1note1",
                true);
        if(flagv401 && !functionhelper.isFirstInstall())
            findViewById(R.id.updatenoteview).setVisibility(View.VISIBLE);
        // Listeners are attached even when a note stays hidden, so the buttons work if the view is
        // shown later.
        findViewById(R.id.seedetailsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("flagv4.0.1note1",false).commit();
                Intent intent=new Intent(TestActivity.this,InfoActivity.class);
                startActivity(intent);
                findViewById(R.id.updatenoteview).setVisibility(View.GONE);
            }
        });
        flagv401 = prefs.getBoolean("flagv4.0.1note2",
                true);
        if(flagv401 && functionhelper.isFirstInstall())
            findViewById(R.id.configmessageview).setVisibility(View.VISIBLE);
        findViewById(R.id.configmessageokbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("flagv4.0.1note2",false).commit();
                findViewById(R.id.configmessageview).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs after onCreate and again on each return from a launched activity, so subjects,
     * timetable or history changes made there appear on the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("timetablemode",false)){
            displayAllSubjectsModeDatabase();
        }
        else
            timetableMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A criteria of -1 is taken to mean the value has not been loaded; it is then read from
        // the "userinfo" preferences.
        if (functionhelper.criteria == -1) {
            SharedPreferences profiledetail = getSharedPreferences("userinfo", MODE_PRIVATE);
            // -100 is used as the default on the next line, so with no stored criteria the view
            // shows "-100%".
            functionhelper.criteria = -100;
            functionhelper.criteria = profiledetail.getInt("criteria", functionhelper.criteria);
            String criteria = String.valueOf(functionhelper.criteria) + "%";
            mcriteriaview.setText(criteria);
            functionhelper.minnercircle.setValue(functionhelper.criteria);
        }
    }

    /**
     * Closes whatever database, helper and cursor the fields last held.
     */
    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        if (mDbHelper != null)
            mDbHelper.close();
        if (mCursor != null)
            mCursor.close();
        super.onDestroy();
    }

    /**
     * Back first closes an open drawer, then collapses an expanded bottom sheet, and only then
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(mdrawerlayout.isDrawerOpen(Gravity.LEFT))
            mdrawerlayout.closeDrawer(Gravity.LEFT);
        else if(mbottombehavior.getState()==BottomSheetBehavior.STATE_EXPANDED)
            mbottombehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            super.onBackPressed();
    }

    /**
     * Rebuilds All Subjects mode from the database. With no subjects it shows the how-to note;
     * otherwise it attaches a new Att_Adapter and layout manager, and in both cases it recomputes
     * the overall percentage.
     */
    public void displayAllSubjectsModeDatabase(){
        getlist();
        if(mfullattlist.isEmpty()){
            TextView heading =findViewById(R.id.emptynoteheading);
            TextView body=findViewById(R.id.emptynotebody);
            heading.setText("Looks like you have not added any subject");
            String emptynotebody="\n"+"To add subjects follow the following steps:\n"+"\n"+
                    "Step 1: Go to subjects catalog screen by clicking 'Subjects' option in the left navigation menu.\n"+"\n"+
                    "Step 2: Click on 'Add Subject' button on the bottom of the screen.\n"+"\n"+
                    "Step 3: Enter the name of the subject and click on 'Add' button.\n"+"\n"+
                    "Step 4: Similarly add all the subjects and that's it, you can come back here and start marking your attendance.\n"+"\n"+
                    "If you want to add a timetable, click on 'Timetable Mode' on the switch above and follow the required steps.";
            body.setText(emptynotebody);
            memptynote.setVisibility(View.VISIBLE);
            mfullattrecyclerview.setAdapter(null);
        }
        else{
            memptynote.setVisibility(View.GONE);
            // A new adapter is bound to the freshly built list, since getlist replaced the list
            // object.
            mfulladapter = new Att_Adapter(mfullattlist,this);
            mfullattrecyclerview.setAdapter(mfulladapter);
            mfullattrecyclerview.setLayoutManager(new LinearLayoutManager(this));
            ((SimpleItemAnimator) mfullattrecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        refreshdashboard();
    }

    /**
     * Updates the criteria display if an edit was flagged, then computes overall attendance. It
     * first counts subjects and, if there are any, divides total present by total classes.
     * Example: 13 present out of 16 gives 81.25. With no subjects or a total of zero it passes -1
     * instead.
     */
    public void refreshdashboard(){
        if(AttContract.AttEntry.incriteriaedit ==1) {
            AttContract.AttEntry.incriteriaedit =-1;
            functionhelper.minnercircle.setValue(functionhelper.criteria);
            String criteria = String.valueOf(functionhelper.criteria) + "%";
            mcriteriaview.setText(criteria);
        }
        db = mDbHelper.getReadableDatabase();
        // Only the row count of this query is used, to tell whether any subject exists before
        // summing.
        mCursor = db.query("attendance", new String[]{"_id"}, null, null, null, null, null);
        if (mCursor.getCount() != 0) {
            String QUERY = "SELECT SUM(present) as Presenttotal, SUM(total) as Totalclassestotal " +
                    " FROM attendance";
            mCursor.close();
            mCursor = db.rawQuery(QUERY, null);
            mCursor.moveToFirst();
            if (mCursor.getInt(1) != 0) {
                // Casting to float before dividing avoids integer division, which would make 13/16
                // come out as 0.
                functionhelper.setoverallatt(((float) mCursor.getInt(0) / (float) mCursor.getInt(1)) * 100);
            }
            else
                functionhelper.setoverallatt(-1);
        } else
            functionhelper.setoverallatt(-1);
        mCursor.close();
        db.close();
    }

    /**
     * Shows the day of month, the full month name in the default locale ("MMMM") and the year;
     * example: the 5th of March shows "5", "March" and the year.
     */
    public void setdate(){
        Calendar c= Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("MMMM");
        mdateview.setText(String.valueOf(c.get(Calendar.DATE)));
        mmonthview.setText(sdf.format(c.getTime()));
        myearview.setText(String.valueOf(c.get(Calendar.YEAR)));
    }
    /**
     * Sets up the account row in the drawer. Signed out, it reads "Sign In" and opens
     * MainActivity. Signed in, it shows the Firebase name and photo, and a popup offers logout,
     * which signs out of Firebase and the Facebook LoginManager. Both paths reset "logincheck" to
     * 0 and finish this activity.
     */
    public void setlogout(){
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser=mFirebaseAuth.getCurrentUser();
        LinearLayout menuoption=findViewById(R.id.logoutmenu);
        if(mFirebaseUser==null) {
            mprofilename.setText("Sign In");
            menuoption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TestActivity.this, MainActivity.class);
                    startActivity(intent);
                    // logincheck is reset to 0 in "userinfo" before finish, so the login state
                    // stored there matches the change.
                    getSharedPreferences("userinfo", MODE_PRIVATE).edit().putInt("logincheck", 0).apply();
                    finish();
                }
            });
        }
        else {
            profileName=mFirebaseUser.getDisplayName();
            Uri profileImage = mFirebaseUser.getPhotoUrl();
            Picasso.get().load(profileImage).into(mprofilepic);
            mprofilename.setText(profileName);
            menuoption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup=new PopupMenu(TestActivity.this,v);
                    MenuInflater inflater=popup.getMenuInflater();
                    inflater.inflate(R.menu.logoutmenu,popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if(item.getItemId()== R.id.logoutoption){
                                FirebaseAuth.getInstance().signOut();
                                LoginManager.getInstance().logOut();
                                Intent intent = new Intent(TestActivity.this, MainActivity.class);
                                startActivity(intent);
                                getSharedPreferences("userinfo", MODE_PRIVATE).edit().putInt("logincheck", 0).apply();
                                finish();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Closes the drawer first, then handles the item. Most items start their activity in a
     * CountDownTimer's onFinish, which delays the launch by 200 or 300 ms while the drawer closes;
     * onTick does nothing. Returning false means the tapped item is not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        mdrawerlayout.closeDrawer(Gravity.LEFT);
        if(menuItem.getItemId()== R.id.subjectsoption){
            new CountDownTimer(300,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, SubjectsActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.timetableoption){
            new CountDownTimer(300,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, TimeTableActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.historyoption){
            new CountDownTimer(300,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, HistoryActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.editattendanceoption){
            new CountDownTimer(300,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, EditAttendanceActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.editcriteriaoption){
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, GetInfoActivity.class);
                    startActivity(intent);
                    AttContract.AttEntry.incriteriaedit =1;
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.backupoption){
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, BackupActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.reportbugoption) {
            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the
            // resolveActivity check skips the launch when none is installed, avoiding
            // ActivityNotFoundException.
            Intent Email = new Intent(Intent.ACTION_SENDTO);
            Email.setData(Uri.parse("mailto:"));
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            Email.putExtra(Intent.EXTRA_SUBJECT, "Attendance Manager: Bug Report");
            if (Email.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(Email, "Send Email"));
            }
        }
        else if(menuItem.getItemId()== R.id.suggestionsoption) {
            Intent Email = new Intent(Intent.ACTION_SENDTO);
            Email.setData(Uri.parse("mailto:"));
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            Email.putExtra(Intent.EXTRA_SUBJECT, "Attendance Manager: Suggestions");
            if (Email.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(Email, "Send Email"));
            }
        }
        else if(menuItem.getItemId()== R.id.shareappoption) {
            // Shares a fixed plain-text message through the system chooser, with no delay.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Download Attendance Manager, an app that helps you maintain your attendance as well as bunk classes." + "\n" + "https://play.google.com/store/apps/details?id=com.vg.attendancemanager");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
        else if(menuItem.getItemId()== R.id.rateappoption) {
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The market URI opens the store app's page for this package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vg.attendancemanager"));
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.helpoption) {
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(TestActivity.this, HelpActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.settingsoption){
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent=new Intent(TestActivity.this,SettingsActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.reorderoption){
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent=new Intent(TestActivity.this,ReorderSubjectsActivity.class);
                    startActivity(intent);
                }
            }.start();
        }
        else if(menuItem.getItemId()== R.id.nav_reset || menuItem.getItemId()== R.id.nav_deleteall || menuItem.getItemId()== R.id.nav_editsubjects){
            // Maps the three items to "reset", "delete" or "edit", which DeleteActivity receives
            // as the "flag" extra; the value is final so the timer's inner class can capture it.
            final String flag = menuItem.getItemId()== R.id.nav_reset ? "reset" : menuItem.getItemId()== R.id.nav_deleteall ? "delete" : "edit";
            new CountDownTimer(200,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent=new Intent(TestActivity.this,DeleteActivity.class);
                    intent.putExtra("flag",flag);
                    startActivity(intent);
                }
            }.start();
        }
        // False is returned for every item, including ones that match no branch.
        return false;
    }
}
