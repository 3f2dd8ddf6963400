/*
 * Robolectric tests for the subject list, subject editing, weekly timetable, past-attendance
 * editing and history screens. Each test writes subjects, history entries and timetable classes
 * directly through `db`, launches a screen and works its views and picker dialogs. It then checks
 * the database with the single-value queries `str` and `num`, and checks the views with `row`,
 * `text` and `find`. The main looper is paused, so `row`, `pickDate` and explicit `idleMainLooper`
 * calls let posted UI work run before assertions. The helper is opened before each test and closed
 * after it.
 */
package com.vg.attendancemanager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vg.attendancemanager.Adapters.ttpageradapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subjects, edit subject, timetable, edit attendance and history screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Reads one subject's counts as "present/total"; `stringForQuery` takes the first row, so it
     * is only used where a single subject exists.
     */
    private static final String COUNTS = "SELECT present||'/'||total FROM attendance";
    /**
     * Kept as a field so `close` can release the database after each test.
     */
    private AttDbHelper helper;
    private SQLiteDatabase db;

    @Before
    public void open() {
        helper = new AttDbHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
    }

    @After
    public void close() {
        // Closes the connection opened in `open`, so the next test opens its own.
        helper.close();
    }

    @Test
    public void subjectsListAddAndEdit() {
        // Chem has position 2 and Bio position 1, so Bio is listed first.
        subject("Chem", 1, 2, 2);
        long bio = subject("Bio", 0, 0, 1);
        SubjectsActivity act = Robolectric.buildActivity(SubjectsActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.subjectsrview);
        assertEquals("Bio", text(row(rv, 0, R.id.subjectname)));
        // The count line has two spaces before "Total Classes".
        assertEquals("Present: 1  Total Classes: 2", text(row(rv, 1, R.id.attendance)));

        act.findViewById(R.id.addclassbutton).performClick();
        // The padded name " Maths " is stored as "Maths", since the lookup by exact name finds it.
        fill(act, " Maths ", "3", "4");
        assertEquals("Success", toast());
        assertEquals("3/4", str("SELECT present||'/'||total FROM attendance WHERE subject=?", "Maths"));
        // Adding a subject logs exactly one SA history entry.
        assertEquals(1, num("SELECT COUNT(*) FROM history WHERE subject=? AND action='SA'", "Maths"));
        assertEquals(View.GONE, act.findViewById(R.id.addsubjectscreen).getVisibility());
        // The new subject is listed third, after Bio and Chem.
        assertEquals("Maths", text(row(rv, 2, R.id.subjectname)));

        // Row 0 is Bio; its edit icon must pass Bio's `_id`, not the list position.
        row(rv, 0, R.id.editicon).performClick();
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EditSubjectDetails.class.getName(), edit.getComponent().getClassName());
        assertEquals(bio, edit.getIntExtra("positionclicked", -1));
    }

    @Test
    public void subjectsAddErrorsAddNothing() {
        // Four invalid inputs, each with its own message: a blank name after trimming, presents
        // above the total, a name matching "Maths" in another case, and an empty presents field.
        subject("Maths", 0, 0, 1);
        SubjectsActivity act = Robolectric.buildActivity(SubjectsActivity.class).setup().get();
        act.findViewById(R.id.addclassbutton).performClick();
        fill(act, " ", "0", "0");
        assertEquals("Error: Subject Name is empty", toast());
        fill(act, "Physics", "5", "4");
        assertEquals("Error: Number of presents cannot be greater than total classes", toast());
        fill(act, "mATHS", "0", "0");
        assertEquals("Error: Subject Already Exists", toast());
        fill(act, "Physics", "", "4");
        assertEquals("Error: Number of classes must be a whole number", toast());
        // None of the refused attempts may leave a subject or a history row behind.
        assertEquals(1, num("SELECT COUNT(*) FROM attendance"));
        assertEquals(0, num("SELECT COUNT(*) FROM history"));
    }

    @Test
    public void subjectsResetAndDeleteAskFirst() {
        // A class on Monday, plus SA and P history entries, give Reset and Delete something to
        // clear.
        long id = subject("Maths", 3, 4, 1);
        history("Maths", "SA", today(8, 0), -1, " ");
        history("Maths", "P", today(9, 0), -1, " ");
        timetable(id, 9, 0, Calendar.MONDAY);
        SubjectsActivity act = Robolectric.buildActivity(SubjectsActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.subjectsrview);
        View warning = act.findViewById(R.id.warningmessagelayout);

        // The reset icon only shows the warning; No hides it and keeps 3/4.
        row(rv, 0, R.id.reseticon).performClick();
        assertEquals(View.VISIBLE, warning.getVisibility());
        act.findViewById(R.id.messagenobtn).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals("3/4", str(COUNTS));

        row(rv, 0, R.id.reseticon).performClick();
        act.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("0/0", str(COUNTS));
        // Reset keeps the SA entry, drops the P entry and appends a Reset entry that records the
        // old counts.
        assertEquals("SA,Reset", str("SELECT group_concat(action) FROM (SELECT action FROM history ORDER BY _id)"));
        assertEquals("from 3/4 to 0/0", str("SELECT description FROM history WHERE action='Reset'"));
        assertEquals("Present: 0  Total Classes: 0", text(row(rv, 0, R.id.attendance)));

        // Delete must remove the subject, its history and its timetable class together, leaving
        // the list empty.
        row(rv, 0, R.id.deleteicon).performClick();
        assertEquals("Delete Subject", text(act.findViewById(R.id.messageheader)));
        act.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("Deleted", toast());
        assertEquals(0, num("SELECT (SELECT COUNT(*) FROM attendance)+(SELECT COUNT(*) FROM history)+(SELECT COUNT(*) FROM timetable)"));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void editSubjectRenamesAndRecounts() {
        // Maths has one P history entry so the rename can be seen carrying it over to the new
        // name.
        long id = subject("Maths", 6, 10, 1);
        history("Maths", "P", today(9, 0), -1, " ");
        EditSubjectDetails act = editSubject(id);
        // Current values are shown only as hints, so a field left blank keeps its value: total
        // stays 10 here.
        assertEquals("Maths", ((EditText) act.findViewById(R.id.editsubjectname)).getHint().toString());
        assertEquals("6", ((EditText) act.findViewById(R.id.editsubjectpresent)).getHint().toString());
        assertEquals("10", ((EditText) act.findViewById(R.id.editsubjecttotal)).getHint().toString());

        ((EditText) act.findViewById(R.id.editsubjectname)).setText("Physics");
        ((EditText) act.findViewById(R.id.editsubjectpresent)).setText("7");
        act.findViewById(R.id.doneicon).performClick();
        assertEquals("Success", toast());
        assertTrue(act.isFinishing());
        assertEquals("Physics 7/10", str("SELECT subject||' '||present||'/'||total FROM attendance"));
        // By `_id`: the moved P entry, then N for the rename with "earlier Maths", then E for the
        // count change with "from 6/10 to 7/10".
        assertEquals("P,N,E", str("SELECT group_concat(action) FROM (SELECT action FROM history WHERE subject='Physics' ORDER BY _id)"));
        assertEquals("earlier Maths", str("SELECT description FROM history WHERE action='N'"));
        assertEquals("from 6/10 to 7/10", str("SELECT description FROM history WHERE action='E'"));
    }

    @Test
    public void editSubjectRefusesBadCountsAndDuplicateName() {
        long id = subject("Maths", 6, 10, 1);
        subject("Chem", 0, 0, 2);
        EditSubjectDetails act = editSubject(id);
        ((EditText) act.findViewById(R.id.editsubjectpresent)).setText("11");
        act.findViewById(R.id.doneicon).performClick();
        assertEquals("Error: Number of attended classes must not be greater than total classes", toast());
        assertEquals("Maths 6/10", str("SELECT subject||' '||present||'/'||total FROM attendance WHERE _id=?", "" + id));

        ((EditText) act.findViewById(R.id.editsubjectpresent)).setText("");
        ((EditText) act.findViewById(R.id.editsubjectname)).setText("chem");
        ((EditText) act.findViewById(R.id.editsubjecttotal)).setText("12");
        act.findViewById(R.id.doneicon).performClick();
        assertEquals("Error: Subject Already Exists", toast());
        assertFalse(act.isFinishing());
        assertEquals("Maths 6/10", str("SELECT subject||' '||present||'/'||total FROM attendance WHERE _id=?", "" + id));
        assertEquals(0, num("SELECT COUNT(*) FROM history"));
    }

    @Test
    public void timetableAddsClassToTodaysPage() {
        subject("Maths", 0, 0, 1);
        TimeTableActivity tt = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        // Maps Calendar's day (SUNDAY = 1) to a page with Monday first: MONDAY 2 gives 0, SUNDAY 1
        // gives 6, WEDNESDAY 4 gives 2.
        int page = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(page, ((ViewPager) tt.findViewById(R.id.ttviewpager)).getCurrentItem());

        tt.findViewById(R.id.addclassbutton).performClick();
        // The add screen is started for a result and told which page it came from.
        Intent add = shadowOf(tt).getNextStartedActivityForResult().intent;
        assertEquals(page, add.getIntExtra("pageposition", -1));
        AddClassActivity ac = Robolectric.buildActivity(AddClassActivity.class, add).setup().get();
        ac.findViewById(R.id.doneicon).performClick();
        // The expected text ends with a space, as the screen shows it.
        assertEquals("Subject not selected ", toast());
        assertEquals(0, num("SELECT COUNT(*) FROM timetable"));

        ((Spinner) ac.findViewById(R.id.subjectspinner)).setSelection(1);
        ac.findViewById(R.id.addclassstartchooser).performClick();
        pickTime(9, 15);
        ((SeekBar) ac.findViewById(R.id.classlenseekbar)).setProgress(9);
        ((EditText) ac.findViewById(R.id.enterroomnoview)).setText("B12");
        ac.findViewById(R.id.doneicon).performClick();
        // Result code 1, and the class is stored for today's Calendar day number.
        assertEquals(1, shadowOf(ac).getResultCode());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + " 45 B12",
                str("SELECT dayofweek||' '||classlength||' '||location FROM timetable"));

        // The result is handed back by hand, and the looper is idled so the page reloads and shows
        // the new class's time range and room.
        shadowOf(tt).receiveResult(add, 1, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(find(tt.getWindow().getDecorView(), "09:15 AM - 10:00 AM"));
        assertNotNull(find(tt.getWindow().getDecorView(), "B12"));
    }

    /** Editing moves only today's history row of the class; deleting drops only today's Await rows. */
    @Test
    public void timetableEditMovesTodaysRowAndDeleteDropsTodaysAwait() throws Exception {
        // One class at 9:00 today, with Await entries for it today and yesterday and a P entry at
        // 11:00, so edit and delete can be seen to act only on today's Await entry.
        long subject = subject("Maths", 0, 0, 1);
        long cls = timetable(subject, 9, 0, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        long todays = history("Maths", "Await", today(9, 0), cls, null);
        Calendar yesterday = today(9, 0);
        yesterday.add(Calendar.DATE, -1);
        long old = history("Maths", "Await", yesterday, cls, null);
        long marked = history("Maths", "P", today(11, 0), cls, null);
        TimeTableActivity tt = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        View root = tt.getWindow().getDecorView();
        // The SwipeRefreshLayout is taken as the fourth parent of the "Edit" label, which depends
        // on the page layout's nesting.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(root, "Edit").getParent().getParent().getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // A pull from y 10 down to 1000 in 20 px steps is long enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 1000; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric does not draw, so the spinner's move animation is ended by hand
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(find(swipe, android.widget.ImageView.class));
        assertFalse(swipe.isRefreshing());
        ShadowLooper.idleMainLooper();

        ((View) find(root, "Edit").getParent()).performClick();
        Intent edit = shadowOf(tt).getNextStartedActivity();
        AddClassActivity ac = Robolectric.buildActivity(AddClassActivity.class, edit).setup().get();
        assertEquals("Edit Class", text(ac.findViewById(R.id.toolbartext)));
        assertEquals("Maths", text(ac.findViewById(R.id.ineditsubjectname)));
        assertEquals("09:00 AM", text(ac.findViewById(R.id.starttimeview)));
        // New start 10:30, progress 10 (50 minutes), room C3.
        ac.findViewById(R.id.addclassstartchooser).performClick();
        pickTime(10, 30);
        ((SeekBar) ac.findViewById(R.id.classlenseekbar)).setProgress(10);
        ((EditText) ac.findViewById(R.id.enterroomnoview)).setText("C3");
        ac.findViewById(R.id.doneicon).performClick();
        assertEquals("50 C3", str("SELECT classlength||' '||location FROM timetable"));
        // Today's Await entry moves to 10:30 today, while yesterday's entry keeps its old time.
        assertEquals(today(10, 30).getTimeInMillis(), num("SELECT datetime FROM history WHERE _id=?", "" + todays));
        assertEquals(yesterday.getTimeInMillis(), num("SELECT datetime FROM history WHERE _id=?", "" + old));
        ShadowLooper.idleMainLooper();
        assertNotNull(find(root, "10:30 AM - 11:20 AM"));

        ((View) find(root, "Delete").getParent()).performClick();
        assertEquals(View.VISIBLE, tt.findViewById(R.id.warningmessagelayout).getVisibility());
        // the page is reloaded with an earlier class while the dialog is open; Yes still deletes the tapped class
        long early = timetable(subject, 8, 0, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int page = ((ViewPager) tt.findViewById(R.id.ttviewpager)).getCurrentItem();
        TimeTableActivity.mttadapterarray[page].changelist(ttpageradapter.getlist(page, tt));
        ShadowLooper.idleMainLooper();
        tt.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("Success", toast());
        // Only the early class is left, so Yes deleted the 10:30 class and not whatever now sits
        // at the tapped position.
        assertEquals(early, num("SELECT classid FROM timetable"));
        ShadowLooper.idleMainLooper();
        assertNotNull(find(root, "08:00 AM - 09:00 AM"));
        assertNull(find(root, "10:30 AM - 11:20 AM"));
        // Only today's Await entry is gone; yesterday's Await and the P entry remain.
        assertEquals(old + "," + marked, str("SELECT group_concat(_id) FROM (SELECT _id FROM history ORDER BY _id)"));
    }

    @Test
    public void editAttendanceAddsClassAndBrowsesDays() {
        subject("Maths", 3, 4, 1);
        // The screen opens on today, with the day label formatted by `mformatweekday`.
        EditAttendanceActivity ea = Robolectric.buildActivity(EditAttendanceActivity.class).setup().get();
        TextView day = ea.findViewById(R.id.pastattday);
        assertEquals(functionhelper.mformatweekday.format(Calendar.getInstance().getTime()), text(day));
        RecyclerView rv = ea.findViewById(R.id.fullattrecyclerview);

        // The add sheet checks the subject first, then the action. Present at 08:05 raises 3/4 to
        // 4/5 and logs P at exactly 08:05 today.
        ea.findViewById(R.id.addclassbutton).performClick();
        ea.findViewById(R.id.bladdbtn).performClick();
        assertEquals("Subject not selected", toast());
        ((Spinner) ea.findViewById(R.id.subjectspinner)).setSelection(1);
        ea.findViewById(R.id.bladdbtn).performClick();
        assertEquals("Action not selected", toast());
        ea.findViewById(R.id.add_present).performClick();
        ea.findViewById(R.id.classtimechooser).performClick();
        pickTime(8, 5);
        ea.findViewById(R.id.bladdbtn).performClick();
        assertEquals("4/5", str(COUNTS));
        assertEquals(today(8, 5).getTimeInMillis(), num("SELECT datetime FROM history WHERE action='P' AND subject='Maths'"));
        assertEquals("Present", text(row(rv, 0, R.id.actionview)));
        // The time label ends with " | ".
        assertEquals("08:05 AM | ", text(row(rv, 0, R.id.timeview)));

        // Yesterday has no entries; Next returns to today's single row.
        ea.findViewById(R.id.pastattprevbtn).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(functionhelper.mformatweekday.format(yesterday.getTime()), text(day));
        assertEquals(0, rv.getAdapter().getItemCount());
        ea.findViewById(R.id.pastattnextbtn).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void editAttendanceFromDashboardOpensExtraClassSheet() {
        // The `fromtestactivity` extra with "yes" relabels the sheet as "Add Extra Class" and
        // opens it on its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAttendanceActivity.class).putExtra("fromtestactivity", "yes");
        EditAttendanceActivity ea = Robolectric.buildActivity(EditAttendanceActivity.class, intent).setup().get();
        assertEquals("Add Extra Class", text(ea.findViewById(R.id.addclasstext)));
        // A second of idling lets the sheet finish expanding before its state and the dimmed
        // background are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(ea.findViewById(R.id.bottomsheet_extraclass)).getState());
        assertEquals(View.VISIBLE, ea.findViewById(R.id.dimscreen).getVisibility());
    }

    /** Re-marking moves the counts as the actions demand, and keeps other rows of the subject in step. */
    @Test
    public void pastAttmodeCountRules() {
        // Row 0 is the 8:00 Await entry tied to class 5; row 1 is the 9:00 extra entry with
        // classid -1.
        subject("Maths", 3, 4, 1);
        long timetabled = history("Maths", "Await", today(8, 0), 5, null);
        long extra = history("Maths", "Await", today(9, 0), -1, null);
        EditAttendanceActivity ea = Robolectric.buildActivity(EditAttendanceActivity.class).setup().get();
        RecyclerView rv = ea.findViewById(R.id.fullattrecyclerview);
        assertEquals("Not Marked", text(row(rv, 0, R.id.actionview)));

        // Not Marked to Present adds one to both counts: 3/4 to 4/5. Marking Present again changes
        // nothing, and row 1 to Present gives 5/6.
        row(rv, 0, R.id.add_present).performClick();
        assertEquals("4/5", str(COUNTS));
        assertEquals("P", str("SELECT action FROM history WHERE _id=?", "" + timetabled));
        row(rv, 0, R.id.add_present).performClick();
        assertEquals("4/5", str(COUNTS));
        row(rv, 1, R.id.add_present).performClick();
        assertEquals("5/6", str(COUNTS));
        // Present to Absent takes one present (4/6); Absent to Holiday takes one class (4/5);
        // Holiday to CC changes nothing; CC to Absent adds one class (4/6).
        row(rv, 0, R.id.add_absent).performClick();
        assertEquals("4/6", str(COUNTS));
        row(rv, 0, R.id.add_holiday).performClick();
        assertEquals("4/5", str(COUNTS));
        assertEquals("Holiday", str("SELECT action FROM history WHERE _id=?", "" + timetabled));
        row(rv, 0, R.id.add_classcancelled).performClick();
        assertEquals("4/5", str(COUNTS));
        assertEquals("CC", str("SELECT action FROM history WHERE _id=?", "" + timetabled));
        row(rv, 0, R.id.add_absent).performClick();
        assertEquals("4/6", str(COUNTS));
        // Present to CC on the extra row removes one present and one class: 5/6 would become 4/5,
        // here 4/6 becomes 3/5.
        row(rv, 1, R.id.add_classcancelled).performClick();
        assertEquals("3/5", str(COUNTS));

        // Deleting the Absent class takes one class (3/5 to 3/4) and keeps the entry, relabelled
        // "Deleted Class". It drops off the list, so row 0 is then the extra entry.
        row(rv, 0, R.id.deleteclass).performClick();
        ea.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("3/4", str(COUNTS));
        assertEquals("Deleted Class", str("SELECT action FROM history WHERE _id=?", "" + timetabled));
        // Deleting the cancelled extra class leaves the counts alone and removes its history entry
        // entirely.
        row(rv, 0, R.id.deleteclass).performClick();
        ea.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("3/4", str(COUNTS));
        assertEquals(0, num("SELECT COUNT(*) FROM history WHERE _id=?", "" + extra));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void historyListsThisMonthNewestFirst() {
        // The from-date defaults to the 1st of this month, so only today's two entries show,
        // newest first.
        historyRows();
        HistoryActivity act = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(functionhelper.mformatchooserdate.format(first.getTime()), text(act.findViewById(R.id.fromhistorydate)));
        RecyclerView rv = act.findViewById(R.id.historyrecyclerview);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Maths", text(row(rv, 0, R.id.historysubjectview)));
        // The Present entry, whose description is a single space, shows no description part; the
        // Edited entry appends its description.
        assertEquals("● 10:00 AM ● Present", text(row(rv, 0, R.id.historyactionview)));
        assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), text(row(rv, 0, R.id.historydateview)));
        assertEquals("● 09:00 AM ● Edited ● from 6/10 to 7/10", text(row(rv, 1, R.id.historyactionview)));
        // Only the first row of a day shows the date; the next row's date is invisible.
        assertEquals(View.INVISIBLE, row(rv, 1, R.id.historydateview).getVisibility());
    }

    @Test
    public void historyDateBoxesAndDeleteAll() throws Exception {
        // Setting the from-date to the last day of the previous month brings in the Chem entry as
        // the third row.
        Calendar old = historyRows();
        HistoryActivity act = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.historyrecyclerview);
        act.findViewById(R.id.fromhistorybox).performClick();
        pickDate(old);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("● 12:00 PM ● Subject Added", text(row(rv, 2, R.id.historyactionview)));
        // Setting the to-date to that same day leaves just that one entry.
        act.findViewById(R.id.tohistorybox).performClick();
        pickDate(old);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(functionhelper.mformatchooserdate.format(old.getTime()), text(act.findViewById(R.id.tohistorydate)));

        // The three-dot menu opens in its own popup window, so window root views are searched for
        // the one that shows "Delete History".
        act.findViewById(R.id.historythreedot).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = null;
        for (View v : windowViews()) if (find(v, "Delete History") != null) menu = (ListView) find(v, ListView.class);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.deletehistoryscreen).getVisibility());
        // Confirming deletes every history entry and empties the list.
        act.findViewById(R.id.delhistoryyesbutton).performClick();
        assertEquals("Success", toast());
        assertEquals(0, num("SELECT COUNT(*) FROM history"));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    // ---- helpers ----

    private long subject(String name, int present, int total, int position) {
        // Unlike the plain attendance insert, the position is set explicitly so list order is
        // fixed by the test.
        ContentValues cv = new ContentValues();
        cv.put("subject", name);
        cv.put("present", present);
        cv.put("total", total);
        cv.put("position", position);
        return db.insert("attendance", null, cv);
    }

    /**
     * The description is left unset when null, so the column keeps its default. Returns the new
     * `_id`.
     */
    private long history(String subject, String action, Calendar when, long classid, String description) {
        ContentValues cv = new ContentValues();
        cv.put("subject", subject);
        cv.put("action", action);
        cv.put("datetime", when.getTimeInMillis());
        cv.put("classid", classid);
        if (description != null) cv.put("description", description);
        return db.insert("history", null, cv);
    }

    /** A class stored as AddClassActivity stores it: the time of day on its fixed date. */
    private long timetable(long subject, int hour, int minute, int dayofweek) {
        Calendar start = Calendar.getInstance();
        // Day 0 of January rolls back to the last day of the previous year under Calendar's
        // lenient fields, which gives the fixed date; the length is always 60 and the room "A1".
        start.set(2000, 0, 0, hour, minute, 0);
        start.set(Calendar.MILLISECOND, 0);
        ContentValues cv = new ContentValues();
        cv.put("subjectid", subject);
        cv.put("starttime", start.getTimeInMillis());
        cv.put("classlength", 60);
        cv.put("location", "A1");
        cv.put("dayofweek", dayofweek);
        return db.insert("timetable", null, cv);
    }

    /** Today 09:00 Edited and 10:00 Present, and one entry on the day before the 1st; returns that day. */
    private Calendar historyRows() {
        history("Maths", "E", today(9, 0), -1, "from 6/10 to 7/10");
        history("Maths", "P", today(10, 0), -1, " ");
        // Setting the 1st and then stepping back one day gives the previous month's last day,
        // which lies before the default from-date.
        Calendar old = today(12, 0);
        old.set(Calendar.DAY_OF_MONTH, 1);
        old.add(Calendar.DATE, -1);
        history("Chem", "SA", old, -1, " ");
        return old;
    }

    private static Calendar today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so these times compare exactly with times picked in
        // the dialogs, which carry no seconds.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private EditSubjectDetails editSubject(long id) {
        // The id is passed as an int because the screen reads `positionclicked` with
        // `getIntExtra`.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSubjectDetails.class).putExtra("positionclicked", (int) id);
        return Robolectric.buildActivity(EditSubjectDetails.class, intent).setup().get();
    }

    private static void fill(SubjectsActivity act, String name, String present, String total) {
        ((EditText) act.findViewById(R.id.addsubjectname)).setText(name);
        ((EditText) act.findViewById(R.id.initialpresents)).setText(present);
        ((EditText) act.findViewById(R.id.initialtotalclasses)).setText(total);
        // Add validates the three fields and reports the outcome as a toast.
        act.findViewById(R.id.addsubjectaddbtn).performClick();
    }

    private static void pickTime(int hour, int minute) {
        // Assumes the most recent dialog is the time picker the last click opened. Pressing the
        // positive button runs the screen's listener with the updated time.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickDate(Calendar day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the list reload posted by the date listener finish before the caller counts
        // items.
        ShadowLooper.idleMainLooper();
    }

    private String str(String sql, String... args) {
        // First column of the first row; `stringForQuery` throws when the query returns no rows.
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    private long num(String sql, String... args) {
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    /**
     * Scrolling binds the row's holder and idling lays it out. The holder is null, and this
     * throws, if the position is still not laid out.
     */
    private static View row(RecyclerView rv, int position, int id) {
        ShadowLooper.idleMainLooper();
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View find(View view, String text) {
        // Matches only visible TextViews, searching depth-first; returns the first match or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        return child(view, c -> find(c, text));
    }

    private static View find(View view, Class<?> type) {
        // The view itself counts as a match, so `find(view, ImageView.class)` can return the root.
        return type.isInstance(view) ? view : child(view, c -> find(c, type));
    }

    /**
     * Applies `search` to each child in order and returns its first non-null result.
     */
    private static View child(View view, java.util.function.Function<View, View> search) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search.apply(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowViews() throws Exception {
        // WindowManagerGlobal is a hidden framework class, so reflection is used to list the root
        // views of every window, popups included.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        return (List<View>) global.getMethod("getWindowViews").invoke(instance);
    }
}
