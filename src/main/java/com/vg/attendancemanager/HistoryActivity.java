/*
 * Lists history entries whose datetime falls in a chosen day range, newest first, under a banner
 * ad. onCreate sets the range from the start of the current month to the end of today, shows both
 * bounds and loads the list. Each date picker changes one bound and reloads through
 * displaydatabase, which opens the database, builds a new adapter and closes everything again. A
 * popup menu deletes all history after a confirmation overlay, and actionlabel turns stored action
 * codes into display text.
 */
package com.vg.attendancemanager;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.Adapters.HistoryAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.historyclass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HistoryActivity extends AppCompatActivity {

    ImageView mbackbutton,mhistorythreedots;
    LinearLayout mfromhistorybox,mtohistorybox;
    TextView mfromhistorydate,mfromhistoryday,mtohistorydate,mtohistoryday;
    ArrayList<historyclass> mList;
    RecyclerView mrecyclerview;
    HistoryAdapter mhistoryadapter;
    AttDbHelper mDbHelper;
    SQLiteDatabase db;
    /**
     * Inclusive query bounds in epoch milliseconds: fromcal sits at the first millisecond of its
     * day and tocal at 23:59:59.999 of its day, so BETWEEN covers whole days.
     */
    Calendar fromcal,tocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_history);
        functionhelper.loadAdvert(findViewById(R.id.banner_container),HistoryActivity.this);

        mbackbutton = findViewById(R.id.backbutton);
        mfromhistorybox = findViewById(R.id.fromhistorybox);
        mtohistorybox = findViewById(R.id.tohistorybox);
        mfromhistorydate = findViewById(R.id.fromhistorydate);
        mtohistorydate = findViewById(R.id.tohistorydate);
        mfromhistoryday = findViewById(R.id.fromhistoryday);
        mtohistoryday = findViewById(R.id.tohistoryday);

        // Calendar.getInstance() holds the current time, so every field down to milliseconds is
        // set to reach the last millisecond of today.
        tocal = Calendar.getInstance();
        tocal.set(Calendar.HOUR_OF_DAY,23);
        tocal.set(Calendar.MINUTE,59);
        tocal.set(Calendar.SECOND,59);
        tocal.set(Calendar.MILLISECOND,999);

        fromcal = Calendar.getInstance();

        String mtodayweek = functionhelper.mformatweekday.format(Calendar.getInstance().getTimeInMillis());
        String mtodaychooserdate = functionhelper.mformatchooserdate.format(Calendar.getInstance().getTimeInMillis());

        mtohistoryday.setText(mtodayweek);
        mtohistorydate.setText(mtodaychooserdate);

        // During any month, the lower bound becomes day 1 of that month at 00:00:00. The
        // millisecond is set on its own because this set call leaves it untouched.
        fromcal.set(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),1,0,0,0);
        fromcal.set(Calendar.MILLISECOND,0);
        String mdate = functionhelper.mformatchooserdate.format(fromcal.getTimeInMillis());
        String mweek = functionhelper.mformatweekday.format(fromcal.getTimeInMillis());
        mfromhistorydate.setText(mdate);
        mfromhistoryday.setText(mweek);

        setclick();
        setthreedot();
        displaydatabase();
    }
    /**
     * Rebuilds mList from nothing on each call and replaces the adapter, so it can run after any
     * bound change.
     */
    private void displaydatabase() {
        mList = new ArrayList<>();
        mDbHelper = new AttDbHelper(this);
        db =mDbHelper.getReadableDatabase();

        String selection = "datetime BETWEEN ? AND ?";
        String[] selectionargs = {""+fromcal.getTimeInMillis(),""+tocal.getTimeInMillis()};

        // Rows come back oldest first by datetime, and the loop below walks them backwards.
        Cursor mCursor=db.query("history",null,selection,selectionargs,null,null,"datetime");

        int columdateindex= mCursor.getColumnIndex("datetime");
        int columsubjectindex= mCursor.getColumnIndex("subject");
        int columnactionindex= mCursor.getColumnIndex("action");
        int columndescriptionindex= mCursor.getColumnIndex("description");

        // On an empty result moveToLast fails and leaves the cursor before the first row, so the
        // loop never runs and the list stays empty.
        mCursor.moveToLast();

        String prevweekday="";
        SimpleDateFormat mformatdate = new SimpleDateFormat("d");
        SimpleDateFormat mformatmonth = new SimpleDateFormat("MMM");
        SimpleDateFormat mformattime = new SimpleDateFormat("hh:mm a");
        // newest entries first; date columns are shown only on the first entry of each day
        while(!mCursor.isBeforeFirst()){

            Long mdatelong= mCursor.getLong(columdateindex);
            String msubject = mCursor.getString(columsubjectindex);
            String maction = mCursor.getString(columnactionindex);
            String mdescription = mCursor.getString(columndescriptionindex);
            // Codes become labels before they are stored in the list, and unknown codes pass
            // through unchanged.
            maction = actionlabel(maction);


            String mdate = mformatdate.format(mdatelong);
            String mday =functionhelper.mformatweekday.format(mdatelong);
            String mmonth = mformatmonth.format(mdatelong);
            String mtime = mformattime.format(mdatelong);

            // The day key joins day of month, weekday and month text, without the year. Rows are
            // visited in time order, so one day's entries are adjacent: three entries on one day
            // show the date only on the newest and blanks on the other two.
            if((mdate+mday+mmonth).equals(prevweekday))
                mdate=mmonth=mday="";
            else
                prevweekday=mdate+mday+mmonth;

            mList.add(new historyclass(mdate,mmonth,mday,mtime,msubject,maction,mdescription));

            mCursor.moveToPrevious();
        }

        mrecyclerview = findViewById(R.id.historyrecyclerview);
        mhistoryadapter = new HistoryAdapter(mList);
        mrecyclerview.setAdapter(mhistoryadapter);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Every value has been copied into mList, so the cursor and database can be closed here,
        // and the adapter keeps only the list.
        db.close();
        mCursor.close();
        mDbHelper.close();

    }

    /**
     * The confirm handler reopens the database through the helper that displaydatabase closed and
     * deletes every history row, not just the shown range. It then empties mList in place, so the
     * existing adapter refreshes to an empty list.
     */
    private void setthreedot() {
        mhistorythreedots = findViewById(R.id.historythreedot);
        mhistorythreedots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu mpopupmenu = new PopupMenu(HistoryActivity.this,v);
                mpopupmenu.getMenuInflater().inflate(R.menu.historydotmenu,mpopupmenu.getMenu());
                mpopupmenu.show();
                mpopupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.deletehistory :
                                final RelativeLayout mdeletescreen = findViewById(R.id.deletehistoryscreen);
                                TextView mdelhistorynobutton = findViewById(R.id.delhistorynobutton);
                                TextView mdelhistoryyesbutton = findViewById(R.id.delhistoryyesbutton);
                                mdelhistorynobutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mdeletescreen.setVisibility(View.GONE);
                                    }
                                });
                                mdelhistoryyesbutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //delete history
                                        db = mDbHelper.getWritableDatabase();
                                        db.delete("history",null,null);
                                        db.close();

                                        //hide screen
                                        mdeletescreen.setVisibility(View.GONE);
                                        Toast.makeText(HistoryActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                        //clear list and update adapter
                                        mList.clear();
                                        mhistoryadapter.notifyDataSetChanged();
                                    }
                                });
                                mdeletescreen.setVisibility(View.VISIBLE);
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void setclick() {
        mbackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mfromhistorybox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current lower bound.
                DatePickerDialog frompicker = new DatePickerDialog(HistoryActivity.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        //set date pick date  on screen and create calender to get database
                        fromcal.set(year,month,dayOfMonth,0,0,0);
                        // The list reloads before the labels change, and both use the new fromcal.
                        displaydatabase();
                        String mdate = functionhelper.mformatchooserdate.format(fromcal.getTime());
                        String mday =functionhelper.mformatweekday.format(fromcal.getTime());
                        mfromhistorydate.setText(mdate);
                        mfromhistoryday.setText(mday);
                    }
                },fromcal.get(Calendar.YEAR),fromcal.get(Calendar.MONTH),fromcal.get(Calendar.DAY_OF_MONTH));
                // The maximum date is now, so no future day can be picked.
                frompicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                frompicker.show();
            }
        });

        mtohistorybox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog topicker = new DatePickerDialog(HistoryActivity.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        //set date pick date  on screen and create calender to get database
                        tocal.set(year,month,dayOfMonth,23,59,59);
                        // Set explicitly so the upper bound ends at the last millisecond of the
                        // chosen day, whatever the field held before.
                        tocal.set(Calendar.MILLISECOND,999);
                        displaydatabase();
                        String mdate = functionhelper.mformatchooserdate.format(tocal.getTime());
                        String mday =functionhelper.mformatweekday.format(tocal.getTime());
                        mtohistorydate.setText(mdate);
                        mtohistoryday.setText(mday);
                    }
                },tocal.get(Calendar.YEAR),tocal.get(Calendar.MONTH),tocal.get(Calendar.DAY_OF_MONTH));
                topicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                topicker.show();
            }
        });
    }

    /**
     * Maps the action codes written to history, such as "E" and "N" from the subject editor, to
     * display labels. Any other string is returned as it was.
     */
    static String actionlabel(String maction){
        if(maction.equals("P"))
            maction = "Present";
        else if(maction.equals("A"))
            maction = "Absent";
        else if(maction.equals("CC"))
            maction = "Class Cancelled";
        else if(maction.equals("E"))
            maction = "Edited";
        else if(maction.equals("N"))
            maction = "Name Changed";
        else if(maction.equals("SA"))
            maction = "Subject Added";
        else if(maction.equals("Await"))
            maction = "Not Marked";
        return maction;
    }
}
