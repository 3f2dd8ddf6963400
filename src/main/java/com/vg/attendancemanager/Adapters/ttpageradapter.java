/*
 * Builds a seven-page swiper, one page per weekday, each holding a list of that day's classes read
 * from the database. instantiateItem inflates the page layout and fills it through getlist, which
 * joins the timetable and attendance tables. It then wraps the rows in a timetableadapter1 and
 * records that adapter in TimeTableActivity.mttadapterarray under the page index. Pulling down on
 * a page calls the adapter's refreshlist.
 */
package com.vg.attendancemanager.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.vg.attendancemanager.R;
import com.vg.attendancemanager.TimeTableActivity;
import com.vg.attendancemanager.data.AttContract;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Timetable;
import com.vg.attendancemanager.data.functionhelper;

import java.util.ArrayList;

public class ttpageradapter extends PagerAdapter {
    Context mcontext; LayoutInflater mlayoutinflator;
    public ttpageradapter(Context context){mcontext=context;}
    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the inflated view itself, so an identity check is
        // enough; the cast assumes the page layout's root is a LinearLayout.
        return view==(LinearLayout)object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
       // Page positions 0 to 6 run Monday to Sunday; any other position gets an empty title.
       switch (position)
       {
           case 0:return "Monday";
           case 1:return "Tuesday";
           case 2:return "Wednesday";
           case 3:return "Thursday";
           case 4:return "Friday";
           case 5:return "Saturday";
           case 6:return "Sunday";
           default:return "";

       }
    }
    @NonNull
    @Override
    public Object instantiateItem( @NonNull ViewGroup container, final int position) {
        mlayoutinflator=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so layout params come from the container, and the view
        // is attached explicitly further down.
        View itemview=mlayoutinflator.inflate(R.layout.ttrecycleritem,container,false);
        RecyclerView mrecyclerview=itemview.findViewById(R.id.ttrview2);
        final SwipeRefreshLayout mttswipelayout=itemview.findViewById(R.id.ttswipelayout);
      // Each page queries its own day's classes when it is created, and the adapter also receives
      // the page index.
      final timetableadapter1 madapter=new timetableadapter1(getlist(position,mcontext),mcontext,position);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(mcontext));
        mrecyclerview.setAdapter(madapter);
        // The static slot for this page is overwritten whenever the page is instantiated again, so
        // it always points at the newest adapter; the array needs at least seven slots.
        TimeTableActivity.mttadapterarray[position]=madapter;
        mttswipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                madapter.refreshlist();
                // The spinner is stopped as soon as refreshlist returns.
                mttswipelayout.setRefreshing(false);
            }
        });
        container.addView(itemview);
        return itemview;
    }

    @Override
    public void destroyItem( @NonNull ViewGroup container, int position,  @NonNull Object object) {
        // Removes exactly the view that instantiateItem added and returned as the key.
        container.removeView((LinearLayout)object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    public static ArrayList<Timetable> getlist(int position, Context mcontext)
    {
        ArrayList<Timetable> timetablearraylist=new ArrayList<>();
        AttDbHelper attDbHelper=new AttDbHelper(mcontext);
        SQLiteDatabase firetimetabledb
                 =attDbHelper.getReadableDatabase();
        // The page index is converted by functionhelper.getdayofweek into the value compared with
        // the dayofweek column.
        int actualdayofweek=functionhelper.getdayofweek(position);
        // Inner join on timetable.subjectid = attendance._id gives each class its subject name and
        // drops classes whose subject row is missing. TimetableEntry._ID is "classid", so both id
        // columns can be selected without a name clash.
        String tablename= AttContract.TimetableEntry.TABLE_NAME+" INNER JOIN "+ AttContract.AttEntry.TABLE_NAME+" ON "
                +AttContract.AttEntry.TABLE_NAME+"."+ AttContract.AttEntry._ID+" =timetable."+AttContract.TimetableEntry.COLUMN_SUBJECTID;
        String[] allcolumns=new String[]{AttContract.TimetableEntry._ID,AttContract.AttEntry._ID,
                AttContract.AttEntry.COLUMN_SUBJECT,AttContract.TimetableEntry.COLUMN_CLASSSTARTTIME,
                AttContract.TimetableEntry.COLUMN_CLASSLENGTH,AttContract.TimetableEntry.COLUMN_CLASSLOCATION};
        String whereclause="dayofweek =?";
        String[] selectionargs=new String[]{""+actualdayofweek};
        // Sorted by starttime ascending so the day's classes are listed in time order.
        Cursor cursor=firetimetabledb.query(tablename,allcolumns,whereclause,selectionargs,null,null, "starttime");
        int classid=cursor.getColumnIndex(AttContract.TimetableEntry._ID);
        int subjectid=cursor.getColumnIndex(AttContract.AttEntry._ID);
        int subjectname=cursor.getColumnIndex(AttContract.AttEntry.COLUMN_SUBJECT);
        int subjectstarttime=cursor.getColumnIndex(AttContract.TimetableEntry.COLUMN_CLASSSTARTTIME);
        int classlength=cursor.getColumnIndex(AttContract.TimetableEntry.COLUMN_CLASSLENGTH);
        int classlocation=cursor.getColumnIndex(AttContract.TimetableEntry.COLUMN_CLASSLOCATION);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            int classID=cursor.getInt(classid);
            int subjectID=cursor.getInt(subjectid);
            String name=cursor.getString(subjectname);
            String location=cursor.getString(classlocation);
            Long starttime=cursor.getLong(subjectstarttime);
            int length=cursor.getInt(classlength);
            Timetable timetable=new Timetable(classID,subjectID,name,location,starttime,length);
            timetablearraylist.add(timetable);
            cursor.moveToNext();
        }
        firetimetabledb.close();
        attDbHelper.close();
        cursor.close();
        return timetablearraylist;
    }
}
