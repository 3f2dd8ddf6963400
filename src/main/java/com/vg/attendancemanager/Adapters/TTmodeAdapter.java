/*
 * Shows one day's scheduled classes, each with its subject's attended/total count, a percentage
 * circle and a status line measured against functionhelper.criteria, and lets the user mark the
 * slot Present, Absent, Holiday or Class Cancelled. Each mark updates the subject's "attendance"
 * row and the slot's "history" row inside one transaction. It then updates the in-memory item and
 * rebinds the row. displaychanges copies the new counts to other rows of the same subject and
 * recomputes overall attendance from the table sums. The item's action string drives both the
 * count arithmetic and which button is highlighted.
 */
package com.vg.attendancemanager.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.vg.attendancemanager.GlobalClass;
import com.vg.attendancemanager.HistoryCalendarActivity;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.ttmodeattclass;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TTmodeAdapter extends RecyclerView.Adapter<TTmodeAdapter.HeadViewHolder> {

    /**
     * The caller's list is kept, not copied, and its items are changed in place when a mark is
     * made, so the caller sees the new counts and actions.
     */
    ArrayList<ttmodeattclass> mList;
    Context context;
    /**
     * One helper serves the whole adapter; each click handler opens its own database and closes it
     * when done.
     */
    AttDbHelper mDbHelper;

    public TTmodeAdapter(ArrayList<ttmodeattclass> mlist, Context mcontext){
        mList = mlist;
        context = mcontext;
        mDbHelper = new AttDbHelper(context);
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ttmodelistitem,parent,false);
        HeadViewHolder holder = new HeadViewHolder(view);

        // Positions are read inside the listeners at click time rather than at creation, because
        // this holder is recycled across rows.
        holder.msubjectsummaryview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(context,HistoryCalendarActivity.class);
                mintent.putExtra("subjectname",mList.get(holder.getAdapterPosition()).getSubjectname());
                context.startActivity(mintent);
            }
        });
        holder.mbottomsheetdots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the menu opens, so the menu item acts on the row that
                // was tapped at that moment.
                final int pos = holder.getAdapterPosition();
                PopupMenu popupMenu = new PopupMenu(context,v);
                popupMenu.getMenuInflater().inflate(R.menu.ttmodelistitemmenu,popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id  = item.getItemId();
                        if(id == R.id.historycalendarview){
                            Intent intent = new Intent(context,HistoryCalendarActivity.class);
                            intent.putExtra("subjectname",mList.get(pos).getSubjectname());
                            context.startActivity(intent);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        holder.mpresentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // Tapping the mark that is already set does nothing, so the same slot can never be
                // counted twice.
                if(!mList.get(pos).getAction().equals("Present")){
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("present",mList.get(pos).getPresent() + 1);

                    // A slot moving from Absent to Present was already in the total, so only
                    // present grows: 3/5 Absent becomes 4/5. From Not Marked, Holiday or Class
                    // Cancelled, both grow: 3/5 becomes 4/6.
                    if(!mList.get(pos).getAction().equals("Absent")) {
                        values.put("total", mList.get(pos).getTotal() + 1);
                    }

                    // The attendance row is matched by subject name, so every slot of one subject
                    // adds to the same counters.
                    db.update("attendance",values,"subject=?",new String[]{mList.get(pos).getSubjectname()});

                    ContentValues values2 = new ContentValues();
                    values2.put("action","P");
                    db.update("history",values2,"_id=?",new String[]{String.valueOf(mList.get(pos).getHistoryID())});

                    db.setTransactionSuccessful();
                    // Marking the transaction successful before ending it commits both updates
                    // together, so the attendance and history rows never disagree.
                    db.endTransaction();
                    db.close();

                    // displaychanges reads present and total back from this item, so the item must
                    // be updated before it runs.
                    mList.get(pos).addpresent();

                    notifyItemChanged(pos);
                    displaychanges(pos);
                }
            }
        });
        holder.mabsentbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                if(!mList.get(pos).getAction().equals("Absent")){
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    // From Present, one attendance is taken back and the total stays: 4/6 becomes
                    // 3/6. From any other mark, the total grows by one: 3/5 becomes 3/6.
                    if(mList.get(pos).getAction().equals("Present")) {
                        values.put("present", mList.get(pos).getPresent() - 1);
                    }
                    if(!mList.get(pos).getAction().equals("Present")) {
                        values.put("total", mList.get(pos).getTotal() + 1);
                    }
                    db.update("attendance",values,"subject=?",new String[]{mList.get(pos).getSubjectname()});

                    ContentValues values2 = new ContentValues();
                    values2.put("action","A");
                    db.update("history",values2,"_id=?",new String[]{String.valueOf(mList.get(pos).getHistoryID())});

                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();

                    mList.get(pos).addabsent();

                    notifyItemChanged(pos);
                    displaychanges(pos);
                }
            }
        });
        holder.mholidaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // Holiday and Class Cancelled share one helper because neither counts toward the
                // subject's totals.
                addclasscancelledorholiday(pos,"Holiday");
            }
        });

        holder.mclasscancelledbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                addclasscancelledorholiday(pos,"Class Cancelled");
            }
        });
        return holder;
    }

    /**
     * Keeps duplicate rows of the same subject in step and refreshes the overall percentage held
     * by functionhelper.
     */
    private void displaychanges(int pos) {
        String matchsubject = mList.get(pos).getSubjectname();
        int present = mList.get(pos).getPresent();
        int total = mList.get(pos).getTotal();

        // A subject can appear in several slots of the day; each other row of that subject takes
        // the same present and total and is rebound.
        for (int i=0;i<mList.size();i++){
            if(i != pos && mList.get(i).getSubjectname().equals(matchsubject)){
                mList.get(i).setPresent(present);
                mList.get(i).setTotal(total);
                notifyItemChanged(i);
            }
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String query = "SELECT SUM(present) as Presenttotal, SUM(total) as Totalclassestotal  FROM attendance";
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        // The overall figure is the sum of present divided by the sum of total. For example, sums
        // of 30 and 40 give 75. When no class has been counted at all, -1 is stored instead of
        // dividing by zero.
        if(cursor.getInt(1) != 0) {
            functionhelper.setoverallatt((float) cursor.getInt(0) / cursor.getInt(1) * 100);
        }
        else{
            functionhelper.setoverallatt(-1);
        }
        cursor.close();
        db.close();
    }

    private void addclasscancelledorholiday(int pos,String action) {

        // Choosing the mark already set does nothing.
        if (!mList.get(pos).getAction().equals(action)) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();

            if (mList.get(pos).getAction().equals("Present")) {
                values.put("present", mList.get(pos).getPresent() - 1);
            }

            // Undoing Present removes one attendance and one class: 4/6 becomes 3/5. Undoing
            // Absent removes only the class: 3/6 becomes 3/5. Moving between Holiday, Class
            // Cancelled and Not Marked changes no counts.
            if(mList.get(pos).getAction().equals("Present") || mList.get(pos).getAction().equals("Absent")) {
                values.put("total", mList.get(pos).getTotal() - 1);
            }

            String[] selection = {mList.get(pos).getSubjectname()};

            if (action.equals("Class Cancelled") || action.equals("Holiday")) {

                // The attendance update runs only when a counted mark is undone, because otherwise
                // values is empty and SQLiteDatabase.update rejects empty values.
                if(mList.get(pos).getAction().equals("Present") || mList.get(pos).getAction().equals("Absent")){
                    db.update("attendance", values, "subject=?", selection);
                }
            }

            ContentValues values2 = new ContentValues();
            // history stores a cancelled class as "CC"
            values2.put("action",action.equals("Class Cancelled") ? "CC" : action);
            db.update("history",values2,"_id=?",new String[]{String.valueOf(mList.get(pos).getHistoryID())});

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            // This runs after the transaction and before displaychanges, which reads the item's
            // counts back.
            mList.get(pos).addclasscancelled(action);

            notifyItemChanged(pos);
            displaychanges(pos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {

        // The counts are read as floats, so the percentage and the status formulas below use
        // floating-point division.
        float present = mList.get(position).getPresent();
        float total = mList.get(position).getTotal();

        holder.msubjectNameView.setText(mList.get(position).getSubjectname());
        holder.mattendanceView.setText(mList.get(position).getPresent()+"/"+mList.get(position).getTotal());
        holder.mtimeview.setText(Constants.mformattime.format(mList.get(position).getStarttime()) + " | ");
        holder.mactionview.setText(mList.get(position).getAction());

        // This solves (present + x) / (total + x) = c for x, where c = criteria / 100. With
        // criteria 75 and 3/6, it gives (4.5 - 3) / 0.25 = 6, and 9/12 is exactly 75%.
        float classestogetback = (float)((((double) functionhelper.criteria / 100) * total - present) / (1.0 - (float) functionhelper.criteria / 100.0));
        // This solves present / (total + y) = c for y. With criteria 75 and 9/10, it gives (9 -
        // 7.5) / 0.75 = 2, and 9/12 is 75%.
        float skippit = (float) ((present - ((float) functionhelper.criteria / 100.0 * total)) * (100.0 / (float) functionhelper.criteria));

        float percentage = 0;
        if(total != 0) {
            percentage = present / total * 100;
        }

        holder.mpercentagecircle.setValue(percentage);

        // Adding one to a fractional count, which is later truncated to int, rounds it up: 2.4
        // becomes 3.4, then 3, because attending two classes would still fall short.
        if( classestogetback%1 != 0){
            classestogetback += 1;
        }

        // With nothing counted yet, the row stays green with a bare status label and a 0% circle.
        if(total == 0){
            holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
            holder.backcolor.setColor(Color.parseColor("#81BD4A"));
            holder.mstatusView.setText("Status:");
        }
        else if(functionhelper.criteria == 0){
            holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
            holder.backcolor.setColor(Color.parseColor("#81BD4A"));
            holder.mstatusView.setText("Status: On Track");
        }
        else if(percentage >= functionhelper.criteria) {
            holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
            holder.backcolor.setColor(Color.parseColor("#81BD4A"));
            // Truncation keeps only whole classes that can be missed: 1.8 allows 1, so the
            // percentage stays at or above the criteria.
            int classestoskip = (int) skippit;
            if(classestoskip == 0){
                holder.mstatusView.setText("Status: On Track, You can't miss any class");
            }
            else if(classestoskip == 1){
                holder.mstatusView.setText("Status: On Track, You may leave "+classestoskip+" class");
            }
            else {
                holder.mstatusView.setText("Status: On Track, You may leave " + classestoskip + " classes");
            }
        }
        else {
            int classestogetback1 = (int) classestogetback;
            holder.mpercentagecircle.setBarColor(Color.parseColor("#DD5144"));
            holder.backcolor.setColor(Color.parseColor("#DD5144"));
            // At 100% the count divides by zero: no run of classes gets back on track.
            if(functionhelper.criteria == 100){
                holder.mstatusView.setText("Status: 100% can't be reached again once a class is missed");
            }
            else if(classestogetback1 == 1){
                holder.mstatusView.setText("Status: Attend " + classestogetback1 + " class to get back on track");
            }
            else{
                holder.mstatusView.setText("Status: Attend " + classestogetback1 + " classes to get back on track");
            }
        }
        // Rounding down keeps a just-failing value from showing as passing: 74.99 shows "74.9",
        // not "75", next to the red status. Whole values print without a decimal, so 75.0 shows
        // "75".
        DecimalFormat nf = new DecimalFormat("##.#");
        nf.setRoundingMode(RoundingMode.DOWN);
        holder.mpercentageView.setText(nf.format(percentage) + "%");

        //picking up highlighted buttons based on the action
        if(mList.get(position).getAction().equals("Not Marked")){
            // With nothing marked, all four buttons show at full opacity. Each other branch dims
            // the three buttons that were not chosen to 0.3.
            holder.mpresentbtn.setAlpha(1f);
            holder.mabsentbtn.setAlpha(1f);
            holder.mclasscancelledbtn.setAlpha(1f);
            holder.mholidaybtn.setAlpha(1f);
            holder.mactionview.setTextColor(ContextCompat.getColor(context,R.color.mediumtext));
        }
        else if(mList.get(position).getAction().equals("Present")){
            holder.mpresentbtn.setAlpha(1f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotgreen));
        }
        else if(mList.get(position).getAction().equals("Absent")){
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(1f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotred));
        }
        else if(mList.get(position).getAction().equals("Class Cancelled")){
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(1f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotblue));
        }
        else if(mList.get(position).getAction().equals("Holiday")){
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(1f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotorange));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder{

        CircleProgressView mpercentagecircle;
        final TextView msubjectNameView;
        final TextView mattendanceView;
        TextView mpercentageView;

        RelativeLayout mpresentbtn;
        RelativeLayout mabsentbtn;
        RelativeLayout mclasscancelledbtn;
        RelativeLayout mholidaybtn;

        TextView mstatusView;
        View mindicator;
        GradientDrawable backcolor;
        LinearLayout msubjectsummaryview;
        ImageView mbottomsheetdots;
        TextView mtimeview;
        TextView mactionview;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            msubjectNameView = itemView.findViewById(R.id.subject_name);
            mattendanceView = itemView.findViewById(R.id.subject_attendance);
            mpercentageView = itemView.findViewById(R.id.subject_percentage);
            mpresentbtn = itemView.findViewById(R.id.add_present);
            mabsentbtn = itemView.findViewById(R.id.add_absent);
            mclasscancelledbtn = itemView.findViewById(R.id.add_classcancelled);
            mholidaybtn = itemView.findViewById(R.id.add_holiday);
            mstatusView = itemView.findViewById(R.id.subject_status);
            mpercentagecircle = itemView.findViewById(R.id.percentagecircle);
            mindicator = itemView.findViewById(R.id.indicator);
            mbottomsheetdots = itemView.findViewById(R.id.bottomsheetdots);
            // The indicator's background must be a shape drawable for this cast to succeed;
            // setting its color later tints the indicator green or red.
            backcolor = (GradientDrawable) mindicator.getBackground();
            msubjectsummaryview = itemView.findViewById(R.id.subjectsummary);
            mtimeview = itemView.findViewById(R.id.timeview);
            mactionview = itemView.findViewById(R.id.actionview);
        }
    }
}
