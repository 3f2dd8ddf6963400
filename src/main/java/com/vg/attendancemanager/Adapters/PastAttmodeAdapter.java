/*
 * Shows past timetable class entries in a list and lets the user re-mark each one as present,
 * absent, holiday or class cancelled, or delete it. Each change writes two tables in one
 * transaction: the subject's running counts in attendance and that entry's action in history. It
 * then updates the in-memory item and refreshes the row. Several rows can belong to one subject,
 * so displaychanges copies the new counts to every other row with the same subject name. The
 * delete confirmation reuses static dialog views that the host screen must assign before any
 * delete icon is tapped.
 */
package com.vg.attendancemanager.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.GlobalClass;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Constants;
import com.vg.attendancemanager.data.ttmodeattclass;

import java.util.ArrayList;

public class PastAttmodeAdapter extends RecyclerView.Adapter<PastAttmodeAdapter.HeadViewHolder> {


    /**
     * Rows shown by the adapter, held by reference, so removals made here also change the caller's
     * list.
     */
    ArrayList<ttmodeattclass> mList;
    Context context;

    public PastAttmodeAdapter(ArrayList<ttmodeattclass> mList, Context context) {
        this.mList = mList;
        this.context = context;
        mDbHelper = new AttDbHelper(context);
    }

    /**
     * One helper per adapter; each handler opens a writable database from it and closes that
     * database when done.
     */
    AttDbHelper mDbHelper;

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editattlistitem, parent, false);

        final HeadViewHolder holder = new HeadViewHolder(view);

        // Listeners are attached once per holder and read getAdapterPosition at click time, so
        // they act on whatever item the holder shows at that moment.
        holder.mdeleteclassbtn.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            showdeleteclasswarning(position);
        });

        holder.mpresentbtn.setOnClickListener(v -> {

            int position = holder.getAdapterPosition();
            // Re-marking an entry that is already Present does nothing. Otherwise present rises by
            // one, and total rises only if the entry was not already counted as Absent: from Not
            // Marked, 5/8 becomes 6/9; from Absent, 5/8 becomes 6/8.
            if (!mList.get(position).getAction().equals("Present")) {

                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                db.beginTransaction();

                //update the subject in attendance
                ContentValues cv = new ContentValues();
                cv.put("present", mList.get(position).getPresent() + 1);
                if (!mList.get(position).getAction().equals("Absent")) {
                    cv.put("total", mList.get(position).getTotal() + 1);
                }
                // Counts are stored per subject name, so this changes the totals shared by every
                // class of the subject, not just this entry.
                db.update("attendance", cv, "subject=?", new String[]{mList.get(position).getSubjectname()});

                ContentValues cv2 = new ContentValues();
                // History stores the short code P, while the list item holds the display string
                // Present.
                cv2.put("action", "P");

                db.update("history", cv2, "_id=?", new String[]{String.valueOf(mList.get(position).getHistoryID())});

                // Marking the transaction successful before endTransaction commits both updates
                // together; without it both are rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();

                mList.get(position).addpresent();

                // Refresh this row first, then push its new counts to the other rows of the same
                // subject.
                notifyItemChanged(position);
                displaychanges(position);
            }
        });

        holder.mabsentbtn.setOnClickListener(v -> {

            int position = holder.getAdapterPosition();
            if (!mList.get(position).getAction().equals("Absent")) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                db.beginTransaction();
                ContentValues cv = new ContentValues();

                // Switching from Present to Absent removes one present and keeps total, so 6/9
                // becomes 5/9. From any other state total rises by one and present stays, so 5/8
                // becomes 5/9. The values are never empty here because the action is not Absent.
                if (mList.get(position).getAction().equals("Present")) {
                    cv.put("present", mList.get(position).getPresent() - 1);
                }
                if (!mList.get(position).getAction().equals("Present")) {
                    cv.put("total", mList.get(position).getTotal() + 1);
                }

                db.update("attendance", cv, "subject=?", new String[]{mList.get(position).getSubjectname()});


                ContentValues cv2 = new ContentValues();
                cv2.put("action", "A");

                //update the subject in history
                db.update("history", cv2, "_id=?", new String[]{String.valueOf(mList.get(position).getHistoryID())});


                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                mList.get(position).addabsent();
                notifyItemChanged(position);
                displaychanges(position);
            }
        });

        holder.mholidaybtn.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            addclasscancelledorholiday(position, "Holiday");
        });

        holder.mclasscancelledbtn.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            addclasscancelledorholiday(position, "Class Cancelled");
        });
        return holder;
    }


    /**
     * Reads the clicked row's counts as they stand after its model call and writes them into every
     * other row with the same subject name, refreshing each one, so all rows of a subject show one
     * pair of counts.
     */
    private void displaychanges(int clickedposition) {

        String subjectname = mList.get(clickedposition).getSubjectname();
        int present = mList.get(clickedposition).getPresent();
        int total = mList.get(clickedposition).getTotal();

        for (int i = 0; i < mList.size(); i++) {
            if (i != clickedposition && mList.get(i).getSubjectname().equals(subjectname)) {
                mList.get(i).setPresent(present);
                mList.get(i).setTotal(total);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Shared by the Holiday and Class Cancelled buttons. An entry that counted toward attendance
     * is taken back out: Present 5/8 becomes 4/7, and Absent 5/8 becomes 5/7. Entries in any other
     * state change only their history action.
     */
    private void addclasscancelledorholiday(int position, String chosenaction) {

        if (!mList.get(position).getAction().equals(chosenaction)) {

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            if (mList.get(position).getAction().equals("Present"))
                cv.put("present", mList.get(position).getPresent() - 1);

            if (mList.get(position).getAction().equals("Present") || mList.get(position).getAction().equals("Absent"))
                cv.put("total", mList.get(position).getTotal() - 1);

            String[] whereargs = {mList.get(position).getSubjectname()};

            if (chosenaction.equals("Class Cancelled") || chosenaction.equals("Holiday")) {
                // This guard keeps an empty ContentValues from reaching update, since cv gets
                // values only when the old action is Present or Absent.
                if (mList.get(position).getAction().equals("Present") || mList.get(position).getAction().equals("Absent")) {
                    //update attendance table
                    db.update("attendance", cv, "subject=?", whereargs);
                }

            }

            ContentValues cv2 = new ContentValues();
            // Class Cancelled is stored as CC in history, while Holiday is stored as its display
            // string.
            if (chosenaction.equals("Class Cancelled")) {
                cv2.put("action", "CC");
            } else cv2.put("action", chosenaction);

            //update subject in history
            db.update("history", cv2, "_id=?", new String[]{String.valueOf(mList.get(position).getHistoryID())});


            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            mList.get(position).addclasscancelled(chosenaction);
            notifyItemChanged(position);
            displaychanges(position);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.msubjectNameView.setText(mList.get(position).getSubjectname());

        holder.mtimeview.setText(Constants.mformattime.format(mList.get(position).getStarttime()) + " | ");
        holder.mactionview.setText(mList.get(position).getAction());

        // The button matching the current action stays at full opacity and the rest dim to 0.3,
        // and the action text takes a matching colour. A Not Marked entry leaves all four buttons
        // fully visible.
        if (mList.get(position).getAction().equals("Not Marked")) {
            holder.mpresentbtn.setAlpha(1.0f);
            holder.mabsentbtn.setAlpha(1.0f);
            holder.mclasscancelledbtn.setAlpha(1.0f);
            holder.mholidaybtn.setAlpha(1.0f);
            holder.mactionview.setTextColor(ContextCompat.getColor(context, R.color.mediumtext));

        } else if (mList.get(position).getAction().equals("Present")) {
            holder.mpresentbtn.setAlpha(1.0f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotgreen));
        } else if (mList.get(position).getAction().equals("Absent")) {
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(1.0f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotred));
        } else if (mList.get(position).getAction().equals("Class Cancelled")) {
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(1.0f);
            holder.mholidaybtn.setAlpha(0.3f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotblue));
        } else if (mList.get(position).getAction().equals("Holiday")) {
            holder.mpresentbtn.setAlpha(0.3f);
            holder.mabsentbtn.setAlpha(0.3f);
            holder.mclasscancelledbtn.setAlpha(0.3f);
            holder.mholidaybtn.setAlpha(1.0f);
            holder.mactionview.setTextColor(GlobalClass.getContext().getResources().getColor(R.color.dotorange));
        }

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        final TextView msubjectNameView;
        TextView mtimeview, mactionview;
        RelativeLayout mpresentbtn, mabsentbtn, mholidaybtn, mclasscancelledbtn;
        ImageView mdeleteclassbtn;


        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            msubjectNameView = itemView.findViewById(R.id.subject_name);
            mpresentbtn = itemView.findViewById(R.id.add_present);
            mabsentbtn = itemView.findViewById(R.id.add_absent);
            mclasscancelledbtn = itemView.findViewById(R.id.add_classcancelled);
            mholidaybtn = itemView.findViewById(R.id.add_holiday);
            mdeleteclassbtn = itemView.findViewById(R.id.deleteclass);
            mtimeview = itemView.findViewById(R.id.timeview);
            mactionview = itemView.findViewById(R.id.actionview);


        }
    }


    /**
     * Static views of a shared confirmation dialog, assigned from outside the adapter;
     * showdeleteclasswarning uses them directly.
     */
    public static TextView mmessageheader, mmessagedescription, mmessageyesbtn, mmessagenobtn;
    public static RelativeLayout mwarningmessgelayout;

    /**
     * Each call replaces the yes and no listeners, so the yes button acts on the pos passed by the
     * latest call.
     */
    private void showdeleteclasswarning(int pos) {
        mmessageheader.setText("Delete Class");
        mmessagedescription.setText("Are you sure you permanently want to delete this class?");
        mmessageyesbtn.setText("Yes");
        mmessagenobtn.setText("No");
        mmessageyesbtn.setOnClickListener(view -> {

            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues cv;

            // Only Present or Absent entries counted toward the subject, so only they lower total
            // before removal, and lower present too when Present: Present 5/8 becomes 4/7.
            if (mList.get(pos).getAction().equals("Present") || mList.get(pos).getAction().equals("Absent")) {
                cv = new ContentValues();
                if (mList.get(pos).getAction().equals("Present")) {
                    cv.put("present", mList.get(pos).getPresent() - 1);
                }
                cv.put("total", mList.get(pos).getTotal() - 1);

                db.update("attendance", cv, "subject=?", new String[]{mList.get(pos).getSubjectname()});

                // An entry whose class ID is -1 has its history row removed; any other entry keeps
                // its row, with the action set to Deleted Class.
                if (mList.get(pos).getClassID() == -1) {
                    db.delete("history", "_id=?", new String[]{"" + mList.get(pos).getHistoryID()});
                } else {
                    ContentValues cv2 = new ContentValues();
                    cv2.put("action", "Deleted Class");
                    db.update("history", cv2, "_id=?", new String[]{"" + mList.get(pos).getHistoryID()});
                }

                // Mirror the database change on the in-memory item so that displaychanges copies
                // the lowered counts.
                mList.get(pos).decreaseTotal();
                if (mList.get(pos).getAction().equals("Present")) {
                    mList.get(pos).decreasePresent();
                }

            } else {
                if (mList.get(pos).getClassID() == -1) {
                    db.delete("history", "_id=?", new String[]{"" + mList.get(pos).getHistoryID()});
                } else {
                    ContentValues cv2 = new ContentValues();
                    cv2.put("action", "Deleted Class");
                    db.update("history", cv2, "_id=?", new String[]{"" + mList.get(pos).getHistoryID()});
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();


            // Counts are pushed to the other rows before the item is removed, because
            // displaychanges reads them from the row at pos.
            displaychanges(pos);

            mList.remove(pos);
            notifyItemRemoved(pos);

            mwarningmessgelayout.setVisibility(View.GONE);
        });

        mmessagenobtn.setOnClickListener(view -> mwarningmessgelayout.setVisibility(View.GONE));

        mwarningmessgelayout.setVisibility(View.VISIBLE);
    }
}
