/*
 * Lets the user put the subjects of the attendance table in a new order. getlist reads the rows
 * sorted by position, with _id as a tie-break, into mList. The adapter shows mList, and the drag
 * callback rearranges it in place. Nothing is written while dragging. Only the done icon calls
 * saveorder, which stores each row's list index as its position and then closes the screen; the
 * back button closes it without saving.
 */
package com.vg.attendancemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.Adapters.ReorderAdapter;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.reorderclass;

import java.util.ArrayList;

/**
 * Lists the subjects in their current order. Rows are dragged to a new place, and the done icon
 * saves each subject's list index as its position.
 */
public class ReorderSubjectsActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the drag callback. Its order at the moment of saving becomes the
     * stored order.
     */
    ArrayList<reorderclass> mList;
    ReorderAdapter madapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(GlobalClass.getDarkMode() ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_reorder_subjects);

        setheader();
        mList = getlist();
        madapter = new ReorderAdapter(mList);
        RecyclerView mrecyclerview = findViewById(R.id.reorderrecyclerview);
        mrecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mrecyclerview.setAdapter(madapter);

        // Long-press a row and drag it up or down. The list is changed in step, so its order is
        // always what the screen shows.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // Removing at from and inserting at to moves one item and shifts the ones between. For
            // example, in [A,B,C] a drag from 0 to 2 removes A, giving [B,C], then inserts it at
            // 2, giving [B,C,A]. notifyItemMoved shows the same move on screen.
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                mList.add(to, mList.remove(from));
                madapter.notifyItemMoved(from, to);
                return true;
            }

            // The swipe directions passed to the constructor are 0, so swipes are not enabled and
            // this body stays empty.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(mrecyclerview);
    }

    private ArrayList<reorderclass> getlist() {
        ArrayList<reorderclass> list = new ArrayList<>();
        AttDbHelper mDbHelper = new AttDbHelper(this);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Ordering by _id after position keeps the order stable when several subjects share a
        // position value.
        Cursor cursor = db.query("attendance", new String[]{"_id", "subject"}, null, null, null, null, "position,_id");
        int idColumnIndex = cursor.getColumnIndex("_id");
        int subjectColumnIndex = cursor.getColumnIndex("subject");
        while (cursor.moveToNext()) {
            list.add(new reorderclass(cursor.getInt(idColumnIndex), cursor.getString(subjectColumnIndex)));
        }
        cursor.close();
        db.close();
        mDbHelper.close();
        return list;
    }

    /**
     * Writes each subject's list index into attendance.position in one transaction.
     */
    private void saveorder() {
        // The transaction makes all the updates land together. If an update throws, endTransaction
        // runs without setTransactionSuccessful, so the whole batch is rolled back, and the
        // finally block still closes the database and helper.
        AttDbHelper mDbHelper = new AttDbHelper(this);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues is reused; each pass's put overwrites the previous position value.
            ContentValues values = new ContentValues();
            for (int i = 0; i < mList.size(); i++) {
                values.put("position", i);
                // Rows are matched by _id rather than by name, so two subjects with the same name
                // still get their own positions.
                db.update("attendance", values, "_id=?", new String[]{String.valueOf(mList.get(i).getSubjectID())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            mDbHelper.close();
        }
    }

    private void setheader() {
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text)).setText("Reorder Subjects");
        // saveorder completes its writes before finish is called.
        findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveorder();
                finish();
            }
        });
    }
}
