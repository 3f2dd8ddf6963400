package com.vg.attendancemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Static page that explains the timetable mode. Opened from the dashboard's info button and from
 * "See details" on the update note.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView.
        setTheme(GlobalClass.getDarkMode() ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_info);
        setheader();
    }

    private void setheader() {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text)).setText("Timetable Mode");
    }
}
