/*
 * Static helpers shared across the attendance screens: updating the overall-attendance views,
 * logging actions to the history table, scheduling the daily marking reminder, loading a banner
 * ad, and date and weekday utilities. The static view fields must be assigned by the owning screen
 * before setoverallatt is called. Callers that log a past action set logtimecal and a value other
 * than -1 in inpast before addtohistory, which then stamps the row with that time instead of now.
 * The ttmodeattclass marking methods call vibrate, and the daily reminder alarm is received by
 * DailyMarkingReminderReceiver.
 */
package com.vg.attendancemanager.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.inmobi.ads.InMobiBanner;
import com.vg.attendancemanager.BroadcastReceivers.DailyMarkingReminderReceiver;
import com.vg.attendancemanager.GlobalClass;
import com.vg.attendancemanager.MainActivity;
import com.vg.attendancemanager.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class functionhelper {

    /**
     * Starts at -1 and is a public shared value for other screens to read and set.
     */
    public static int criteria = -1;

    /**
     * Views owned by the current screen and written by setoverallatt; they are null until a screen
     * assigns them.
     */
    public static TextView mprogresstext,
            moverallattendance;
    public static ImageView moverallattindicator;
    public static CircleProgressView moutercircle, minnercircle;

    /**
     * Time used by addtohistory for backdated entries whenever inpast is not -1.
     */
    public static Calendar logtimecal = Calendar.getInstance();

    /**
     * Full weekday name, for example "Monday".
     */
    public static SimpleDateFormat mformatweekday = new SimpleDateFormat("EEEE");

    /**
     * Day and short month, for example "5 Mar".
     */
    public static SimpleDateFormat mformatchooserdate = new SimpleDateFormat("d MMM");

    /**
     * -1 means history rows are stamped with the current time; any other value switches
     * addtohistory to logtimecal.
     */
    public static int inpast = -1;

    /**
     * -1 means there is no attendance data, and all three views then show "--" or an empty ring.
     */
    public static void setoverallatt(float percentage) {
        // Rounding down keeps the label from overstating attendance, so 74.96 shows as "74.9"
        // rather than "75".
        DecimalFormat df = new DecimalFormat("##.#");
        df.setRoundingMode(RoundingMode.DOWN);
        if (percentage != -1) {
            moverallattendance.setText(df.format(percentage) + "%");
            // The centre text is floored to a whole number, so 74.96 shows "74%".
            mprogresstext.setText(new DecimalFormat("##").format(Math.floor(percentage)) + "%");
            moutercircle.setValue(percentage);
        } else {
            moverallattendance.setText("--");
            mprogresstext.setText("--");
            moutercircle.setValue(0);
        }
    }

    /**
     * Inserts one row into the history table with the chosen timestamp, subject, action and
     * description; mcontext is not read.
     */
    public static void addtohistory(SQLiteDatabase mdb, Context mcontext, String subject, String action, String description) {
        ContentValues insercontent = new ContentValues();
        if (inpast == -1) {
            insercontent.put("datetime", Calendar.getInstance().getTimeInMillis());
        } else {
            insercontent.put("datetime", logtimecal.getTimeInMillis());
        }
        insercontent.put("subject", subject);
        insercontent.put("action", action);
        insercontent.put("description", description);
        mdb.insert("history", null, insercontent);

    }

    /**
     * Toggles the soft keyboard through the view's input method manager, so the result depends on
     * whether the keyboard is already open.
     */
    public static void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Vibrates for 150 ms using the GlobalClass application context rather than the argument,
     * which is why callers can pass null; API 26+ needs VibrationEffect.
     */
    public static void vibrate(Context mcontext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) GlobalClass.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) GlobalClass.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
        }
    }

    /**
     * This method will restart the entire application.
     *
     * @param context: Context of application.
     */
    public static void restartApp(final Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when context is not an Activity; together with CLEAR_TASK it clears
        // the existing task so MainActivity starts as the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    //functions of settings
    public static void setdailymarkingreminder( Context mcontext, Boolean showtoast) {
        SharedPreferences defaultsharedprefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // 0 means no time has been saved, and the default of 20:00 is used.
        Long reminderlong = defaultsharedprefs.getLong("dmremindertime", 0);
        Calendar remindertimecal = Calendar.getInstance();
        // Only the hour and minute of the stored time are used; its date is ignored.
        remindertimecal.setTimeInMillis(reminderlong);
        Calendar setreminderforcal = Calendar.getInstance();
        setreminderforcal.setTimeInMillis(System.currentTimeMillis());
        setreminderforcal.set(Calendar.SECOND, 0);
        setreminderforcal.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed first so the alarm fires on the exact minute.
        if (reminderlong == 0) {
            setreminderforcal.set(Calendar.HOUR_OF_DAY, 20);
            setreminderforcal.set(Calendar.MINUTE, 0);
        } else {
            setreminderforcal.set(Calendar.HOUR_OF_DAY, remindertimecal.get(Calendar.HOUR_OF_DAY));
            setreminderforcal.set(Calendar.MINUTE, remindertimecal.get(Calendar.MINUTE));
        }
        // If today's time has already passed, the first alarm moves to tomorrow: at 21:30 with a
        // 20:00 reminder, it first fires tomorrow at 20:00.
        if (setreminderforcal.getTimeInMillis() < System.currentTimeMillis()) {
            //add one more day to the alarm.
            setreminderforcal.add(Calendar.DATE, 1);
        }
        // A fixed request code and intent give the same PendingIntent on every call, so
        // rescheduling replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mcontext, 0, new Intent(mcontext, DailyMarkingReminderReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setreminderforcal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        // commit writes synchronously, so the flag is saved before the toast appears.
        defaultsharedprefs.edit().putBoolean("dmreminder", true).commit();
        if (showtoast) {
            Toast.makeText(mcontext, "Daily Reminder Successfully Set for " + Constants.mformattime.format(setreminderforcal.getTimeInMillis()).toUpperCase(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Local midnight at the start of today; with gettodayendtime it bounds an inclusive range for
     * today's records.
     */
    public static long gettodaystarttime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The last millisecond of today, 23:59:59.999 local time.
     */
    public static long gettodayendtime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    //loading sponsored ad if its turned on or inmobi ad
    public static void loadAdvert(final FrameLayout bannerlayout, final Context mcontext) {
        InMobiBanner banner = bannerlayout.findViewById(R.id.banner);
        ImageView sponsoredbanner = bannerlayout.findViewById(R.id.sponsoredbanner);
        // The sponsored image is used only when both the "sponsored" and "releasemode" preferences
        // are true.
        if (PreferenceManager.getDefaultSharedPreferences(mcontext).getBoolean("sponsored", false) && PreferenceManager.getDefaultSharedPreferences(mcontext).getBoolean("releasemode", false)) {
            int numberoflinks = PreferenceManager.getDefaultSharedPreferences(mcontext).getInt("numberoflinks", 1);
            // Picks a link index from 1 to numberoflinks: with 3 links and a random 0.7, 0.7*3+1 =
            // 3.1 truncates to 3.
            int num = (int) ((Math.random() * numberoflinks) + 1);
            String imageurl = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("link" + num, "link1");
            final String onclickurl = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("onclickurl", "");
            banner.setVisibility(View.GONE);
            sponsoredbanner.setVisibility(View.VISIBLE);
            Glide.with(mcontext).asBitmap().load(imageurl).into(sponsoredbanner);
            // The image gets a click listener only when a click URL is saved; otherwise tapping it
            // does nothing.
            if (!onclickurl.equals("")) {
                sponsoredbanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(onclickurl));
                        mcontext.startActivity(i);
                    }
                });
            }
        } else {
            sponsoredbanner.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            banner.load();
        }
    }

    /**
     * True when the install time equals the last update time, meaning the app has never been
     * updated; if the package lookup fails it returns true.
     */
    public static boolean isFirstInstall() {
        try {
            return GlobalClass.getContext().getPackageManager()
                    .getPackageInfo(GlobalClass.getContext().getPackageName(), 0).firstInstallTime
                    == GlobalClass.getContext().getPackageManager()
                    .getPackageInfo(GlobalClass.getContext().getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    //returns corresponding Calendar value of WeekDay
    public static int getdayofweek(int day) {
        if (day == 0) {
            return Calendar.MONDAY;
        } else if (day == 1) {
            return Calendar.TUESDAY;
        } else if (day == 2) {
            return Calendar.WEDNESDAY;
        } else if (day == 3) {
            return Calendar.THURSDAY;
        } else if (day == 4) {
            return Calendar.FRIDAY;
        } else if (day == 5) {
            return Calendar.SATURDAY;
        } else if (day == 6) {
            return Calendar.SUNDAY;
        }
        return 0;
    }
}
