/*
 * Runs when the daily marking broadcast arrives and shows the marking reminder notification only
 * if today's weekday has its reminder enabled. Each weekday has its own preference key, and a key
 * that was never saved counts as enabled.
 */
package com.vg.attendancemanager.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vg.attendancemanager.helperclasses.notificationhelper;

import java.util.Calendar;

public class DailyMarkingReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences msharedpreferences= PreferenceManager.getDefaultSharedPreferences(context);
        int actualdayofweek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Only the clause for the current weekday can be true, so at most one preference is
        // consulted per broadcast.
        if ((actualdayofweek==Calendar.MONDAY && msharedpreferences.getBoolean("mondmreminder",true))
                || (actualdayofweek==Calendar.TUESDAY && msharedpreferences.getBoolean("tuedmreminder",true))
                || (actualdayofweek==Calendar.WEDNESDAY && msharedpreferences.getBoolean("weddmreminder",true))
                || (actualdayofweek==Calendar.THURSDAY && msharedpreferences.getBoolean("thursdmreminder",true))
                || (actualdayofweek==Calendar.FRIDAY && msharedpreferences.getBoolean("fridmreminder",true))
                || (actualdayofweek==Calendar.SATURDAY && msharedpreferences.getBoolean("satdmreminder",true))
                || (actualdayofweek==Calendar.SUNDAY && msharedpreferences.getBoolean("sundmreminder",true)))
            notificationhelper.showdmremindernotification(context);
    }
}
