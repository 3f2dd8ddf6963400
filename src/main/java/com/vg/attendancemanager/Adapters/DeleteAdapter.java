/*
 * Lists subjects from an attendance cursor and gives each row one icon whose action depends on the
 * mode string passed in: "reset" clears the subject's counts, "edit" opens EditSubjectDetails with
 * the row's _id, and any other value deletes the subject. Reset and delete ask first through a
 * confirmation panel held in static fields. Tapping an icon fills that panel's texts and rewires
 * its yes and no buttons for that row. After a database change, displaychanges queries the
 * attendance table again and swaps the new cursor in, so the list redraws with the new data.
 */
package com.vg.attendancemanager.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vg.attendancemanager.EditSubjectDetails;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

public class DeleteAdapter extends CursorAdapter {

    /**
     * Mode string: "reset", "edit", or any other value meaning delete; it is compared with equals,
     * so it must not be null.
     */
    public String flag;
    public static AttDbHelper mDbHelper;
    public static SQLiteDatabase db;
    /**
     * Panel views shared by every row and every adapter instance; nothing here assigns them, so
     * they must be set before a reset or delete icon is tapped.
     */
    public static TextView mmessageheader,mmessagedescription,mmessageyesbtn,mmessagenobtn;
    public static RelativeLayout mwarningmessgelayout;

    public DeleteAdapter(Context context, Cursor cursor, String mflag) {
        super(context, cursor, 0);
        flag=mflag;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.deletelist,viewGroup,false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView mselectedsubject=view.findViewById(R.id.deletesubjecttext);
        final ImageView deleteicon=view.findViewById(R.id.deleteicon);

        // Columns are looked up by name, so the cursor must carry subject, present, total and _id,
        // as the SELECT * FROM attendance in displaychanges does.
        int subjectColumnIndex=cursor.getColumnIndex("subject");
        int presentColumnIndex=cursor.getColumnIndex("present");
        int classIDColumnIndex=cursor.getColumnIndex("_id");
        int totalColumnIndex=cursor.getColumnIndex("total");

        final String subjectName=cursor.getString(subjectColumnIndex);
        // Present and total are turned into text now because they are needed only for the reset
        // history note.
        final String mPresent=String.valueOf(cursor.getInt(presentColumnIndex));
        final String mTotal=String.valueOf(cursor.getInt(totalColumnIndex));
        // Held as finals so the listeners set in this bind act on the row bound at this time.
        final int mID=cursor.getInt(classIDColumnIndex);

        mselectedsubject.setText(subjectName);

        // Only the icon image depends on the mode; delete mode keeps the icon given in the
        // deletelist layout.
        if(flag.equals("reset")){
            deleteicon.setBackgroundResource(R.drawable.reset_icon);
        }else if(flag.equals("edit")){
            deleteicon.setBackgroundResource(R.drawable.ic_edit_black_24dp);
        }

        deleteicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(flag.equals("reset")) {

                    mwarningmessgelayout.setVisibility(View.VISIBLE);
                    mmessageheader.setText("Reset Attendance");
                    mmessagedescription.setText("Are you sure you want to reset attendance of the subject?\n\nNote: History of the subject will be deleted.");
                    // The no and yes listeners are replaced on every tap, so the shared panel
                    // always acts on the row tapped last.
                    mmessagenobtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mwarningmessgelayout.setVisibility(View.GONE);
                        }
                    });
                    mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                mDbHelper = new AttDbHelper(context);
                                db = mDbHelper.getWritableDatabase();

                                // Counts go to 0/0 but the row and its _id stay, so timetable
                                // entries that point at the subject are kept.
                                String updateattendance = "UPDATE attendance SET present=0, total=0 WHERE _id=?";
                                db.execSQL(updateattendance, new String[]{String.valueOf(mID)});

                                // Keeps this subject's history rows whose action is 'SA' or
                                // 'Reset', so earlier resets stay on record, and removes all other
                                // entries for the subject.
                                db.delete("history", "subject=? AND action<> 'SA' AND action<> 'Reset'", new String[]{subjectName});

                                // Records the reset together with the old counts; for example, 7
                                // present out of 10 gives "from 7/10 to 0/0".
                                functionhelper.addtohistory(db, context, subjectName, "Reset", "from " + mPresent + "/" + mTotal + " to 0/0");

                                // The writable database is closed before displaychanges
                                // replaces these fields with the ones it reads through.
                                db.close();
                                mDbHelper.close();

                                displaychanges(context);
                                Toast.makeText(context,"Success", Toast.LENGTH_SHORT).show();

                                mwarningmessgelayout.setVisibility(View.GONE);
                        }
                    });
                }else if(flag.equals("edit")){
                    Intent intent=new Intent(context, EditSubjectDetails.class);
                    intent.putExtra("positionclicked",mID);
                    context.startActivity(intent);
                }else{
                    mmessageheader.setText("Delete Subject");
                    mmessagedescription.setText("Are you sure you permanently want to delete the subject?\n\nNote: History of the subject will be deleted.");
                    mwarningmessgelayout.setVisibility(View.VISIBLE);

                    mmessagenobtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mwarningmessgelayout.setVisibility(View.GONE);
                        }
                    });

                    mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mDbHelper = new AttDbHelper(context);
                            SQLiteDatabase writabledb = mDbHelper.getWritableDatabase();
                            // The three deletes below commit together at endTransaction, and only
                            // after setTransactionSuccessful has been reached.
                            writabledb.beginTransaction();
                            //deleting the corresponding subject from all three tables
                            String delete = "DELETE FROM attendance WHERE _id=?";
                            writabledb.execSQL(delete, new String[]{String.valueOf(mID)});
                            // History is matched by subject name, not _id, and every entry for the
                            // subject is removed, reset records included.
                            String deletefromhistory = "DELETE FROM history WHERE subject=?";
                            writabledb.execSQL(deletefromhistory, new String[]{subjectName});
                            writabledb.delete("timetable","subjectid=?",new String[]{String.valueOf(mID)});
                            writabledb.setTransactionSuccessful();
                            writabledb.endTransaction();
                            displaychanges(context);

                            writabledb.close();
                            mDbHelper.close();
                            Toast.makeText(context,"Deleted", Toast.LENGTH_SHORT).show();
                            mwarningmessgelayout.setVisibility(View.GONE);

                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the whole attendance table again and passes the new cursor to changeCursor, which
     * closes the old cursor; the static mDbHelper and db are replaced by this readable pair.
     */
    public void displaychanges(Context context){
        mDbHelper=new AttDbHelper(context);
        db=mDbHelper.getReadableDatabase();
        String query="SELECT * FROM attendance";
        Cursor displaycursor=db.rawQuery(query,null);

        changeCursor(displaycursor);

        db.close();
        mDbHelper.close();
    }
}
