/*
 * Lists one weekday page of the timetable, showing each class's subject, room and start–end time,
 * with edit and delete buttons on every row. Edit opens AddClassActivity in "edit" mode with the
 * class's fields and this page's index. Delete fills a shared confirmation panel held in static
 * fields; confirming removes the class from the "timetable" table. If the page's weekday is today,
 * it also removes today's "Await" history entries for that class, and then removes the row from
 * the list.
 */
package com.vg.attendancemanager.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.AddClassActivity;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.Timetable;
import com.vg.attendancemanager.data.functionhelper;

import java.util.ArrayList;
import java.util.Calendar;

public class timetableadapter1 extends RecyclerView.Adapter<timetableadapter1.HeadViewHolder> {

    ArrayList<Timetable> mList;
    Context mcontext;
    /**
     * These panel views are static and shared by every instance, and this adapter only reads them,
     * so they must be assigned before any delete tap.
     */
    public static TextView mmessageheader;
    public static TextView mmessagedescription;
    public static TextView mmessagenobtn;
    public static TextView mmessageyesbtn;
    public static RelativeLayout mwarningmessgelayout;
    /**
     * This is the page's index, not a row position; functionhelper.getdayofweek maps it to a
     * Calendar weekday, and it is passed on to AddClassActivity.
     */
    int position;

    public timetableadapter1(ArrayList<Timetable> mlist, Context context, int pos){
        mList = mlist;
        mcontext = context;
        position = pos;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetablelistitem,parent,false);
        HeadViewHolder holder = new HeadViewHolder(view);

        holder.meditclassbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is resolved at click time because holders are recycled.
                int pos = holder.getAdapterPosition();
                Intent intent = new Intent(mcontext,AddClassActivity.class);
                intent.putExtra("flag","edit");
                intent.putExtra("classsubjectname",mList.get(pos).getSubjectname());
                intent.putExtra("classstarttime",mList.get(pos).getStarttime());
                intent.putExtra("classlength",mList.get(pos).getClasslength());
                intent.putExtra("classlocation",mList.get(pos).getLocation());
                // The class ID lets AddClassActivity update the existing timetable row.
                intent.putExtra("classid",mList.get(pos).getClassID());
                intent.putExtra("pageposition",position);
                mcontext.startActivity(intent);
            }
        });

        holder.mdeleteclassbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class is taken when the dialog opens, since the holder may be rebound to
                // another row before the user confirms.
                final int classID = mList.get(holder.getAdapterPosition()).getClassID();
                mmessageheader.setText("Delete Class");
                mmessagedescription.setText("Are you sure you want to delete this class?");
                // Both dialog buttons are rebound on every delete tap, so confirming always acts
                // on the class that opened the dialog.
                mmessagenobtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mwarningmessgelayout.setVisibility(View.GONE);
                    }
                });
                mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttDbHelper mDbHelper = new AttDbHelper(mcontext);
                        SQLiteDatabase db = mDbHelper.getWritableDatabase();
                        db.beginTransaction();

                        db.delete("timetable","classid=?",new String[]{String.valueOf(classID)});

                        // today's pending history entries of the deleted class go too
                        Calendar calendar = Calendar.getInstance();
                        // The history cleanup happens only when this page's weekday is today.
                        // Deleting a Monday class on a Monday removes today's entries still
                        // awaiting a mark, while entries that are already marked and entries from
                        // other days stay.
                        if( calendar.get(Calendar.DAY_OF_WEEK) == functionhelper.getdayofweek(position)) {
                            db.delete("history", "classid=? AND datetime BETWEEN ? AND ? AND action=?",
                                    new String[]{String.valueOf(classID),String.valueOf(functionhelper.gettodaystarttime()),String.valueOf(functionhelper.gettodayendtime()),"Await"});
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();

                        // The toast appears once the transaction has committed, before the row is
                        // removed from the list.
                        Toast.makeText(mcontext,"Success",Toast.LENGTH_SHORT).show();

                        // The row leaves the list only after the transaction ends, keeping list
                        // and table in step. It is found by its class, as rows may have moved.
                        for (int pos = 0; pos < mList.size(); pos++) {
                            if (mList.get(pos).getClassID() == classID) {
                                mList.remove(pos);
                                // notifyItemRemoved animates only the removed row instead of
                                // rebinding the whole list.
                                notifyItemRemoved(pos);
                                break;
                            }
                        }
                        mwarningmessgelayout.setVisibility(View.GONE);

                        // Both the database and the helper created for this confirmation are
                        // closed, since each confirmation creates its own helper.
                        db.close();
                        mDbHelper.close();
                    }
                });
                mwarningmessgelayout.setVisibility(View.VISIBLE);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {

        String subjectname = mList.get(position).getSubjectname();
        String location = mList.get(position).getLocation();
        Long starttime = mList.get(position).getStarttime();
        int classlength = mList.get(position).getClasslength();
        // The length is in minutes and is converted to milliseconds: a 9:00 start with a length of
        // 50 gives 50 × 60 × 1000 = 3,000,000 ms, so the end shows as 9:50.
        Long endtime = starttime + classlength * 60 * 1000;

        holder.msubjectview.setText(subjectname);
        // An empty location is shown as "--" so the room field is never blank.
        if(location.equals("")){
            location = "--";
        }
        holder.mroomnoview.setText(location);
        holder.mtimeview.setText(Constants.mformattime.format(starttime) + " - " + Constants.mformattime.format(endtime));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * This swaps in a new list, for example after the page's classes are reloaded, and rebinds
     * every row.
     */
    public void changelist( ArrayList<Timetable> mlist){
        mList = mlist;
        notifyDataSetChanged();
    }

    /**
     * This rebinds all rows after the current list has been changed elsewhere.
     */
    public void refreshlist(){
        notifyDataSetChanged();
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder{

        TextView msubjectview;
        TextView mroomnoview;
        TextView mtimeview;
        RelativeLayout meditclassbutton;
        RelativeLayout mdeleteclassbutton;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            msubjectview = itemView.findViewById(R.id.subjectview);
            mroomnoview = itemView.findViewById(R.id.roomnumberview);
            mtimeview = itemView.findViewById(R.id.timeview);
            meditclassbutton = itemView.findViewById(R.id.classeditbutton);
            mdeleteclassbutton = itemView.findViewById(R.id.classdeletebutton);
        }
    }
}
