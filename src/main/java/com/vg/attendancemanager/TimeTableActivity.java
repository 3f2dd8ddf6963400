/*
 * Shows the weekly timetable as seven swipeable pages, Monday to Sunday, under a tab strip, and
 * opens on today's page. The add button opens AddClassActivity for the page in view, and when it
 * returns with result code 1, only that page's list is reloaded. mttadapterarray is a static
 * seven-slot array, recreated in initialize, that holds one list adapter per page.
 * refreshtimetable reads the slot for the current page, so that slot must already be filled when a
 * refresh happens.
 */
package com.vg.attendancemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vg.attendancemanager.Adapters.timetableadapter1;
import com.vg.attendancemanager.Adapters.ttpageradapter;
import com.vg.attendancemanager.data.functionhelper;

import java.util.Calendar;

public class TimeTableActivity extends AppCompatActivity{

    private ViewPager mttviewpager;
    SmartTabLayout viewPagerTab;
    private ttpageradapter mttpageradapter;

    /**
     * Public and static, so it is shared across instances and reachable without an activity
     * reference; indexed by page 0 to 6, with null slots until an adapter is stored.
     */
    public static timetableadapter1[] mttadapterarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalClass.getDarkMode()?R.style.AppThemeDark:R.style.AppTheme);
        setContentView(R.layout.activity_time_table);
        setheader();
        initialize();
        initializewarningmessage();
        setclick();
        FrameLayout admobContainer = findViewById(R.id.banner_container);
        functionhelper.loadAdvert(admobContainer,this);
    }

    private void initialize() {
        viewPagerTab = findViewById(R.id.viewpagertab);
        mttadapterarray = new timetableadapter1[7];
        mttpageradapter = new ttpageradapter(this);
        mttviewpager = findViewById(R.id.ttviewpager);
        mttviewpager.setAdapter(mttpageradapter);
        mttviewpager.addOnPageChangeListener(mttlistener);
        viewPagerTab.setViewPager(mttviewpager);

        // Pages run Monday (0) to Sunday (6)
        Calendar calendar=Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7, so the switch maps it onto the
        // Monday-first pages: Sunday (1) goes to page 6 and Monday (2) to page 0.
        int currentday=calendar.get(Calendar.DAY_OF_WEEK);
        switch (currentday)
        {
            case Calendar.MONDAY:mttviewpager.setCurrentItem(0);
                break;
            case Calendar.TUESDAY:mttviewpager.setCurrentItem(1);
                break;
            case Calendar.WEDNESDAY:mttviewpager.setCurrentItem(2);
                break;
            case Calendar.THURSDAY:mttviewpager.setCurrentItem(3);
                break;
            case Calendar.FRIDAY:mttviewpager.setCurrentItem(4);
                break;
            case Calendar.SATURDAY:mttviewpager.setCurrentItem(5);
                break;
            case Calendar.SUNDAY:mttviewpager.setCurrentItem(6);
                break;
        }
    }

    private void initializewarningmessage() {
        // Binds the timetable adapter's static prompt fields to this screen's views; whichever
        // screen runs this last owns them.
        timetableadapter1.mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        timetableadapter1.mmessageheader = findViewById(R.id.messageheader);
        timetableadapter1.mmessagedescription = findViewById(R.id.messagedescription);
        timetableadapter1.mmessageyesbtn = findViewById(R.id.messageyesbtn);
        timetableadapter1.mmessagenobtn = findViewById(R.id.messagenobtn);
        timetableadapter1.mmessageyesbtn.setText("Yes");
        timetableadapter1.mmessagenobtn.setText("No");

    }


    private void setclick() {
        findViewById(R.id.addclassbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inent = new Intent(TimeTableActivity.this, AddClassActivity.class);
                // Passes the index of the day in view to the add screen; request code 1 is checked
                // again in onActivityResult.
                inent.putExtra("pageposition", mttviewpager.getCurrentItem());
                startActivityForResult(inent, 1);
            }
        });

    }

    ViewPager.OnPageChangeListener mttlistener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position)
            {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Replaces the current page's list with a new query for that day; the other pages are not
     * refreshed here.
     */
    public void refreshtimetable()
    {
        int currentposition=mttviewpager.getCurrentItem();
        mttadapterarray[currentposition].changelist(ttpageradapter.getlist(currentposition,this));
    }
    private void setheader() {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerview=findViewById(R.id.text);
        headerview.setText("Timetable");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1, so an add screen closed without that result leaves the list as it
        // is.
        if(requestCode==1){
            if(resultCode==1){
                refreshtimetable();
            }
        }
    }
}
