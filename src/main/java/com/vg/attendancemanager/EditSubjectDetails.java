/*
 * Shows one attendance row, picked by the _id passed in the intent extra "positionclicked", and
 * lets the user change its subject name, attended count and total count. onCreate reads the row
 * once, shows the current values as hints and builds a lowercase set of every subject name before
 * any click. The done-icon handler then checks the input against those captured values and writes
 * to the attendance and history tables. A field left blank keeps its old value.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;

import java.util.HashMap;

public class EditSubjectDetails extends AppCompatActivity {

    /**
     * The helper and the readable database opened in onCreate are kept in fields so gethashmap and
     * the click handler can reuse them and onDestroy can close them.
     */
    AttDbHelper mDbHelper;
    Cursor mCursor;
    SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_edit_subject_details);
        setheader("Edit Subject Details");

        Bundle extras = getIntent().getExtras();
        // Despite the key name, the value is matched against the _id column, not used as a list
        // position.
        int msubjectid = extras.getInt("positionclicked");

        mDbHelper = new AttDbHelper(this);
        db = mDbHelper.getReadableDatabase();

        mCursor = db.rawQuery("SELECT * FROM attendance WHERE _id=?", new String[] {String.valueOf(msubjectid)});
        int columnindex = mCursor.getColumnIndex("subject");
        int columnindexpresent = mCursor.getColumnIndex("present");
        int columnindextotal = mCursor.getColumnIndex("total");

        // Only the first matching row is read.
        mCursor.moveToFirst();
        final String mName = mCursor.getString(columnindex);
        final int mPresent = mCursor.getInt(columnindexpresent);
        final int mTotal = mCursor.getInt(columnindextotal);

        final EditText meditsubjectname = findViewById(R.id.editsubjectname);
        final EditText meditsubjectpresent = findViewById(R.id.editsubjectpresent);
        final EditText meditsubjecttotal = findViewById(R.id.editsubjecttotal);

        // The old values are set as hints, not text, so an untouched field reads back as an empty
        // string and the click handler falls back to the old value.
        meditsubjectname.setHint(mName);
        meditsubjectpresent.setHint(String.valueOf(mPresent));
        meditsubjecttotal.setHint(String.valueOf(mTotal));

        mCursor.close();
        // The name map is built once, before any edit. It includes this subject's own name in
        // lowercase, so a rename that only changes case (for example "Maths" to "maths") is
        // let through by the name check below.
        final HashMap<String,Integer> tempmap = gethashmap();

        //            DONE ICON
        findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msubjectname =  meditsubjectname.getText().toString().trim();
                String msubjectpresent = meditsubjectpresent.getText().toString().trim();
                String msubjecttotal = meditsubjecttotal.getText().toString().trim();

                // Example: with old counts 20/25, a blank name, present "21" and a blank total
                // give the same name and counts 21/25.
                if(msubjectname.equals(""))
                    msubjectname = mName;
                if(msubjectpresent.equals(""))
                    msubjectpresent = String.valueOf(mPresent);
                if(msubjecttotal.equals(""))
                    msubjecttotal = String.valueOf(mTotal);

                final int msubpres = Integer.parseInt(msubjectpresent);
                final int msubtotal = Integer.parseInt(msubjecttotal);

                // Equal counts pass, for example 25/25, while 26/25 goes to the error branch and
                // nothing is written.
                if(msubpres<=msubtotal) {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();

                    // A name that matches the old one exactly skips both the duplicate check and
                    // the rename writes.
                    if(!msubjectname.equals(mName)){
                        if (tempmap.containsKey(msubjectname.toLowerCase()) && !msubjectname.equalsIgnoreCase(mName)) {
                            functionhelper.vibrate(EditSubjectDetails.this);
                            Toast.makeText(EditSubjectDetails.this, "Error: Subject Already Exists", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else {
                            cv = new ContentValues();
                            cv.put("subject", msubjectname);
                            db.update("attendance",cv,"_id=?",new String[] {""+msubjectid});

                            // History rows are keyed by subject text, so every past entry under
                            // the old name is moved to the new name and stays with this subject.
                            ContentValues cvh = new ContentValues();
                            cvh.put("subject",msubjectname);
                            db.update("history",cvh,"subject=?",new String[] {mName});

                            // This runs after the history rename, so the "N" entry is stored under
                            // the new name and carries the old name in its description.
                            functionhelper.addtohistory(EditSubjectDetails.this.db, EditSubjectDetails.this, msubjectname, "N", "earlier " + mName);
                        }
                    }

                    // The counts are written only once the name is accepted, so a duplicate name
                    // leaves the row as it was.
                    cv.put("present", msubjectpresent);
                    cv.put("total", msubjecttotal);
                    // After a rename, cv still holds the new subject, so this update writes it
                    // again with the counts. An "E" entry is logged only when a parsed count
                    // differs: 20/25 to 21/25 logs "from 20/25 to 21/25", while a pure rename logs
                    // only the "N" entry.
                    db.update("attendance",cv,"_id=?",new String[] {""+msubjectid});

                    //history

                    if(msubpres != mPresent || msubtotal != mTotal)
                        functionhelper.addtohistory(db,EditSubjectDetails.this,msubjectname,"E","from " + String.valueOf(mPresent) +"/"+ String.valueOf(mTotal) +" to "+msubjectpresent+"/"+msubjecttotal);

                    db.close();
                    mDbHelper.close();
                    Toast.makeText(EditSubjectDetails.this, "Success", Toast.LENGTH_SHORT).show();
                    finish();
                }

                else{
                    functionhelper.vibrate(EditSubjectDetails.this);
                    Toast.makeText(EditSubjectDetails.this, "Error: Number of attended classes must not be greater than total classes", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
        db.close();
        mCursor.close();
    }

    /**
     * Returns every subject in attendance, lowercased, as keys. The 0 values are never read, so
     * the map acts as a set for case-insensitive lookups. An empty table gives an empty map,
     * because the cursor is then already past its end. The method reads the db field, so it must
     * run after onCreate opens it.
     */
    public HashMap<String,Integer> gethashmap()
    {
        Cursor mCursor  = db.rawQuery("SELECT subject FROM attendance", null);

        HashMap<String,Integer> myhashmap = new HashMap<>();

        mCursor.moveToFirst();
        while(!mCursor.isAfterLast()){
            myhashmap.put(mCursor.getString(0).toLowerCase(),0);
            mCursor.moveToNext();
        }

        mCursor.close();
        return myhashmap;
    }

    /**
     * Sets the toolbar title and a done-icon listener that only finishes the screen. onCreate
     * calls this first, so the save listener attached later replaces it.
     */
    private void setheader(String mtitle) {
        findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbartext)).setText(mtitle);


    }

}
