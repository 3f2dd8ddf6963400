/*
 * Drives the dashboard, the criteria screen and the stats screen under Robolectric against SQLite
 * tables opened through the app's own helper. Each test seeds attendance and timetable rows
 * through db, stores a criteria in "userinfo" and launches TestActivity. It then taps views with
 * click or sheet, and checks both what the screen shows and what the tables hold, using counts,
 * actions and dots. Static criteria and edit flags are reset before every test because they
 * outlive any one activity. Screens the dashboard starts are caught as intents and, where a test
 * needs them, built on their own from those intents.
 */
package com.vg.attendancemanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.vg.attendancemanager.data.AttContract;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (TestActivity with Att_Adapter / TTmodeAdapter), GetInfoActivity and AttendanceStats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp-night")
public class DashboardTest {
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private SQLiteDatabase db;

    @Before
    public void reset() {
        functionhelper.criteria = -1;
        functionhelper.inpast = -1;
        AttContract.AttEntry.incriteriaedit = -1;
        db = new AttDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Inserts one attendance row and returns its _id. The _id serves as the timetable subjectid
     * and is compared with intent extras. The position value decides the row order on screen.
     */
    private long subject(String name, int present, int total, int position) {
        ContentValues v = new ContentValues();
        v.put("subject", name);
        v.put("present", present);
        v.put("total", total);
        v.put("position", position);
        return db.insert("attendance", null, v);
    }

    /** A timetable class of the subject today (day offset 0) at the given hour. */
    private void timetableClass(long subjectId, int hour, int dayOffset) {
        // A dayOffset of 1 gives tomorrow, whose class should not appear in today's timetable
        // list. Seconds and milliseconds keep the current clock's values, and dayofweek is taken
        // from the shifted date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        ContentValues v = new ContentValues();
        v.put("subjectid", subjectId);
        v.put("starttime", c.getTimeInMillis());
        v.put("dayofweek", c.get(Calendar.DAY_OF_WEEK));
        db.insert("timetable", null, v);
    }

    private void launch(int criteria) {
        // commit, not apply, so the value is on disk before the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putInt("criteria", criteria).commit();
        // setup runs create, start, post-create, resume and visible. Idling the looper afterwards
        // runs anything the activity posted.
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the dashboard for another screen and comes back. */
    private void comeBack() {
        // The pause, stop, restart and resume sequence is what the activity sees when it returns
        // from another screen, so any reload done on that path picks up changes the test made to
        // the database.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private View row(int i) {
        RecyclerView rv = activity.findViewById(R.id.fullattrecyclerview);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The tall
        // screen in @Config leaves room for all rows these tests create.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view; marks are stamped with the wall clock, so two taps never share a millisecond. */
    private static void click(View parent, int id) {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so the helper needs no throws clause.
            throw new RuntimeException(e);
        }
        parent.findViewById(id).performClick();
        // Idling runs work that the click posted, such as list refreshes, before the test reads
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the bottom sheet of a row and taps one of its options. */
    private void sheet(int row, int option) {
        click(row(row), R.id.bottomsheetdots);
        // The option is looked up from the window root, because the sheet is not inside the row.
        click(screen(), option);
    }

    private void nav(int item) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationview)).getMenu();
        menu.performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's handler; 500 ms of fake time then lets any
        // delayed posts run before started intents are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Intent started(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(a).getNextStartedActivity();
    }

    private String counts(String name) {
        try (Cursor c = db.rawQuery("SELECT present, total FROM attendance WHERE subject=?", new String[]{name})) {
            // "none" means no row has that name, as happens after a delete.
            return c.moveToFirst() ? c.getInt(0) + "/" + c.getInt(1) : "none";
        }
    }

    private String actions(String name) {
        StringBuilder s = new StringBuilder();
        // ORDER BY _id lists oldest first, so the text follows the order of marking; a present
        // then an absent gives "P A".
        try (Cursor c = db.rawQuery("SELECT action FROM history WHERE subject=? ORDER BY _id", new String[]{name})) {
            while (c.moveToNext()) s.append(c.getString(0)).append(' ');
        }
        return s.toString().trim();
    }

    /** The five recent dots of a row: W(hite) G(reen) R(ed) B(lue) O(range). */
    private String dots(View row) {
        // The two arrays line up with the letters of "WGRBO", so a match at index i gives that
        // letter. "?" means the color matched none of them.
        int[] ids = {R.id.recentdot1, R.id.recentdot2, R.id.recentdot3, R.id.recentdot4, R.id.recentdot5};
        int[] colors = {R.color.dotwhite, R.color.dotgreen, R.color.dotred, R.color.dotblue, R.color.dotorange};
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            int color = shadowOf((GradientDrawable) row.findViewById(id).getBackground()).getLastSetColor();
            char found = '?';
            for (int i = 0; i < colors.length; i++)
                if (activity.getResources().getColor(colors[i]) == color) found = "WGRBO".charAt(i);
            s.append(found);
        }
        return s.toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The goal tile opens GetInfoActivity in edit mode, whose button reads SAVE and whose seek bar
     * starts at the stored 60. The new 75 must reach the preferences and show on the dashboard
     * after returning.
     */
    @Test
    public void criteriaIsEditedFromGoalTileAndDrawer() {
        subject("Maths", 6, 10, 1);
        launch(60);
        assertEquals("60%", text(screen(), R.id.criteriaview));
        click(screen(), R.id.goal);
        Intent intent = started(activity);
        assertEquals(GetInfoActivity.class.getName(), intent.getComponent().getClassName());
        GetInfoActivity info = Robolectric.buildActivity(GetInfoActivity.class, intent).setup().get();
        assertEquals("SAVE", text(info.getWindow().getDecorView(), R.id.nextview));
        SeekBar seekBar = info.findViewById(R.id.seekbar);
        assertEquals(60, seekBar.getProgress());
        seekBar.setProgress(75);
        click(info.getWindow().getDecorView(), R.id.nextview);
        assertTrue(info.isFinishing());
        assertEquals(75, RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getInt("criteria", 0));
        comeBack();
        assertEquals("75%", text(screen(), R.id.criteriaview));
        // At 75%, 6/10 needs x more classes with (6+x)/(10+x) >= 0.75, that is 0.25x >= 1.5, so x
        // = 6.
        assertEquals("Status: Attend next 6 classes to get back on track", text(row(0), R.id.subject_status));
        nav(R.id.editcriteriaoption);
        assertEquals(GetInfoActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    // With no subjects left the dashboard still redraws the overall and an edited criteria
    @Test
    public void emptiedDashboardRedrawsOverallAndCriteria() {
        // 33.3% is 1 of 3 classes. The rows are deleted without the activity knowing, so coming
        // back must recompute the overall from an empty table and show "--", and still show the
        // new criteria.
        subject("Mathematics", 1, 1, 1);
        subject("Physics", 0, 2, 2);
        launch(60);
        assertEquals("33.3%", text(screen(), R.id.overallattendance));
        db.delete("attendance", null, null);
        click(screen(), R.id.goal);
        GetInfoActivity info = Robolectric.buildActivity(GetInfoActivity.class, started(activity)).setup().get();
        ((SeekBar) info.findViewById(R.id.seekbar)).setProgress(65);
        click(info.getWindow().getDecorView(), R.id.nextview);
        comeBack();
        assertEquals("--", text(screen(), R.id.overallattendance));
        assertEquals("65%", text(screen(), R.id.criteriaview));
    }

    /**
     * Physics is inserted first but with position 2, so Maths in row 0 shows that ordering follows
     * position. Physics at 9/10 may leave y classes while 9/(10+y) >= 0.75, so y = 2, and the
     * overall is 15/20 = 75%.
     */
    @Test
    public void allSubjectsListsAndMarks() {
        subject("Physics", 9, 10, 2);
        subject("Maths", 6, 10, 1);
        launch(75);
        assertEquals("75%", text(screen(), R.id.criteriaview));
        View maths = row(0);
        assertEquals("Maths", text(maths, R.id.subject_name));
        assertEquals("6/10", text(maths, R.id.subject_attendance));
        assertEquals("60%", text(maths, R.id.subject_percentage));
        assertEquals("Status: Attend next 6 classes to get back on track", text(maths, R.id.subject_status));
        assertEquals("Physics", text(row(1), R.id.subject_name));
        assertEquals("Status: On Track, You may leave next 2 classes", text(row(1), R.id.subject_status));
        assertEquals("75%", text(screen(), R.id.overallattendance));
        click(maths, R.id.add_present);
        click(row(0), R.id.add_absent);
        // A present and an absent take 6/10 to 7/12. The overall becomes 16/22, about 72.7%, and
        // the newest two dots, at the right, turn green then red.
        assertEquals("7/12", counts("Maths"));
        assertEquals("P A", actions("Maths"));
        assertEquals("7/12", text(row(0), R.id.subject_attendance));
        assertEquals("WWWGR", dots(row(0)));
        assertEquals("72.7%", text(screen(), R.id.overallattendance));
    }

    /**
     * Class cancelled and holiday are stored in the history and colour the dots blue and orange
     * but leave 6/10 alone. The positionclicked extra carries the subject's _id, not its list
     * index.
     */
    @Test
    public void bottomSheetMarksAndOpensScreens() {
        long id = subject("Maths", 6, 10, 1);
        launch(75);
        sheet(0, R.id.blclasscancelledoption);
        assertEquals("Success", toast());
        sheet(0, R.id.blholidayoption);
        assertEquals("CC Holiday", actions("Maths"));
        assertEquals("6/10", counts("Maths"));
        assertEquals("WWWBO", dots(row(0)));
        sheet(0, R.id.bleditattendance);
        Intent edit = started(activity);
        assertEquals(EditSubjectDetails.class.getName(), edit.getComponent().getClassName());
        assertEquals((int) id, edit.getIntExtra("positionclicked", -1));
        sheet(0, R.id.blcalhistoryoption);
        Intent calendar = started(activity);
        assertEquals(HistoryCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("Maths", calendar.getStringExtra("subjectname"));
    }

    /**
     * Undo with no history is refused. Each confirmed undo takes back only the newest mark: a
     * present, an absent, then a holiday, after which the history is empty and the dots are all
     * white. A newest history row with action "E" also makes undo refuse.
     */
    @Test
    public void undoTakesBackTheLastMarkOnly() {
        subject("Maths", 6, 10, 1);
        launch(75);
        sheet(0, R.id.blundooption);
        assertEquals("Cannot Undo", toast());
        click(row(0), R.id.add_present);
        sheet(0, R.id.blundooption);
        assertTrue(text(screen(), R.id.blundoeventfound).startsWith("Last Action Found: Present"));
        click(screen(), R.id.blundocfrmbutton);
        assertEquals("6/10", counts("Maths"));
        click(row(0), R.id.add_absent);
        sheet(0, R.id.blundooption);
        click(screen(), R.id.blundocfrmbutton);
        assertEquals("6/10", counts("Maths"));
        sheet(0, R.id.blholidayoption);
        sheet(0, R.id.blundooption);
        click(screen(), R.id.blundocfrmbutton);
        assertEquals("Success", toast());
        assertEquals("", actions("Maths"));
        assertEquals("6/10", text(row(0), R.id.subject_attendance));
        assertEquals("WWWWW", dots(row(0)));
        functionhelper.addtohistory(db, activity, "Maths", "E", "from 6/10 to 6/10");
        sheet(0, R.id.blundooption);
        assertEquals("Cannot Undo", toast());
    }

    // attclass: marks append to the last five, an undo beyond five drops the newest in memory
    @Test
    public void recentDotsFollowMarksAndUndo() {
        // Six marks take 6/10 to 9/14, and only the last five show, so the first P drops off.
        // Undoing the newest P gives 8/13 and shifts the dots right, bringing that first P back at
        // the left.
        subject("Maths", 6, 10, 1);
        launch(75);
        click(row(0), R.id.add_present);
        click(row(0), R.id.add_absent);
        sheet(0, R.id.blclasscancelledoption);
        sheet(0, R.id.blholidayoption);
        click(row(0), R.id.add_present);
        click(row(0), R.id.add_present);
        assertEquals("RBOGG", dots(row(0)));
        assertEquals("9/14", text(row(0), R.id.subject_attendance));
        sheet(0, R.id.blundooption);
        click(screen(), R.id.blundocfrmbutton);
        assertEquals("GRBOG", dots(row(0)));
        assertEquals("P A CC Holiday P", actions("Maths"));
        assertEquals("8/13", counts("Maths"));
        assertEquals("8/13", text(row(0), R.id.subject_attendance));
    }

    /**
     * Reset and delete both show a confirm screen, and "No" leaves 7/11. Reset sets 0/0 and
     * replaces the subject's history with a single Reset that undo will not take back. Delete
     * removes the subject's attendance, history and timetable rows, leaving Physics alone in the
     * list.
     */
    @Test
    public void resetAndDeleteAskFirst() {
        long id = subject("Maths", 6, 10, 1);
        subject("Physics", 9, 10, 2);
        timetableClass(id, 9, 0);
        launch(75);
        click(row(0), R.id.add_present);
        sheet(0, R.id.blresetoption);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bldeletescreen).getVisibility());
        assertEquals("Reset", text(screen(), R.id.bldelresheadmain));
        click(screen(), R.id.bldelresnobutton);
        assertEquals("7/11", counts("Maths"));
        sheet(0, R.id.blresetoption);
        click(screen(), R.id.bldelresyesbutton);
        assertEquals("0/0", counts("Maths"));
        assertEquals("Reset", actions("Maths"));
        assertEquals("0/0", text(row(0), R.id.subject_attendance));
        sheet(0, R.id.blundooption);
        assertEquals("Cannot Undo", toast());
        sheet(0, R.id.bldeleteoption);
        assertEquals("Delete Subject", text(screen(), R.id.bldelresheadmain));
        click(screen(), R.id.bldelresyesbutton);
        assertEquals("Deleted", toast());
        assertEquals("none", counts("Maths"));
        assertEquals("", actions("Maths"));
        assertEquals(0, db.rawQuery("SELECT * FROM timetable", null).getCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.fullattrecyclerview)).getAdapter().getItemCount());
        assertEquals("Physics", text(row(0), R.id.subject_name));
    }

    /**
     * The second tab lists only today's classes: three of them, since Physics at 12 is dated
     * tomorrow. Marking the 9 o'clock Maths class changes Maths' counts for its later class in row
     * 2 too, and coming back must not add more history rows. The extra-class entry opens
     * EditAttendanceActivity with fromtestactivity "yes".
     */
    @Test
    public void timetableModeListsTodaysClasses() {
        long maths = subject("Maths", 6, 10, 1);
        long physics = subject("Physics", 9, 10, 2);
        timetableClass(maths, 9, 0);
        timetableClass(physics, 10, 0);
        timetableClass(maths, 11, 0);
        timetableClass(physics, 12, 1);
        launch(75);
        ((TabLayout) activity.findViewById(R.id.tabModeSelector)).getTabAt(1).view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.fullattrecyclerview)).getAdapter().getItemCount());
        assertEquals("Maths", text(row(0), R.id.subject_name));
        assertEquals("Not Marked", text(row(0), R.id.actionview));
        assertEquals("Physics", text(row(1), R.id.subject_name));
        click(row(0), R.id.add_present);
        assertEquals("7/11", counts("Maths"));
        assertEquals("P Await", actions("Maths"));
        assertEquals("Present", text(row(0), R.id.actionview));
        assertEquals("7/11", text(row(2), R.id.subject_attendance));
        comeBack();
        assertEquals("P Await", actions("Maths"));
        assertEquals("Await", actions("Physics"));
        click(screen(), R.id.extraclasslayout);
        Intent extra = started(activity);
        assertEquals(EditAttendanceActivity.class.getName(), extra.getComponent().getClassName());
        assertEquals("yes", extra.getStringExtra("fromtestactivity"));
    }

    // ttmodeattclass: each switch of a class's mark moves the counts by its rule
    @Test
    public void timetableMarksFollowCountRules() {
        long maths = subject("Maths", 6, 10, 1);
        timetableClass(maths, 9, 0);
        timetableClass(maths, 11, 0);
        // Storing timetablemode before launch makes the dashboard open in timetable mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("timetablemode", true).commit();
        launch(75);
        int[] buttons = {R.id.add_present, R.id.add_present, R.id.add_absent, R.id.add_present, R.id.add_classcancelled,
                R.id.add_holiday, R.id.add_absent, R.id.add_holiday, R.id.add_present};
        // From 6/10: P gives 7/11; P again changes nothing; A from P gives 6/11; P gives 7/11; CC
        // from P gives 6/10; Holiday from CC keeps 6/10; A from Holiday gives 6/11; Holiday gives
        // 6/10; P gives 7/11. Only the first history word is compared, and it must follow every
        // mark.
        String[] expected = {"7/11 P", "7/11 P", "6/11 A", "7/11 P", "6/10 CC", "6/10 Holiday", "6/11 A", "6/10 Holiday", "7/11 P"};
        for (int i = 0; i < buttons.length; i++) {
            click(row(0), buttons[i]);
            String counts = counts("Maths");
            assertEquals(expected[i], counts + " " + actions("Maths").split(" ")[0]);
            assertEquals(counts, text(row(0), R.id.subject_attendance));
            assertEquals(counts, text(row(1), R.id.subject_attendance));
        }
        assertEquals("Present", text(row(0), R.id.actionview));
        // 7/11 at 75% needs x with 0.25x >= 1.25, so x = 5. In this mode the text lacks "next".
        assertEquals("Status: Attend 5 classes to get back on track", text(row(0), R.id.subject_status));
    }

    /**
     * The stats screen sums all subjects to 15/20, which is 75%. One more absence would make it
     * 15/21, about 71.4%, hence "can't miss".
     */
    @Test
    public void statsShowTheSums() {
        subject("Maths", 6, 10, 1);
        subject("Physics", 9, 10, 2);
        launch(75);
        click(screen(), R.id.statsbtn);
        Intent intent = started(activity);
        assertEquals(AttendanceStats.class.getName(), intent.getComponent().getClassName());
        View stats = Robolectric.buildActivity(AttendanceStats.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("15", text(stats, R.id.classesattended));
        assertEquals("20", text(stats, R.id.totalclasses));
        assertEquals("75%", text(stats, R.id.circlevalue));
        assertEquals("Status: On Track, You can't miss the next class", text(stats, R.id.overallstatus));
    }

    private String statsStatus(int present, int total) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttendanceStats.class)
                .putExtra("Attended", present).putExtra("Totalclasses", total);
        return text(Robolectric.buildActivity(AttendanceStats.class, i).setup().get().getWindow().getDecorView(), R.id.overallstatus);
    }

    /**
     * At 75%: 6/7 may drop one class (6/8 = 75%, 6/9 is below). 8/10 falls to 72.7% after one
     * absence. 5/7 needs 1 class and 1/3 needs 5. At 70%, 5/10 needs 0.3x >= 2, so 7, and 9/10 may
     * drop 2 (9/12 = 75%, 9/13 is about 69.2%). At 0%, only "On Track" shows.
     */
    @Test
    public void statusAdviceNumbers() {
        subject("A", 6, 7, 1);
        subject("B", 8, 10, 2);
        subject("C", 5, 7, 3);
        subject("D", 1, 3, 4);
        launch(75);
        assertEquals("Status: On Track, You may leave next class", text(row(0), R.id.subject_status));
        assertEquals("Status: On Track, You can't miss the next class", text(row(1), R.id.subject_status));
        assertEquals("Status: Attend next class to get back on track", text(row(2), R.id.subject_status));
        assertEquals("Status: Attend next 5 classes to get back on track", text(row(3), R.id.subject_status));
        assertEquals("33.3%", text(row(3), R.id.subject_percentage));
        functionhelper.criteria = 70;
        assertEquals("Status: Attend next 7 classes to get back on track", statsStatus(5, 10));
        assertEquals("Status: On Track, You may leave next 2 classes", statsStatus(9, 10));
        functionhelper.criteria = 0;
        assertEquals("Status: On Track", statsStatus(0, 10));
    }

    /**
     * With no subjects the empty note shows and the overall reads "--". A 0/0 subject shows a bare
     * "Status:" and 0%. One present makes the overall 1/1 = 100%, and undoing it returns to "--".
     * Stats with 0/0 ask the user to start attending.
     */
    @Test
    public void overallIsEmptyWhenNothingCounted() {
        launch(75);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptynote).getVisibility());
        assertEquals("--", text(screen(), R.id.overallattendance));
        subject("Maths", 0, 0, 1);
        comeBack();
        assertEquals(View.GONE, activity.findViewById(R.id.emptynote).getVisibility());
        assertEquals("Status:", text(row(0), R.id.subject_status));
        assertEquals("0%", text(row(0), R.id.subject_percentage));
        assertEquals("--", text(screen(), R.id.overallprogresstext));
        click(row(0), R.id.add_present);
        assertEquals("100%", text(screen(), R.id.overallprogresstext));
        sheet(0, R.id.blundooption);
        click(screen(), R.id.blundocfrmbutton);
        assertEquals("--", text(screen(), R.id.overallattendance));
        assertEquals("Start attending classes to get status", statsStatus(0, 0));
    }

    /**
     * Before any mail app resolves ACTION_SENDTO with mailto, the bug option starts nothing. After
     * one is registered, each mail option starts a chooser wrapping the email intent with its own
     * subject. Share wraps an ACTION_SEND that carries the store id, and rate opens a market URI
     * directly.
     */
    @Test
    public void drawerExtrasOpenMailShareAndMarket() {
        launch(75);
        nav(R.id.reportbugoption);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        nav(R.id.reportbugoption);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Attendance Manager: Bug Report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        nav(R.id.suggestionsoption);
        email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Attendance Manager: Suggestions", email.getStringExtra(Intent.EXTRA_SUBJECT));
        nav(R.id.shareappoption);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.vg.attendancemanager"));
        nav(R.id.rateappoption);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.vg.attendancemanager", rate.getDataString());
    }
}
