package com.vg.attendancemanager.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vg.attendancemanager.helperclasses.notificationhelper;

import java.util.Calendar;

/**
 * Shows the daily marking reminder only when today's weekday has it turned on.
 */
public class DailyMarkingReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences msharedpreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 is Monday.
        int actualdayofweek1 = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Each day's preference defaults to true, so the reminder shows unless that day was
        // switched off.
        if ((actualdayofweek1==2 && msharedpreferences.getBoolean("mondmreminder",true))
                || (actualdayofweek1==3 && msharedpreferences.getBoolean("tuedmreminder",true))
                || (actualdayofweek1==4 && msharedpreferences.getBoolean("weddmreminder",true))
                || (actualdayofweek1==5 && msharedpreferences.getBoolean("thursdmreminder",true))
                || (actualdayofweek1==6 && msharedpreferences.getBoolean("fridmreminder",true))
                || (actualdayofweek1==7 && msharedpreferences.getBoolean("satdmreminder",true))
                || (actualdayofweek1==1 && msharedpreferences.getBoolean("sundmreminder",true)))
            notificationhelper.showdmremindernotification(context);
    }
}
