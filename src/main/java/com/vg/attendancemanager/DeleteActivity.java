/*
 * Lists the subjects in the "attendance" table through DeleteAdapter in one of three modes, picked
 * by the intent's "flag" extra: "reset", "edit", or otherwise delete. onCreate sets the theme and
 * header, passes the shared warning dialog views to DeleteAdapter's static fields, sets up the
 * bottom all-items button and fills the list, and onStart fills it again. The all-items button
 * opens a confirmation in the same warning layout. Confirming it snapshots each subject's
 * present/total, wipes or zeroes the tables, writes history entries through
 * functionhelper.addtohistory and finishes the activity.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vg.attendancemanager.Adapters.DeleteAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import java.util.ArrayList;

public class DeleteActivity extends AppCompatActivity {
    AttDbHelper mDbHelper;
    SQLiteDatabase db;
    Cursor mCursor;
    RelativeLayout mwarningmessgelayout;
    TextView mmessageheader, mmessagedescription, mmessageyesbtn,mmessagenobtn;
    /**
     * Read once in onCreate; any value other than "reset" or "edit" gives delete mode, but the
     * all-items handler acts only when the value is exactly "delete".
     */
    String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views pick it up.
        if (GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);        setContentView(R.layout.activity_delete);
        // The launching intent must carry a "flag" string extra; without extras this line throws,
        // and a missing "flag" makes the equals call below throw.
        flag = getIntent().getExtras().getString("flag");
        if (flag.equals("reset")) {
            setheader("Reset Attendance");
        } else if (flag.equals("edit")) {
            setheader("Edit Subject Details");
        } else {
            setheader("Delete Subjects");
        }
        // Runs before displayDatabase so the adapter's static dialog fields already point at this
        // layout's views when rows are built.
        initializewarningmessage();
        setfunctionallbutton();
        displayDatabase();
    }

    private void setfunctionallbutton(){
        LinearLayout mfunctionallbtn = findViewById(R.id.functionallbtn);
        // Edit mode hides the button; delete mode keeps the layout's own text and icon, and reset
        // mode swaps both.
        if (flag.equals("edit")) {
            mfunctionallbtn.setVisibility(View.GONE);
        } else if (flag.equals("reset")) {
            TextView functionalbtntext = findViewById(R.id.functionalltext);
            ImageView functionbtnicon = findViewById(R.id.functionallicon);
            functionalbtntext.setText("Reset All");
            functionbtnicon.setBackgroundResource(R.drawable.reset_icon);
        }
        // Any flag other than "reset" or "delete" makes a click do nothing.
        mfunctionallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag.equals("reset")) {
                    showresetallwarning();
                } else if (flag.equals("delete")) {
                    showdeleteallwarning();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the first launch builds the list twice; later
        // it refreshes the list on return from another screen.
        displayDatabase();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible dialog; the adapter's dialog and this activity's dialogs are
        // the same view, found by the same id, so one check covers both.
        if (DeleteAdapter.mwarningmessgelayout.getVisibility() == View.VISIBLE) {
            DeleteAdapter.mwarningmessgelayout.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Earlier cursors are closed by displayDatabase; the latest one is closed here.
        mCursor.close();
    }

    public void displayDatabase() {

        if (mCursor != null)
            mCursor.close();
        // A new helper is made on each reload, and the helper and database are closed at the end
        // while the cursor stays with the adapter; the dialog handlers later reopen through the
        // same mDbHelper.
        mDbHelper = new AttDbHelper(this);
        db = mDbHelper.getReadableDatabase();

        // Sorted by position, then by _id, so rows with the same position keep their _id order.
        String orderBy = "position,_id";
        mCursor = db.query(
                "attendance",
                null,
                null,
                null,
                null,
                null,
                orderBy);


        ListView attendanceListView = findViewById(R.id.delete_list_view);
        attendanceListView.setDivider(null);


        // The flag is passed on so each row acts in the same mode as the screen.
        DeleteAdapter adapter = new DeleteAdapter(this, mCursor, flag);
        attendanceListView.setAdapter(adapter);
        db.close();
        mDbHelper.close();
    }

    private void setheader(String text) {
        // The done icon only finishes the activity, so there is nothing to save when leaving.
        findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbartext)).setText(text);
    }

    // The adapter shows its per-item warnings in the same shared dialog views
    private void initializewarningmessage() {
        DeleteAdapter.mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        DeleteAdapter.mmessageheader = findViewById(R.id.messageheader);
        DeleteAdapter.mmessagedescription = findViewById(R.id.messagedescription);
        DeleteAdapter.mmessageyesbtn = findViewById(R.id.messageyesbtn);
        DeleteAdapter.mmessagenobtn = findViewById(R.id.messagenobtn);
        // The Yes/No labels are set here for the adapter's dialogs, and set again by both
        // all-items dialogs because they share these views.
        DeleteAdapter.mmessageyesbtn.setText("Yes");
        DeleteAdapter.mmessagenobtn.setText("No");
    }

    private void showdeleteallwarning() {
        // These lookups return the same views the adapter holds statically, so the texts and
        // Yes/No listeners set here replace any set earlier by a row, and a row does the same in
        // turn.
        mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        mmessageheader = findViewById(R.id.messageheader);
        mmessagedescription = findViewById(R.id.messagedescription);
        mmessageyesbtn = findViewById(R.id.messageyesbtn);
        mmessagenobtn = findViewById(R.id.messagenobtn);
        mmessageheader.setText("Delete All");
        mmessagedescription.setText("Are you sure you permanently want to delete all the subjects?\n\nNote: History of all the subjects will be deleted.");
        mmessageyesbtn.setText("Yes");
        mmessagenobtn.setText("No");
        mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fetching the subject and its attendace

                db = mDbHelper.getReadableDatabase();

                // The rows are read before deleting because afterwards they are gone; for example,
                // present 7 and total 10 gives the history text "had attendance 7/10".
                String projection[] = {"subject", "present", "total"};
                Cursor cursor = db.query("attendance", projection, null, null, null, null, null);

                //converting the subject and its attendance in arraylist

                db = mDbHelper.getWritableDatabase();
                ArrayList<String> subjectlist = new ArrayList<>();
                ArrayList<String> attendancelist = new ArrayList<>();
                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // does not run and no history entries are added.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int namecolumnindex = cursor.getColumnIndex("subject");
                    int presentcolumnindex = cursor.getColumnIndex("present");
                    int tortalcolumnindex = cursor.getColumnIndex("total");

                    String name = cursor.getString(namecolumnindex);
                    String present = String.valueOf(cursor.getInt(presentcolumnindex));
                    String total = String.valueOf(cursor.getInt(tortalcolumnindex));
                    String attendance = present + "/" + total;
                    subjectlist.add(name);
                    attendancelist.add(attendance);
                    cursor.moveToNext();
                }
                cursor.close();


                // The three table wipes are grouped in one transaction, committed when
                // endTransaction runs after setTransactionSuccessful.
                db.beginTransaction();
                db.delete("attendance", null, null);
                db.delete("history", null, null);
                db.delete("timetable", null, null);
                db.setTransactionSuccessful();
                db.endTransaction();

                String[] selectionArgs = {"Deleted"};
                db.delete(
                        "history",
                        "action <>?",
                        selectionArgs);

                // One "Deleted" entry is added per former subject, in the order the query returned
                // them.
                for (int i = 0; i < subjectlist.size(); i++) {
                    functionhelper.addtohistory(db, DeleteActivity.this, subjectlist.get(i), "Deleted", "had attendance " + attendancelist.get(i));
                }

                // Reloads the now empty list just before the dialog closes and the activity
                // finishes.
                displayDatabase();
                db.close();
                mwarningmessgelayout.setVisibility(View.GONE);
                Toast.makeText(DeleteActivity.this, "Success", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        mmessagenobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwarningmessgelayout.setVisibility(View.GONE);
            }
        });
        mwarningmessgelayout.setVisibility(View.VISIBLE);
    }

    private void showresetallwarning() {
        mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        mmessageheader = findViewById(R.id.messageheader);
        mmessagedescription = findViewById(R.id.messagedescription);
        mmessageyesbtn = findViewById(R.id.messageyesbtn);
        mmessagenobtn = findViewById(R.id.messagenobtn);
        mmessageheader.setText("Reset All");
        mmessagedescription.setText("Are you sure you want to reset attendance of all the subjects?\n\nNote: History of all the subjects will be deleted.");
        mmessageyesbtn.setText("Yes");
        mmessagenobtn.setText("No");
        mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                db = mDbHelper.getReadableDatabase();

                // Same snapshot as in the delete-all dialog, so each reset history entry can
                // record the count it replaced.
                String projection[] = {"subject", "present", "total"};
                Cursor cursor = db.query("attendance", projection, null, null, null, null, null);

                db = mDbHelper.getWritableDatabase();
                ArrayList<String> subjectlist = new ArrayList<>();
                ArrayList<String> attendancelist = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int namecolumnindex = cursor.getColumnIndex("subject");
                    int presentcolumnindex = cursor.getColumnIndex("present");
                    int tortalcolumnindex = cursor.getColumnIndex("total");

                    String name = cursor.getString(namecolumnindex);
                    String present = String.valueOf(cursor.getInt(presentcolumnindex));
                    String total = String.valueOf(cursor.getInt(tortalcolumnindex));
                    String attendance = present + "/" + total;
                    subjectlist.add(name);
                    attendancelist.add(attendance);
                    cursor.moveToNext();
                }
                cursor.close();

                // With no where clause the update sets every row to 0/0, and the subjects and
                // their positions stay.
                ContentValues values = new ContentValues();
                values.put("present", 0);
                values.put("total", 0);
                db.update("attendance", values, null, null);

                for (int i = 0; i < subjectlist.size(); i++) {
                    String[] selectionArgs = {subjectlist.get(i)};
                    // For each subject this removes its history except entries whose action is
                    // 'SA' or 'Reset', so earlier resets survive and the new entry reads, for
                    // example, "from 7/10 to 0/0".
                    db.delete("history",
                            "subject=? AND " +
                                    "action<> 'SA' AND " +
                                    "action<> 'Reset'", selectionArgs);
                    functionhelper.addtohistory(db, DeleteActivity.this, subjectlist.get(i), "Reset", "from " + attendancelist.get(i) + " to 0/0");
                }

                // Reloads the list with the zeroed counts before the dialog is hidden and the
                // activity finishes.
                displayDatabase();
                db.close();
                mwarningmessgelayout.setVisibility(View.GONE);

                Toast.makeText(DeleteActivity.this, "Success", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        mmessagenobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwarningmessgelayout.setVisibility(View.GONE);
            }
        });
        mwarningmessgelayout.setVisibility(View.VISIBLE);
    }
}
