/*
 * Builds the daily marking-reminder notification and its channel. The channel ID and name both
 * come from R.string.MarkingReminders, the same ID the builder uses. On Android 8 and later,
 * createdmremindersnotificationchannel must have run before showdmremindernotification, or the
 * system will not show the notification.
 */
package com.vg.attendancemanager.helperclasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.vg.attendancemanager.MainActivity;
import com.vg.attendancemanager.R;

public class notificationhelper {

    public static void showdmremindernotification(Context mcontext) {
        // Tapping the notification opens MainActivity, and auto-cancel dismisses it.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mcontext);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(mcontext, mcontext.getString(R.string.MarkingReminders))
                .setSmallIcon(R.drawable.ic_round_check_circle_24px)
                .setColor(mcontext.getResources().getColor(R.color.colorAccent))
                .setContentTitle("Marking Reminder")
                .setContentText("Hey! Don't forget to mark your attendance.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(mcontext, (int) System.currentTimeMillis(), new Intent(mcontext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        //for phones running android version lower than 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android 8 there are no channels, so priority alone controls how prominently
            // the notification appears.
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // The ID comes from the current time, so each reminder normally posts as a new
        // notification instead of replacing the previous one.
        notificationManagerCompat.notify((int) System.currentTimeMillis(), notification.build());
    }

    public static void createdmremindersnotificationchannel(Context mcontext) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mcontext);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the reminder appear as a heads-up notification on Android 8 and
            // later; creating an existing channel again has no effect.
            NotificationChannel channel = new NotificationChannel(mcontext.getString(R.string.MarkingReminders), mcontext.getString(R.string.MarkingReminders), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            notificationManagerCompat.createNotificationChannel(channel);
        }
    }
}
