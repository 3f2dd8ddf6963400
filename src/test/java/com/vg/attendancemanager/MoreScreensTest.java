/*
 * Robolectric tests that drive the info, subject reorder, per-subject history calendar and bulk
 * reset/delete/edit screens against the app's own SQLite database. Each test first writes rows
 * straight into the attendance, history or timetable tables through `db`. It then launches a
 * screen, often from the intent a dashboard drawer item produces, and acts on its views. Results
 * are checked both in the database, read back as comma-joined strings by `rows`, and in the views.
 * The main looper is paused, so the `idle` calls after each action are what let posted or delayed
 * UI work run before an assertion.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InfoActivity, ReorderSubjectsActivity, HistoryCalendarActivity and DeleteActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a tall screen, so every row of the lists is laid out
public class MoreScreensTest {
    /**
     * Writable handle used only by the helpers and assertions; the screens open their own
     * connections to the same database file, so rows inserted here are what they load.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // `criteria` is a static field, so it is set before each test to keep a value left by an
        // earlier test in the same JVM from carrying over.
        functionhelper.criteria = 75;
        // Opening through AttDbHelper creates the schema the app itself uses, so the table and
        // column names in the raw SQL below match the screens.
        db = new AttDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    // ---- helpers ----

    private long subject(String name, int present, int total) {
        // Only name and counts are set; `position` takes its column default, which the reorder
        // rules test reads back as 10000. Returns the new `_id`, as `SQLiteDatabase.insert` does.
        ContentValues v = new ContentValues();
        v.put("subject", name);
        v.put("present", present);
        v.put("total", total);
        return db.insert("attendance", null, v);
    }

    private void history(String subject, String action, Calendar when, int hour) {
        // Cloned so that one `today` Calendar can be reused for several entries without each call
        // moving it. Only hour and minute are set, so seconds and milliseconds keep the clone's
        // values; 14:37:12 with hour 10 becomes 10:00:12.
        Calendar c = (Calendar) when.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        ContentValues v = new ContentValues();
        v.put("datetime", c.getTimeInMillis());
        v.put("subject", subject);
        v.put("action", action);
        // The description is fixed to "d" because no test here reads it for these rows.
        v.put("description", "d");
        db.insert("history", null, v);
    }

    /** The first column of every row, joined with ",". */
    private String rows(String sql, String... args) {
        // Returns "" when the query has no rows; two rows "A" and "B" give "A,B". The
        // try-with-resources block closes the cursor even when an assertion later fails.
        StringBuilder s = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getString(0));
        }
        return s.toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper by `ms`, running every task posted or scheduled within
        // that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View row, int id) {
        // Casts without checking, so it only suits ids of TextViews present under `row`.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a drawer item on the dashboard and returns the intent it starts. */
    private static Intent drawer(int itemId) {
        // A fresh dashboard is built for every call. `performIdentifierAction` runs the same
        // handler a tap on the menu item would, and the 300 ms idle lets a delayed launch happen
        // before the next started intent is read, which is null if nothing started.
        TestActivity dash = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((NavigationView) dash.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(itemId, 0);
        idle(300);
        return shadowOf(dash).getNextStartedActivity();
    }

    private static DeleteActivity deleteScreen(String flag) {
        // The `flag` extra selects the screen's mode; the tests use "reset", "delete" and "edit".
        DeleteActivity a = Robolectric.buildActivity(DeleteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeleteActivity.class).putExtra("flag", flag)).setup().get();
        idle(100);
        return a;
    }

    /** Clicks a day of the CalendarView's month pages as a user (or TalkBack) would. */
    private static boolean clickDay(View v, Calendar day) {
        // The month grid exposes its days as virtual accessibility nodes. Virtual node 1 is taken
        // as the month's first day and is matched against its "dd MMMM yyyy" description to pick
        // the page for `day`'s month; the day of month is then used as the virtual id to click.
        // For 14 March, node 1 must read "01 March <year>" and node 14 gets ACTION_CLICK.
        AccessibilityNodeProvider p = v.getAccessibilityNodeProvider();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        AccessibilityNodeInfo n = p == null ? null : p.createAccessibilityNodeInfo(1);
        if (n != null && DateFormat.format("dd MMMM yyyy", first).toString().contentEquals(n.getContentDescription()))
            return p.performAction(day.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
        // Otherwise searches child views depth-first and stops at the first page that accepts the
        // click; false means no page for that month was found.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickDay(((ViewGroup) v).getChildAt(i), day)) return true;
        return false;
    }

    // ---- screens ----

    @Test
    public void j16_infoButtonOpensInfoPageAndBackClosesIt() {
        // Both the info button and the see-details button must start InfoActivity; the first
        // intent is then reused to launch that page.
        TestActivity dash = Robolectric.buildActivity(TestActivity.class).setup().get();
        dash.findViewById(R.id.infobutton).performClick();
        Intent started = shadowOf(dash).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        dash.findViewById(R.id.seedetailsbtn).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        // Looked up from the decor view so the header is found wherever it sits in the window.
        assertEquals("Timetable Mode", text(info.getWindow().getDecorView(), R.id.text));
        info.findViewById(R.id.backbutton).performClick();
        // The back button has to finish the page rather than start another screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void j17_dragThirdSubjectToTopSavesOrderAndDashboardFollows() {
        // All three subjects share the default position, so the list starts in insert order:
        // Maths, Physics, Chemistry.
        subject("Maths", 0, 0);
        subject("Physics", 0, 0);
        subject("Chemistry", 0, 0);
        Intent started = drawer(R.id.reorderoption);
        ReorderSubjectsActivity a = Robolectric.buildActivity(ReorderSubjectsActivity.class, started).setup().get();
        idle(100);
        RecyclerView rv = a.findViewById(R.id.reorderrecyclerview);

        // long-press the third row, drag it up past the first, release
        View row = rv.getChildAt(2);
        // The touch lands 10 px inside the third row's left edge at its vertical centre; nine
        // steps of a quarter row move it 2.25 row heights up.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag before any move is sent.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 9; i++) {
            y -= row.getHeight() / 4f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // the last step passes the list's top, where the helper tries to scroll each frame until release
            if (i < 9) idle(50);
        }
        // Release, then 500 ms of idling so the drop settles and the move reaches the adapter
        // before Done is pressed.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        // Done writes the new order and closes the screen.
        a.findViewById(R.id.doneicon).performClick();
        assertTrue(a.isFinishing());

        // Positions are renumbered 0, 1, 2 from the dropped order, not just swapped for the moved
        // row.
        assertEquals("Chemistry:0,Maths:1,Physics:2", rows("SELECT subject||':'||position FROM attendance ORDER BY position"));
        // A new dashboard is built to show that its list is sorted by the saved positions.
        TestActivity dash = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle(100);
        RecyclerView list = dash.findViewById(R.id.fullattrecyclerview);
        assertEquals("Chemistry", text(list.getChildAt(0), R.id.subject_name));
        assertEquals("Maths", text(list.getChildAt(1), R.id.subject_name));
        assertEquals("Physics", text(list.getChildAt(2), R.id.subject_name));
    }

    @Test
    public void j18_calendarOpensOnTodayAndShowsTheChosenDay() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock, as on a device
        // Entries at 10:00 today (Present) and yesterday (Absent) let each selected day be told
        // apart by its label.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        history("Maths", "P", today, 10);
        history("Maths", "A", yesterday, 10);
        // The `subjectname` extra picks whose history is listed, and it is also shown as the
        // header.
        HistoryCalendarActivity a = Robolectric.buildActivity(HistoryCalendarActivity.class,
                new Intent().putExtra("subjectname", "Maths")).setup().get();
        idle(100);
        RecyclerView rv = a.findViewById(R.id.historycalendarrecyclerview);
        assertEquals("Maths", text(a.getWindow().getDecorView(), R.id.text));
        CalendarView calendar = a.findViewById(R.id.historycalendarview);
        assertEquals(DateFormat.format("yyyyMMdd", today), DateFormat.format("yyyyMMdd", calendar.getDate()));
        // Only today's entry is listed at first, which shows the list is filtered to the
        // calendar's opening day.
        assertEquals(1, rv.getChildCount());
        assertTrue(text(rv.getChildAt(0), R.id.historyactionview).endsWith("● Present"));

        // Picking yesterday on the calendar must replace the list with that day's single Absent
        // entry.
        assertTrue(clickDay(calendar, yesterday));
        idle(100);
        assertEquals(1, rv.getChildCount());
        assertTrue(text(rv.getChildAt(0), R.id.historyactionview).endsWith("● Absent"));
    }

    @Test
    public void j19_drawerResetOpensBulkScreenAndResetAllAsksThenResets() {
        // A history row already exists before the reset; the later check lists only the two Reset
        // rows, so Reset All also removes earlier history.
        subject("Maths", 7, 10);
        subject("Physics", 3, 4);
        history("Maths", "P", Calendar.getInstance(), 9);
        Intent started = drawer(R.id.nav_reset);
        // The reset drawer item must open the bulk screen in "reset" mode.
        assertEquals("reset", started.getStringExtra("flag"));
        DeleteActivity a = Robolectric.buildActivity(DeleteActivity.class, started).setup().get();

        // The all-button only opens a warning overlay; nothing changes until Yes is pressed.
        a.findViewById(R.id.functionallbtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.warningmessagelayout).getVisibility());
        assertEquals("Reset All", text(a.getWindow().getDecorView(), R.id.messageheader));
        a.findViewById(R.id.messageyesbtn).performClick();

        assertEquals("Maths 0/0,Physics 0/0", rows("SELECT subject||' '||present||'/'||total FROM attendance ORDER BY _id"));
        // Each subject gets one Reset row whose description records the counts it had, e.g. "from
        // 7/10 to 0/0".
        assertEquals("Maths Reset from 7/10 to 0/0,Physics Reset from 3/4 to 0/0",
                rows("SELECT subject||' '||action||' '||description FROM history ORDER BY _id"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // ---- rules ----

    @Test
    public void j17_listFollowsPositionThenIdAndBackSavesNothing() {
        // Only Physics is moved to position 0; the others keep the default 10000, so ordering by
        // position and then `_id` gives Physics, Maths, Chemistry.
        subject("Maths", 0, 0);
        long physics = subject("Physics", 0, 0);
        subject("Chemistry", 0, 0);
        db.execSQL("UPDATE attendance SET position=0 WHERE _id=?", new Object[]{physics});
        // Built without extras to show the list loads from the database alone.
        ReorderSubjectsActivity a = Robolectric.buildActivity(ReorderSubjectsActivity.class).setup().get();
        idle(100);
        RecyclerView rv = a.findViewById(R.id.reorderrecyclerview);
        assertEquals("Physics", text(rv.getChildAt(0), R.id.deletesubjecttext));
        assertEquals("Maths", text(rv.getChildAt(1), R.id.deletesubjecttext));
        assertEquals("Chemistry", text(rv.getChildAt(2), R.id.deletesubjecttext));

        // Leaving by Back must not renumber anything: the positions read 10000, 0, 10000 in `_id`
        // order.
        a.findViewById(R.id.backbutton).performClick();
        assertTrue(a.isFinishing());
        assertEquals("10000,0,10000", rows("SELECT position FROM attendance ORDER BY _id"));
    }

    @Test
    public void j18_listsOnlyThisSubjectsDayNewestFirstWithLabels() {
        // Four entries on one day at 9, 10, 11 and 12 o'clock; the Physics one must be left out of
        // Maths' list.
        Calendar today = Calendar.getInstance();
        history("Maths", "P", today, 9);
        history("Maths", "Await", today, 10);
        history("Physics", "A", today, 11);
        history("Maths", "CC", today, 12);
        HistoryCalendarActivity a = Robolectric.buildActivity(HistoryCalendarActivity.class,
                new Intent().putExtra("subjectname", "Maths")).setup().get();
        idle(100);
        RecyclerView rv = a.findViewById(R.id.historycalendarrecyclerview);
        // Three Maths rows, newest first: CC shows as "Class Cancelled", Await as "Not Marked", P
        // as "Present".
        assertEquals(3, rv.getChildCount());
        assertTrue(text(rv.getChildAt(0), R.id.historyactionview).endsWith("● Class Cancelled"));
        assertTrue(text(rv.getChildAt(1), R.id.historyactionview).endsWith("● Not Marked"));
        assertTrue(text(rv.getChildAt(2), R.id.historyactionview).endsWith("● Present"));
        // the day's date heads only the first row
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.historydateview).getVisibility());
        assertEquals(View.INVISIBLE, rv.getChildAt(1).findViewById(R.id.historydateview).getVisibility());
    }

    @Test
    public void j19_eachDrawerItemOpensItsModeWithHeaderAndIcons() {
        // One subject, so row 0 is Maths in every mode.
        subject("Maths", 7, 10);
        // Columns: drawer item, expected flag, toolbar title, visibility of the all-button, its
        // label, and the row icon's drawable. In edit mode the all-button is hidden but its label
        // still reads "Delete All".
        Object[][] cases = {
                {R.id.nav_reset, "reset", "Reset Attendance", View.VISIBLE, "Reset All", R.drawable.reset_icon},
                {R.id.nav_deleteall, "delete", "Delete Subjects", View.VISIBLE, "Delete All", R.drawable.icon_delete},
                {R.id.nav_editsubjects, "edit", "Edit Subject Details", View.GONE, "Delete All", R.drawable.ic_edit_black_24dp}};
        for (Object[] c : cases) {
            Intent started = drawer((int) c[0]);
            assertEquals(DeleteActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(c[1], started.getStringExtra("flag"));
            DeleteActivity a = Robolectric.buildActivity(DeleteActivity.class, started).setup().get();
            idle(100);
            View root = a.getWindow().getDecorView();
            assertEquals(c[2], text(root, R.id.toolbartext));
            assertEquals(c[3], a.findViewById(R.id.functionallbtn).getVisibility());
            assertEquals(c[4], text(root, R.id.functionalltext));
            View row = ((ListView) a.findViewById(R.id.delete_list_view)).getChildAt(0);
            assertEquals("Maths", text(row, R.id.deletesubjecttext));
            // `getCreatedFromResId` names the drawable resource the icon background was inflated
            // from, so each mode's icon is checked.
            assertEquals(c[5], shadowOf(row.findViewById(R.id.deleteicon).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void j19_deleteAllAsksNoKeepsYesLeavesOnlyDeletedRows() {
        // Maths has a timetable class and a history entry so that Delete All can be checked to
        // clear both.
        long maths = subject("Maths", 7, 10);
        subject("Physics", 3, 4);
        history("Maths", "P", Calendar.getInstance(), 9);
        db.execSQL("INSERT INTO timetable (subjectid, dayofweek) VALUES (?, 2)", new Object[]{maths});
        DeleteActivity a = deleteScreen("delete");
        View overlay = a.findViewById(R.id.warningmessagelayout);

        a.findViewById(R.id.functionallbtn).performClick();
        assertEquals("Delete All", text(overlay, R.id.messageheader));
        // No only hides the overlay; both subjects are still stored.
        a.findViewById(R.id.messagenobtn).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("2", rows("SELECT count(*) FROM attendance"));

        // After Yes, the subjects and timetable are empty, and history holds only one "Deleted"
        // row per subject recording its last counts, with the older P entry gone.
        a.findViewById(R.id.functionallbtn).performClick();
        a.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("0", rows("SELECT count(*) FROM attendance"));
        assertEquals("0", rows("SELECT count(*) FROM timetable"));
        assertEquals("Maths Deleted had attendance 7/10,Physics Deleted had attendance 3/4",
                rows("SELECT subject||' '||action||' '||description FROM history ORDER BY _id"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void j19_perSubjectResetDeleteAndEditActOnOneSubject() {
        // Each subject gets an SA and a P entry, plus one timetable class, so a per-subject action
        // can be checked not to touch the other subject.
        long maths = subject("Maths", 7, 10);
        long physics = subject("Physics", 3, 4);
        for (String s : new String[]{"Maths", "Physics"}) {
            history(s, "SA", Calendar.getInstance(), 9);
            history(s, "P", Calendar.getInstance(), 10);
        }
        db.execSQL("INSERT INTO timetable (subjectid, dayofweek) VALUES (?, 2), (?, 3)", new Object[]{maths, physics});

        // reset Maths: its counts go to 0/0, its history keeps SA and gains a Reset row
        DeleteActivity a = deleteScreen("reset");
        ((ListView) a.findViewById(R.id.delete_list_view)).getChildAt(0).findViewById(R.id.deleteicon).performClick();
        assertEquals("Reset Attendance", text(a.getWindow().getDecorView(), R.id.messageheader));
        a.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("Maths 0/0,Physics 3/4", rows("SELECT subject||' '||present||'/'||total FROM attendance ORDER BY _id"));
        assertEquals("SA,Reset", rows("SELECT action FROM history WHERE subject='Maths' ORDER BY _id"));
        assertEquals("SA,P", rows("SELECT action FROM history WHERE subject='Physics' ORDER BY _id"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // delete Physics: its row, history and timetable classes go, Maths stays
        a = deleteScreen("delete");
        ((ListView) a.findViewById(R.id.delete_list_view)).getChildAt(1).findViewById(R.id.deleteicon).performClick();
        assertEquals("Delete Subject", text(a.getWindow().getDecorView(), R.id.messageheader));
        a.findViewById(R.id.messageyesbtn).performClick();
        assertEquals("Maths", rows("SELECT subject FROM attendance"));
        // The two remaining history rows are Maths' SA and Reset entries.
        assertEquals("Maths,Maths", rows("SELECT subject FROM history"));
        assertEquals(String.valueOf(maths), rows("SELECT subjectid FROM timetable"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // edit opens EditSubjectDetails on the row's _id
        a = deleteScreen("edit");
        ((ListView) a.findViewById(R.id.delete_list_view)).getChildAt(0).findViewById(R.id.deleteicon).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditSubjectDetails.class.getName(), started.getComponent().getClassName());
        // The `positionclicked` extra carries the row's `_id` as an int.
        assertEquals(maths, started.getIntExtra("positionclicked", -1));
    }
}
