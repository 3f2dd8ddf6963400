/*
 * Lists every subject stored in the attendance table and lets the user add one with starting
 * present and total counts. displayrecyclerview reads the rows ordered by position, then _id, and
 * hands them to a new SubjectsAdapter. It also creates mDbHelper, so it must run before getlist or
 * the add button's handler touch the database. initializewarningmessage points SubjectsAdapter's
 * static dialog fields at this screen's views, so the adapter's confirmation prompts appear here.
 * After a successful add the list is reloaded, and onStart reloads it again whenever the screen
 * comes back into view.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.Adapters.SubjectsAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.subject;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectsActivity extends AppCompatActivity {

    RecyclerView mrview;
    RelativeLayout maddsubjectscreen;
    ArrayList<subject> mList;
    /**
     * One handle reused by getlist, the add handler and displayrecyclerview; each closes it after
     * use, and onDestroy closes whatever is left open.
     */
    SQLiteDatabase db;
    /**
     * Replaced on every displayrecyclerview call and null until the first one.
     */
    AttDbHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalClass.getDarkMode() ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_subjects);

        setheader("Subjects");
        initializevars();
        initializewarningmessage();
        setOnClick();
        displayrecyclerview();
    }

    private void setOnClick() {
        findViewById(R.id.addclassbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setaddsubjectbutton();
            }
        });

    }


    private void initializevars() {
        mrview = findViewById(R.id.subjectsrview);
        maddsubjectscreen = findViewById(R.id.addsubjectscreen);
    }

    /**
     * Because these fields are static, the adapter's prompt is bound to whichever screen set them
     * last; this must run before the adapter shows any warning.
     */
    private void initializewarningmessage() {
        SubjectsAdapter.mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        SubjectsAdapter.mmessageheader = findViewById(R.id.messageheader);
        SubjectsAdapter.mmessagedescription = findViewById(R.id.messagedescription);
        SubjectsAdapter.mmessageyesbtn = findViewById(R.id.messageyesbtn);
        SubjectsAdapter.mmessagenobtn = findViewById(R.id.messagenobtn);
        SubjectsAdapter.mmessageyesbtn.setText("Yes");
        SubjectsAdapter.mmessagenobtn.setText("No");


    }

    /**
     * Takes a snapshot of the existing subject names, lowercased, into a map that is used only for
     * its keys. The map is rebuilt, and the add and cancel listeners are replaced, each time the
     * add screen opens.
     */
    public void setaddsubjectbutton() {
        ArrayList<String> currentclasslist = getlist();
        final HashMap<String, Integer> mCurrentclassMap = new HashMap<>();
        for (int i = 0; i < currentclasslist.size(); i++) {
            mCurrentclassMap.put(currentclasslist.get(i).toLowerCase(), 0);
        }
        final TextView maddbtn = findViewById(R.id.addsubjectaddbtn);
        final TextView mcancelbtn = findViewById(R.id.addsubjectcancelbtn);
        final EditText msubjectname = findViewById(R.id.addsubjectname);
        final EditText minitialpresents = findViewById(R.id.initialpresents);
        final EditText minitialtotalclasses = findViewById(R.id.initialtotalclasses);
        // Cancel only hides the form; whatever was typed stays in the fields for the next time it
        // opens.
        mcancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maddsubjectscreen.setVisibility(View.GONE);
            }
        });

        maddbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                // "true" means no error so far; a failed check replaces it with its message, and
                // the toast at the end shows either that message or "Success".
                String addsuccessflag = "true";
                String tempsubject = msubjectname.getText().toString().trim();
                // Both counts are parsed before any other check; a field that is blank or holds no
                // whole number is refused. They are reset to "0" after each successful add.
                int tempinitialpresents;
                int tempinitialtotalclasses;
                try {
                    tempinitialpresents = Integer.valueOf(minitialpresents.getText().toString().trim());
                    tempinitialtotalclasses = Integer.valueOf(minitialtotalclasses.getText().toString().trim());
                } catch (NumberFormatException e) {
                    functionhelper.vibrate(SubjectsActivity.this);
                    Toast.makeText(SubjectsActivity.this, "Error: Number of classes must be a whole number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks run in order and stop at the first failure: an empty name, then presents
                // above total (for example 5 presents out of 3 classes), then a duplicate name.
                if (tempsubject.isEmpty()) {
                    addsuccessflag = "Error: Subject Name is empty";
                    functionhelper.vibrate(SubjectsActivity.this);
                } else if (tempinitialpresents > tempinitialtotalclasses) {
                    addsuccessflag = "Error: Number of presents cannot be greater than total classes";
                    functionhelper.vibrate(SubjectsActivity.this);
                } else {
                    // The match ignores case: with "Math" stored, entering "  MATH " trims to
                    // "MATH", lowercases to "math" and is refused.
                    if (mCurrentclassMap.containsKey(tempsubject.toLowerCase())) {
                        addsuccessflag = "Error: Subject Already Exists";
                        functionhelper.vibrate(SubjectsActivity.this);
                    }
                }
                if (addsuccessflag.equals("true")) {
                    // The insert and its history entry share one transaction, so either both are
                    // written or neither is.
                    db = mDbHelper.getWritableDatabase();
                    db.beginTransaction();
                    cv.put("subject", tempsubject);
                    cv.put("present", tempinitialpresents);
                    cv.put("total", tempinitialtotalclasses);
                    db.insert("attendance", null, cv);
                    functionhelper.addtohistory(db, SubjectsActivity.this, tempsubject, "SA", " ");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    // Reloads the list so the new row appears; this also replaces mDbHelper and
                    // the adapter.
                    displayrecyclerview();
                    functionhelper.hideKeyboardFrom(msubjectname);
                    maddsubjectscreen.setVisibility(View.GONE);
                    msubjectname.setText("");
                    minitialpresents.setText("0");
                    minitialtotalclasses.setText("0");
                    addsuccessflag = "Success";
                }
                Toast.makeText(SubjectsActivity.this, addsuccessflag, Toast.LENGTH_SHORT).show();
            }
        });

        maddsubjectscreen.setVisibility(View.VISIBLE);
    }

    /**
     * Returns every subject name. An empty table gives an empty list, because the cursor is
     * already after the last row. Relies on mDbHelper having been created by displayrecyclerview.
     */
    private ArrayList<String> getlist() {
        ArrayList<String> mlist = new ArrayList<>();
        mlist.clear();
        db = mDbHelper.getReadableDatabase();
        Cursor c = db.query("attendance", new String[]{"subject"}, null, null, null, null, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            mlist.add(c.getString(c.getColumnIndex("subject")));
            c.moveToNext();
        }
        db.close();
        c.close();
        return mlist;

    }

    private void displayrecyclerview() {
        mList = new ArrayList<subject>();
        mDbHelper = new AttDbHelper(this);
        db = mDbHelper.getReadableDatabase();

        String[] projection = {
                "_id",
                "subject",
                "present",
                "total"
        };

        // Sorts by position first, and rows with the same position fall back to _id order.
        Cursor cursor = db.query("attendance", projection, null, null, null, null, "position,_id");
        // Figure out the index of each column
        int idColumnIndex = cursor.getColumnIndex("_id");
        int subjectColumnIndex = cursor.getColumnIndex("subject");
        int presentColumnIndex = cursor.getColumnIndex("present");
        int totalColumnIndex = cursor.getColumnIndex("total");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int currentId = cursor.getInt(idColumnIndex);
            String currentsubject = cursor.getString(subjectColumnIndex);
            int currentpresent = cursor.getInt(presentColumnIndex);
            int currenttotal = cursor.getInt(totalColumnIndex);
            mList.add(new subject(currentId, currentsubject, currentpresent, currenttotal));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        mDbHelper.close();
        // Every reload builds a new adapter instead of updating the old one.
        SubjectsAdapter sadapter = new SubjectsAdapter(mList, this);
        mrview.setAdapter(sadapter);
        mrview.setLayoutManager(new LinearLayoutManager(this));
    }



    private void setheader(String textval) {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerview = findViewById(R.id.text);
        headerview.setText(textval);
    }

    @Override
    protected void onStart() {
        super.onStart();
        displayrecyclerview();
    }

    @Override
    protected void onDestroy() {
        // Each query already closes its handles; this closes any still open when the screen is
        // destroyed.
        if (db != null) {
            db.close();
        }
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        super.onDestroy();
    }
}
