/*
 * Lets the user change app-wide preferences and the daily marking reminder, keeping each choice in
 * the default SharedPreferences and applying it at once. onCreate applies the stored theme first.
 * initializevars must then run before everything else, because it sets mpref and the two switch
 * fields that every later step reads. initializemenu restores the switch states before setonclick
 * attaches listeners, so restoring them does not fire those listeners, and dailymarkingreminder
 * keeps the same read-then-listen order for its own switch. Changing the reminder time or turning
 * the reminder on hands scheduling to functionhelper.setdailymarkingreminder, while turning it off
 * cancels the alarm in this class.
 */
package com.vg.attendancemanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.vg.attendancemanager.BroadcastReceivers.DailyMarkingReminderReceiver;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.functionhelper;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Switches for dark mode and vibration, found in initializevars; their listeners write
     * straight to mpref.
     */
    Switch mdarkmodeswitch, mvibrationswitch;
    /**
     * Default shared preferences for this screen; null until initializevars runs, so any method
     * that reads it must be called after that.
     */
    SharedPreferences mpref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout, so the inflated views
        // pick up the dark or light style.
        setTheme(GlobalClass.getDarkMode() ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_settings);

        setheader();
        initializevars();
        // Runs before setonclick so that restoring the saved switch states does not trigger the
        // listeners, which would save again and, for dark mode, restart the app.
        initializemenu();
        setonclick();
        dailymarkingreminder();
        FrameLayout admobContainer = findViewById(R.id.banner_container);
        functionhelper.loadAdvert(admobContainer,this);

    }

    /**
     * Builds the daily marking reminder section: it shows the saved time, marks which weekdays are
     * on, and wires toggles for the days, the time and the master switch. Each weekday key
     * defaults to true, so with nothing stored all seven days count as on.
     */
    private void dailymarkingreminder() {
        TextView monview, tueview, wedview, thursview, friview, satview, sunview;
        monview = findViewById(R.id.monview);
        tueview = findViewById(R.id.tueview);
        wedview = findViewById(R.id.wedview);
        thursview = findViewById(R.id.thursview);
        friview = findViewById(R.id.friview);
        satview = findViewById(R.id.satview);
        sunview = findViewById(R.id.sunview);
        TextView mdmremindertimeview = findViewById(R.id.remindertimeview);
        // 0 means no time has been chosen yet; the fallback text matches the 20:00 start offered
        // by the time picker below.
        long dmremindertime = mpref.getLong("dmremindertime", 0);
        if (dmremindertime != 0) {
            mdmremindertimeview.setText(Constants.mformattime.format(dmremindertime));
        } else {
            mdmremindertimeview.setText("08:00 PM");
        }
        // Only days stored as off are changed here; a day that is on keeps whatever background the
        // layout gives it.
        if (!mpref.getBoolean("mondmreminder", true)) {
            monview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("tuedmreminder", true)) {
            tueview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("weddmreminder", true)) {
            wedview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("thursdmreminder", true)) {
            thursview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("fridmreminder", true)) {
            friview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("satdmreminder", true)) {
            satview.setBackgroundResource(0);
        }
        if (!mpref.getBoolean("sundmreminder", true)) {
            sunview.setBackgroundResource(0);
        }
        // Each day handler flips its stored flag and matches the background to it:
        // reminderweekdayback when on, no background (resource 0) when off. commit writes
        // synchronously, so the flag is saved before the handler returns.
        monview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("mondmreminder", true)) {
                    mpref.edit().putBoolean("mondmreminder", false).commit();
                    monview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("mondmreminder", true).commit();
                    monview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        tueview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("tuedmreminder", true)) {
                    mpref.edit().putBoolean("tuedmreminder", false).commit();
                    tueview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("tuedmreminder", true).commit();
                    tueview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        wedview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("weddmreminder", true)) {
                    mpref.edit().putBoolean("weddmreminder", false).commit();
                    wedview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("weddmreminder", true).commit();
                    wedview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        thursview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("thursdmreminder", true)) {
                    mpref.edit().putBoolean("thursdmreminder", false).commit();
                    thursview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("thursdmreminder", true).commit();
                    thursview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        friview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("fridmreminder", true)) {
                    mpref.edit().putBoolean("fridmreminder", false).commit();
                    friview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("fridmreminder", true).commit();
                    friview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        satview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("satdmreminder", true)) {
                    mpref.edit().putBoolean("satdmreminder", false).commit();
                    satview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("satdmreminder", true).commit();
                    satview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });
        sunview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpref.getBoolean("sundmreminder", true)) {
                    mpref.edit().putBoolean("sundmreminder", false).commit();
                    sunview.setBackgroundResource(0);
                } else {
                    mpref.edit().putBoolean("sundmreminder", true).commit();
                    sunview.setBackgroundResource(R.drawable.reminderweekdayback);
                }
            }
        });

        // Looked up before the time listener is set, because onTimeSet switches it on after
        // scheduling.
        Switch mdmreminderswitch = findViewById(R.id.dailymarkingreminderswitch);
        mdmremindertimeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens at 20:00 in 12-hour mode (the false argument), not at
                // the saved time.
                TimePickerDialog timepickerDialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Starts from now and replaces only the clock fields, so the stored millis
                        // hold today's date with the picked time; picking 7:30 stores today at
                        // 07:30:00.000. Zeroing seconds and millis keeps the shown and scheduled
                        // time exact to the minute.
                        Calendar mmcal = Calendar.getInstance();
                        mmcal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mmcal.set(Calendar.MINUTE, minute);
                        mmcal.set(Calendar.SECOND, 0);
                        mmcal.set(Calendar.MILLISECOND, 0);
                        mpref.edit().putLong("dmremindertime", mmcal.getTimeInMillis()).commit();
                        mdmremindertimeview.setText(Constants.mformattime.format(mmcal.getTimeInMillis()));
                        // Scheduling happens before the switch is checked; if the switch was off,
                        // setChecked(true) also fires its listener, which calls
                        // setdailymarkingreminder a second time.
                        functionhelper.setdailymarkingreminder(SettingsActivity.this, true);
                        mdmreminderswitch.setChecked(true);

                    }
                }, 20, 0, false);
                timepickerDialog.show();
            }
        });
        // Restored before the listener is attached, so loading the saved state neither schedules
        // nor cancels anything.
        mdmreminderswitch.setChecked(mpref.getBoolean("dmreminder", false));
        mdmreminderswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    functionhelper.setdailymarkingreminder(SettingsActivity.this, true);
                } else {
                    // AlarmManager.cancel removes only alarms whose PendingIntent matches this
                    // one, which means the same receiver intent and request code 0.
                    Intent ilmm = new Intent(GlobalClass.getContext(), DailyMarkingReminderReceiver.class);
                    PendingIntent ppimm = PendingIntent.getBroadcast(GlobalClass.getContext(), 0, ilmm, 0);
                    AlarmManager amm = (AlarmManager) SettingsActivity.this.getSystemService(Context.ALARM_SERVICE);
                    amm.cancel(ppimm);
                    // Only the off path writes dmreminder in this class.
                    mpref.edit().putBoolean("dmreminder", false).commit();
                }
            }
        });
    }

    private void initializevars() {

        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        mdarkmodeswitch = findViewById(R.id.darkmodeswitch);
        mvibrationswitch = findViewById(R.id.vibrationswitch);
    }

    private void setonclick() {
        mdarkmodeswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved with commit before restartApp, so the value is already on disk when the
                // app comes back up.
                mpref.edit().putBoolean("darkmode", isChecked).commit();
                if (isChecked) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                GlobalClass.initializesettings();
                functionhelper.restartApp(SettingsActivity.this);
            }
        });

        mvibrationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mpref.edit().putBoolean("vibration", isChecked).commit();
                // Saved for later launches and also passed to GlobalClass, so the current session
                // picks it up without a restart.
                GlobalClass.setVibrationsetting(isChecked);
            }
        });


    }

    private void initializemenu() {
        // When no value is stored, dark mode defaults to on and vibration to off.
        mdarkmodeswitch.setChecked(mpref.getBoolean("darkmode", true));
        mvibrationswitch.setChecked(mpref.getBoolean("vibration", false));
    }

    private void setheader() {
        // The back button only closes this screen; each listener has already saved its setting.
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerview = findViewById(R.id.text);
        headerview.setText("Settings");
    }

}
