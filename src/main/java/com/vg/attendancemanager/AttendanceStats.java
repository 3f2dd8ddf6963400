/*
 * Displays overall attendance from the "Attended" and "Totalclasses" extras as a percentage on an
 * animated circle. The circle turns green or red depending on whether the percentage meets
 * functionhelper.criteria. It also reports how many classes can be skipped, or how many must be
 * attended in a row, to stay at or above that criteria. It also loads a banner ad into the layout.
 */
package com.vg.attendancemanager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.vg.attendancemanager.data.functionhelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AttendanceStats extends AppCompatActivity {
    CircleProgressView moverallcircle;
    TextView mattendedclasses, mtotalcalsses, moverallstatus, mcirclevalue;
    int mPresent, mTotal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalClass.getDarkMode()?R.style.AppThemeDark:R.style.AppTheme);
        setContentView(R.layout.activity_attendance_stats);
        setheader();
        moverallcircle = findViewById(R.id.overallcircle);
        mattendedclasses = findViewById(R.id.classesattended);
        mtotalcalsses = findViewById(R.id.totalclasses);
        moverallstatus = findViewById(R.id.overallstatus);
        mcirclevalue = findViewById(R.id.circlevalue);
        mPresent = getIntent().getExtras().getInt("Attended");
        mTotal = getIntent().getExtras().getInt("Totalclasses");
        getstatus();
        mattendedclasses.setText(String.valueOf(mPresent));
        mtotalcalsses.setText(String.valueOf(mTotal));
        functionhelper.loadAdvert(findViewById(R.id.banner_container),this);
    }
    public void getstatus() {
        // Solves (P+x)/(T+x) = c/100 for x consecutive attended classes. With P=6, T=10 and c=70
        // this gives (7-6)/0.3 ≈ 3.33.
        float nextclass = (float) (((mTotal * ((float) functionhelper.criteria / 100.0)) - mPresent) / (1 - ((float) functionhelper.criteria / 100.0)));
        // Solves P/(T+y) = c/100 for y missed classes. With P=9, T=10 and c=75 this gives
        // (9-7.5)*(100/75) = 2, and 9/12 is still 75%.
        float classcanmiss = (float) ((mPresent - (mTotal * ((float) functionhelper.criteria / 100.0))) * (100.0 / (float) functionhelper.criteria));
        float gettingper;
        // Zero total gives 0% here instead of a division by zero.
        if (mTotal != 0)
            gettingper = ((float) mPresent / mTotal) * 100;
        else gettingper = 0;
        moverallcircle.setValueAnimated(gettingper, 1000);
        // Rounds a fractional count up when it is cast to int later: 3.33 becomes 4.33 and then 4,
        // and 10/14 ≈ 71.4% meets 70%.
        if (nextclass % 1 != 0)
            nextclass = nextclass + 1;
        if (mTotal == 0) {
            moverallstatus.setText("Start attending classes to get status");
        } else {
            // A zero criteria is always on track, and this branch also skips the miss count, whose
            // formula divides by criteria.
            if (functionhelper.criteria == 0) {
                moverallcircle.setBarColor(Color.parseColor("#81BD4A"));
                moverallstatus.setText("Status: On Track");
            } else if (gettingper >= functionhelper.criteria) {
                moverallcircle.setBarColor(Color.parseColor("#81BD4A"));
                // Truncates toward zero, so 2.9 possible misses is reported as 2.
                int val = (int) classcanmiss;
                if (val == 0)
                    moverallstatus.setText("Status: On Track, You can't miss the next class");
                else if (val == 1)
                    moverallstatus.setText("Status: On Track, You may leave next class");
                else
                    moverallstatus.setText("Status: On Track, You may leave next " + String.valueOf(val) + " classes");
            } else {
                int val = (int) nextclass;
                moverallcircle.setBarColor(Color.parseColor("#DD5144"));
                // At 100% the count above divides by zero: no run of classes gets back on track.
                if (functionhelper.criteria == 100)
                    moverallstatus.setText("Status: 100% can't be reached again once a class is missed");
                else if (val == 1)
                    moverallstatus.setText("Status: Attend next class to get back on track");
                else moverallstatus.setText("Status: Attend next " + String.valueOf(val) + " classes to get back on track");
            }
        }
        DecimalFormat df = new DecimalFormat("##.#");
        // DOWN keeps the shown figure from rounding up past the real value: 66.67 shows as "66.6",
        // and 100 shows as "100".
        df.setRoundingMode(RoundingMode.DOWN);
        mcirclevalue.setText(df.format(gettingper) + "%");
    }
    private void setheader() {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.text);
        tv.setText("Attendance Stats");
    }
}
