/*
 * Robolectric tests that drive the settings, backup and help screens through their views, then
 * read the results back from default shared preferences, the shadow alarm manager, posted
 * notifications, the app database and files on external storage. setUp gathers the application
 * context, preferences, alarm shadow and a database helper that every test shares. Each screen is
 * opened through launch, which records its controller so tearDown can destroy it after the helper
 * is closed. addsubject seeds attendance rows and dump turns a table into one comparable string.
 * backups lists the backup directory, and restore walks the chooser-then-confirm path that every
 * restore test goes through.
 */
package com.vg.attendancemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.vg.attendancemanager.BroadcastReceivers.DailyMarkingReminderReceiver;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, daily marking reminder, backup and restore, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private Context mcontext;
    private SharedPreferences mpref;
    /**
     * Shadow of the real AlarmManager; peekNextScheduledAlarm returns null once nothing is
     * scheduled, which is how the tests detect a cancelled reminder.
     */
    private ShadowAlarmManager malarms;
    /**
     * A second helper on the app's database, used by db, addsubject and dump so tests can seed and
     * inspect tables directly.
     */
    private AttDbHelper mdb;
    /**
     * Every controller made by launch, kept so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> mlaunched = new ArrayList<>();

    @Before
    public void setUp() {
        mcontext = RuntimeEnvironment.getApplication();
        mpref = PreferenceManager.getDefaultSharedPreferences(mcontext);
        malarms = shadowOf((AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE));
        mdb = new AttDbHelper(mcontext);
    }

    @After
    public void tearDown() {
        mdb.close();
        // Destroyed activities leave no stale AppCompat delegate for a later night-mode change.
        for (ActivityController<?> launched : mlaunched) launched.pause().stop().destroy();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views can be clicked at
     * once; tests pass a null intent for a plain launch or the restart intent captured from
     * another screen.
     */
    private <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mlaunched.add(controller);
        return controller;
    }

    @Test
    public void settingsSwitchesReminderTimeAndWeekdays() {
        SettingsActivity activity = launch(SettingsActivity.class, null).get();
        Switch dark = activity.findViewById(R.id.darkmodeswitch), vibration = activity.findViewById(R.id.vibrationswitch);
        Switch reminder = activity.findViewById(R.id.dailymarkingreminderswitch);
        assertTrue(dark.isChecked());
        assertFalse(vibration.isChecked());
        assertFalse(reminder.isChecked());

        vibration.performClick();
        assertTrue(mpref.getBoolean("vibration", false));
        assertTrue(GlobalClass.getVibrationsetting());

        // Turning the reminder on schedules an alarm at the default 08:00 PM and toasts that time;
        // turning it off must leave no alarm.
        reminder.performClick();
        assertTrue(mpref.getBoolean("dmreminder", false));
        assertNotNull(malarms.peekNextScheduledAlarm());
        assertEquals("Daily Reminder Successfully Set for 08:00 PM", ShadowToast.getTextOfLatestToast());
        reminder.performClick();
        assertFalse(mpref.getBoolean("dmreminder", true));
        assertNull(malarms.peekNextScheduledAlarm());

        // Picking 7:45 in the time dialog shows it in 12-hour form, re-enables the reminder even
        // though it was just switched off, and reschedules the alarm to that hour and minute.
        activity.findViewById(R.id.remindertimeview).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:45 AM", ((TextView) activity.findViewById(R.id.remindertimeview)).getText().toString());
        assertTrue(reminder.isChecked());
        assertTrue(mpref.getBoolean("dmreminder", false));
        // The trigger is read in the default time zone, the same zone a Calendar uses when the
        // time is chosen.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(malarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, trigger.get(Calendar.MINUTE));

        // Each weekday view toggles its own preference, which starts true; its background
        // disappears while the day is off and returns when it is on again.
        View monday = activity.findViewById(R.id.monview);
        monday.performClick();
        assertFalse(mpref.getBoolean("mondmreminder", true));
        assertNull(monday.getBackground());
        monday.performClick();
        assertTrue(mpref.getBoolean("mondmreminder", false));
        assertNotNull(monday.getBackground());
    }

    // Dark mode is stored and the app restarts at MainActivity in that theme
    @Test
    public void darkModeSwitchRestartsAppInThatTheme() throws Exception {
        // Activities left undestroyed by earlier tests in this JVM would be recreated by the
        // night-mode change too, and Robolectric fails recreating those, so they are forgotten.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The restart intent is taken before the looper runs, and the posted tasks are then
        // flushed so the preference, GlobalClass and the default night mode all show the switch
        // turned off.
        ActivityController<SettingsActivity> settings = launch(SettingsActivity.class, null);
        settings.get().findViewById(R.id.darkmodeswitch).performClick();
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(mpref.getBoolean("darkmode", true));
        assertFalse(GlobalClass.getDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task so that only MainActivity remains; launching it from
        // that intent must give a configuration without the night bit.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity main = launch(MainActivity.class, restart).get();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void reminderAlarmPostsNotificationOnlyOnEnabledWeekday() throws Exception {
        NotificationManager nm = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Schedules the reminder directly, so the alarm's saved PendingIntent can be inspected for
        // the receiver it targets.
        functionhelper.setdailymarkingreminder(mcontext, false);
        Intent alarm = shadowOf(malarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DailyMarkingReminderReceiver.class.getName(), alarm.getComponent().getClassName());
        // Robolectric delivers no broadcast to a manifest receiver without an intent filter, so
        // the receiver the manifest names is handed the alarm's intent directly.
        assertNotNull(mcontext.getPackageManager().getReceiverInfo(alarm.getComponent(), 0));
        new DailyMarkingReminderReceiver().onReceive(mcontext, alarm);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Marking Reminder", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification is posted on the channel named by the MarkingReminders string, and that
        // channel must exist on the manager.
        assertEquals(mcontext.getString(R.string.MarkingReminders), posted.get(0).getChannelId());
        assertNotNull(nm.getNotificationChannel(mcontext.getString(R.string.MarkingReminders)));

        // Keys are indexed by DAY_OF_WEEK minus one: Sunday (1) maps to index 0 and Saturday (7)
        // to index 6. Turning off today's key and delivering the alarm again must leave the count
        // at one, so no second notification is posted.
        String[] keys = {"sundmreminder", "mondmreminder", "tuedmreminder", "weddmreminder", "thursdmreminder", "fridmreminder", "satdmreminder"};
        mpref.edit().putBoolean(keys[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], false).commit();
        new DailyMarkingReminderReceiver().onReceive(mcontext, alarm);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    // Create a backup file, then restore it through the file chooser
    @Test
    public void backupCreatedAndRestoredThroughTheScreen() throws Exception {
        addsubject(1, "Maths", 3, 4, 0);
        BackupActivity activity = launch(BackupActivity.class, null).get();
        activity.findViewById(R.id.createbtn).performClick();
        // The first create click only asks for storage permission; request code 1 is answered with
        // a denial, which must toast the failure and write no file.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied: Failed to create backup file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backups().size());
        // Once the permission is granted, a second click writes exactly one .bak file.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.createbtn).performClick();
        assertEquals("Backup successfully created. File location: VGApps/Attendance Manager/Backup", ShadowToast.getTextOfLatestToast());
        List<File> files = backups();
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().endsWith(".bak"));
        // The file holds Base64 text that decodes to JSON with settings, attendance, fulltimetable
        // and history sections.
        JSONObject json = new JSONObject(new String(Base64.decode(new String(Files.readAllBytes(files.get(0).toPath())), Base64.DEFAULT)));
        assertTrue(json.has("settings") && json.has("attendance") && json.has("fulltimetable") && json.has("history"));

        // The table is emptied before restoring, so the seeded row can only come back from the
        // file. Its sixth column, which addsubject never sets, reads -1.
        db().delete("attendance", null, null);
        restore(activity, files.get(0));
        assertEquals("[1|Maths|3|4|0|-1]", dump("attendance"));
        // A successful restore goes on to start MainActivity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    // A backup written and restored keeps every row and the settings
    @Test
    public void backupRoundTripKeepsEveryRowAndSettings() throws Exception {
        addsubject(1, "Maths", 3, 4, 0);
        addsubject(2, "Physics", 0, 2, 1);
        addsubject(5, "Chemistry", 7, 7, 2);
        SQLiteDatabase db = db();
        // Two timetable rows and three history rows, one of which has classid -1, so every table
        // in the backup has more than one row.
        db.execSQL("INSERT INTO timetable (classid, subjectid, starttime, classlength, location, dayofweek) VALUES (3, 1, 36000000, 60, 'Room 1', 2), (4, 5, 40000000, 90, 'NA', 6)");
        db.execSQL("INSERT INTO history (_id, datetime, subject, action, description, classid) VALUES (1, 1000, 'Maths', 'P', 'NA', 3), (2, 2000, 'Physics', 'A', 'x', -1), (3, 3000, 'Maths', 'E', 'NA', -1)");
        mcontext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putInt("criteria", 80).commit();
        mpref.edit().putBoolean("vibration", true).putLong("dmremindertime", 1234L).putBoolean("fridmreminder", false).commit();
        String[] tables = {"attendance", "timetable", "history"};
        List<String> before = new ArrayList<>();
        // Snapshot of every table taken before the backup, compared after the restore.
        for (String t : tables) before.add(dump(t));

        BackupActivity activity = launch(BackupActivity.class, null).get();
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.createbtn).performClick();
        // Between backup and restore, every table is wiped and a subject with id 9 is added,
        // criteria is changed and all preferences are cleared. The reminder alarm is also
        // scheduled. Matching the snapshot afterwards shows the restore replaces the rows rather
        // than merging them, and the alarm scheduled in between does not survive.
        for (String t : tables) db.delete(t, null, null);
        addsubject(9, "Extra", 1, 1, 0);
        mcontext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putInt("criteria", 60).commit();
        mpref.edit().clear().commit();
        functionhelper.setdailymarkingreminder(mcontext, false);

        restore(activity, backups().get(0));
        assertFalse(mpref.getBoolean("dmreminder", true));
        assertNull(malarms.peekNextScheduledAlarm());
        for (int i = 0; i < tables.length; i++) assertEquals(before.get(i), dump(tables[i]));
        assertEquals(80, mcontext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("criteria", 0));
        assertTrue(mpref.getBoolean("vibration", false));
        assertEquals(1234L, mpref.getLong("dmremindertime", 0));
        assertFalse(mpref.getBoolean("fridmreminder", true));
    }

    // A file that is not Base64, or Base64 of JSON without the sections, changes nothing
    @Test
    public void invalidRestoreFileToastsAndChangesNothing() throws Exception {
        addsubject(1, "Maths", 3, 4, 0);
        BackupActivity activity = launch(BackupActivity.class, null).get();
        // One input is short text that is not a backup, the other is valid Base64 of JSON holding
        // only a settings section. Each must be rejected the same way.
        String[] contents = {"abcde", Base64.encodeToString("{\"settings\":{}}".getBytes(), Base64.DEFAULT)};
        for (String content : contents) {
            // The same cache file is overwritten on each pass.
            File file = new File(mcontext.getCacheDir(), "notabackup.bak");
            try (FileWriter w = new FileWriter(file)) { w.write(content); }
            restore(activity, file);
            assertEquals("Restoration Failed: Looks like you selected an invalid file", ShadowToast.getTextOfLatestToast());
            // After a failure the warning prompt is hidden again, the attendance row is untouched
            // and no restart is started.
            assertEquals(View.GONE, activity.findViewById(R.id.warningmessagelayout).getVisibility());
            assertEquals("[1|Maths|3|4|0|-1]", dump("attendance"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    // The reminder's next trigger time
    @Test
    public void reminderTriggersAtChosenTimeTodayOrTomorrow() {
        // Expected default trigger is 20:00:00.000 today, moved to tomorrow if that time has
        // passed: run at 21:30 it becomes 20:00 the next day.
        Calendar at20 = Calendar.getInstance();
        at20.set(Calendar.HOUR_OF_DAY, 20);
        at20.set(Calendar.MINUTE, 0);
        at20.set(Calendar.SECOND, 0);
        at20.set(Calendar.MILLISECOND, 0);
        if (at20.getTimeInMillis() < System.currentTimeMillis()) at20.add(Calendar.DATE, 1);
        functionhelper.setdailymarkingreminder(mcontext, false);
        ShadowAlarmManager.ScheduledAlarm alarm = malarms.peekNextScheduledAlarm();
        assertEquals(at20.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm repeats daily and wakes the device on wall-clock time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Seconds and milliseconds are zeroed so the stored time can equal the trigger exactly.
        // For example, run at 10:15 this is 12:15 today, still ahead, and rescheduling replaces
        // the old alarm, leaving one.
        Calendar chosen = Calendar.getInstance();
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        chosen.add(Calendar.HOUR_OF_DAY, 2);
        mpref.edit().putLong("dmremindertime", chosen.getTimeInMillis()).commit();
        functionhelper.setdailymarkingreminder(mcontext, false);
        assertEquals(1, malarms.getScheduledAlarms().size());
        assertEquals(chosen.getTimeInMillis(), malarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Four hours back gives 08:15, already past, so the trigger must move to 08:15 tomorrow.
        chosen.add(Calendar.HOUR_OF_DAY, -4);
        mpref.edit().putLong("dmremindertime", chosen.getTimeInMillis()).commit();
        functionhelper.setdailymarkingreminder(mcontext, false);
        chosen.add(Calendar.DATE, 1);
        assertEquals(chosen.getTimeInMillis(), malarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void helpShowsHeaderAndTextAndBackCloses() {
        // The header reads "How To Use" and the help text is found anywhere in the window's views;
        // the back button must finish the activity.
        HelpActivity activity = launch(HelpActivity.class, null).get();
        assertEquals("How To Use", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertTrue(text(activity.getWindow().getDecorView()).contains("Tap Present or Absent"));
        activity.findViewById(R.id.backbutton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The select button must start an ACTION_CHOOSER intent; the file's URI is returned as its
     * result. The confirmation prompt must become visible even for a bad file, and its yes button
     * starts the actual restore.
     */
    private void restore(BackupActivity activity, File file) {
        activity.findViewById(R.id.selectbtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warningmessagelayout).getVisibility());
        activity.findViewById(R.id.messageyesbtn).performClick();
    }

    /**
     * listFiles gives null when the directory does not exist yet, which becomes an empty list; a
     * found array is wrapped as an unmodifiable list.
     */
    private List<File> backups() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "VGApps/Attendance Manager/Backup").listFiles();
        return files == null ? new ArrayList<>() : List.of(files);
    }

    /**
     * Tests reach the database through the helper's writable handle for both seeding and reading.
     */
    private SQLiteDatabase db() {
        return mdb.getWritableDatabase();
    }

    /**
     * SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, so a
     * duplicate id here would go unnoticed.
     */
    private void addsubject(int id, String name, int present, int total, int position) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("subject", name);
        v.put("present", present);
        v.put("total", total);
        v.put("position", position);
        db().insert("attendance", null, v);
    }

    /**
     * Rows are sorted by their first column and joined as columns with '|' and rows with ','. Two
     * subjects give "[1|Maths|3|4|0|-1,2|Physics|0|2|1|-1]", and an empty table gives "[]". The
     * table name is put straight into the SQL, so only the fixed names the tests use are passed.
     */
    private String dump(String table) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db().rawQuery("SELECT * FROM " + table + " ORDER BY 1", null)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                out.append(String.join("|", row));
                if (!c.isLast()) out.append(",");
            }
        }
        return "[" + out + "]";
    }

    /**
     * Depth-first walk that appends the text of every TextView, each followed by a newline, so a
     * substring check can search the whole screen.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
