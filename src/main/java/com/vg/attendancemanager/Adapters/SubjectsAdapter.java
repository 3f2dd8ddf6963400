/*
 * Lists subjects with their present and total counts, and each row offers edit, delete and reset
 * actions. Edit opens the subject editor with the subject's ID. Delete and reset first show a
 * shared confirmation dialog held in static views. Its yes listener does the database work in one
 * transaction, then updates the in-memory list and the row. The host screen must assign the static
 * dialog views before any icon is tapped.
 */
package com.vg.attendancemanager.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.EditSubjectDetails;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.subject;

import java.util.ArrayList;

public class SubjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<subject> mList = new ArrayList<>();
    Context mcontext;

    public SubjectsAdapter(ArrayList<subject> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subjectsitemlayout, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always builds this inner ViewHolder, so the cast holds.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.msubjectname.setText(mList.get(position).getSubjectname());
        viewHolder.mattendance.setText("Present: " + mList.get(position).getPresent() + "  Total Classes: " + mList.get(position).getTotal());

        // Listeners are set on every bind and capture position from that bind, so they refer to
        // the item that was at that position when the row was last bound.
        viewHolder.mediticon.setOnClickListener(view -> {
            Intent mintent = new Intent(mcontext, EditSubjectDetails.class);
            // The extra is named positionclicked, but it carries the subject's database ID, not
            // its list position.
            mintent.putExtra("positionclicked", mList.get(position).getSubjectID());
            mcontext.startActivity(mintent);
        });

        viewHolder.mdeleteicon.setOnClickListener(view -> {
            mmessageheader.setText("Delete Subject");
            mmessagedescription.setText("Are you sure you permanently want to delete the subject?\n\nNote: History of the subject will be deleted.");

            mwarningmessgelayout.setVisibility(View.VISIBLE);
            mmessagenobtn.setOnClickListener(v -> mwarningmessgelayout.setVisibility(View.GONE));
            // The yes listener is replaced each time a delete icon is tapped, so it acts on the
            // last row whose icon was pressed.
            mmessageyesbtn.setOnClickListener(v -> {
                mDbHelper = new AttDbHelper(mcontext);
                SQLiteDatabase db = mDbHelper.getWritableDatabase();

                db.beginTransaction();
                // Removes the subject from attendance by its ID, its history by subject name and
                // its timetable slots by subject ID, all committed together.
                db.execSQL("DELETE FROM attendance WHERE _id=?", new String[]{String.valueOf(mList.get(position).getSubjectID())});
                db.execSQL("DELETE FROM history WHERE subject=?", new String[]{mList.get(position).getSubjectname()});
                db.delete("timetable", "subjectid=?", new String[]{"" + mList.get(position).getSubjectID()});
                db.setTransactionSuccessful();
                db.endTransaction();

                mList.remove(position);
                // A full refresh rebinds every row, so listeners pick up the positions that
                // shifted after the removal.
                notifyDataSetChanged();

                db.close();
                mDbHelper.close();
                Toast.makeText(mcontext, "Deleted", Toast.LENGTH_SHORT).show();
                mwarningmessgelayout.setVisibility(View.GONE);

            });
        });


        viewHolder.mreseticon.setOnClickListener(view -> {
            mwarningmessgelayout.setVisibility(View.VISIBLE);
            mmessageheader.setText("Reset Attendance");
            mmessagedescription.setText("Are you sure you want to reset attendance of the subject?\n\nNote: History of the subject will be deleted.");

            mmessagenobtn.setOnClickListener(v -> mwarningmessgelayout.setVisibility(View.GONE));
            mmessageyesbtn.setOnClickListener(v -> {

                mDbHelper = new AttDbHelper(mcontext);
                db = mDbHelper.getWritableDatabase();
                db.beginTransaction();

                // Zeroes the stored counts and deletes the subject's history except rows with
                // action SA or Reset, then logs a Reset entry. The message reads the list item's
                // counts before reset() runs below, so a subject at 5/8 is logged as from 5/8 to
                // 0/0.
                db.execSQL("UPDATE attendance SET present=0, total=0 WHERE _id=?", new String[]{String.valueOf(mList.get(position).getSubjectID())});

                //delete the sub's history from log
                db.delete("history", "subject=? AND action<> 'SA' AND action<> 'Reset'", new String[]{mList.get(position).getSubjectname()});

                //add the sub to the history after reset
                functionhelper.addtohistory(db, mcontext, mList.get(position).getSubjectname(), "Reset", "from " + mList.get(position).getPresent() + "/" + mList.get(position).getTotal() + " to 0/0");


                db.setTransactionSuccessful();
                db.endTransaction();

                //update subjects in the list
                mList.get(position).reset();
                //update subject in the subjects list
                notifyItemChanged(position);

                //close the database
                db.close();
                // Both the database and the static helper are closed; the next confirmed delete or
                // reset creates a fresh helper.
                mDbHelper.close();

                //show toast
                Toast.makeText(mcontext, "Success", Toast.LENGTH_SHORT).show();

                mwarningmessgelayout.setVisibility(View.GONE);

            });

        });


    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView msubjectname, mattendance;
        ImageView mreseticon, mdeleteicon, mediticon;

        public ViewHolder(View itemView) {
            super(itemView);
            msubjectname = itemView.findViewById(R.id.subjectname);
            mattendance = itemView.findViewById(R.id.attendance);
            mreseticon = itemView.findViewById(R.id.reseticon);
            mdeleteicon = itemView.findViewById(R.id.deleteicon);
            mediticon = itemView.findViewById(R.id.editicon);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Static dialog views shared with the host screen; the click handlers use them without null
     * checks.
     */
    public static TextView mmessageheader, mmessagedescription, mmessageyesbtn, mmessagenobtn;
    public static RelativeLayout mwarningmessgelayout;
    /**
     * Static helper and database, reassigned on each confirmed action; the reset handler also
     * stores its database here.
     */
    public static AttDbHelper mDbHelper;
    public static SQLiteDatabase db;
}
