/*
 * Holds one subject's present and total counts and a list of recent marks coded 1 present, 0
 * absent, 2 class cancelled, 3 holiday and -1 empty. When functionhelper.inpast is -1, marking
 * appends to the list in memory; otherwise the list is rebuilt from the history table. Undo trims
 * the last entry while more than five remain and otherwise rebuilds. A rebuild shows only history
 * rows that already exist when it runs.
 */
package com.vg.attendancemanager.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vg.attendancemanager.GlobalClass;

import java.util.ArrayList;

//This is the class that represents a subject of attendance activity.
public class attclass {
    private int subjectID;
    private String subjectname;
    private int present;
    private int total;
    private int criteria;

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public int getPresent() {
        return present;
    }

    public int getTotal() {
        return total;
    }

    public int getCriteria() {
        return criteria;
    }

    public ArrayList<Integer> getRecentlist() {
        return recentlist;
    }
    private ArrayList<Integer> recentlist;
    /**
     * The recent list is loaded from the database during construction, so db must be open and
     * readable here.
     */
    public attclass(int subjectID, String subjectname, int present, int total, int criteria, SQLiteDatabase db){
        this.subjectID=subjectID;
        this.subjectname=subjectname;
        this.present=present;
        this.total=total;
        this.criteria=criteria;
        initializefromdb(db);
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    public void addpresent(SQLiteDatabase pastattdb){
        present++;
        total++;
        // Appending makes the list grow past five; for example, after two live marks it holds
        // seven entries, which lets the undo methods simply drop the last one.
        if (functionhelper.inpast==-1)
            recentlist.add(1);
        else
            initializefromdb(pastattdb);
        // Vibration is triggered only when the global setting is on.
        if (GlobalClass.getVibrationsetting())
            functionhelper.vibrate(null);
    }
    public void addabsent(SQLiteDatabase pastattdb){
        total++;
        if (functionhelper.inpast==-1)
            recentlist.add(0);
        else
            initializefromdb(pastattdb);
        if (GlobalClass.getVibrationsetting())
            functionhelper.vibrate(null);
    }
    /**
     * A cancelled class changes neither count; it only records mark code 2.
     */
    public void addclasscancelled(SQLiteDatabase pastattdb){
        if (functionhelper.inpast==-1)
            recentlist.add(2);
        else
            initializefromdb(pastattdb);
        if (GlobalClass.getVibrationsetting())
            functionhelper.vibrate(null);
    }
    public void addholiday(SQLiteDatabase pastattdb){
        if (functionhelper.inpast==-1)
            recentlist.add(3);
        else
            initializefromdb(pastattdb);
        if (GlobalClass.getVibrationsetting())
            functionhelper.vibrate(null);
    }
    public void undopresent(SQLiteDatabase pastattdb){
        present--;
        total--;
        // Example: with six entries the last appended mark is removed, leaving five. With exactly
        // five entries, removing one would leave four, so the list is rebuilt from history
        // instead.
        if (recentlist.size()>5)
            recentlist.remove(recentlist.size()-1);
        else
            initializefromdb(pastattdb);
    }
    public void undoabsent(SQLiteDatabase pastattdb){
        total--;
        if (recentlist.size()>5)
            recentlist.remove(recentlist.size()-1);
        else
            initializefromdb(pastattdb);
    }
    public void undoclasscancelledandholiday(SQLiteDatabase pastattdb){
        if (recentlist.size()>5)
            recentlist.remove(recentlist.size()-1);
        else
            initializefromdb(pastattdb);
    }
    /**
     * Changes only the in-memory state, with zeroed counts and five empty slots; nothing is
     * written to the database.
     */
    public void reset(){
        present=0;total=0;
        recentlist=new ArrayList<>();
        for (int i=0;i<5;i++)
            recentlist.add(-1);
    }
    // Rebuilds the last five marks (oldest first), padding the front with -1
    private void initializefromdb(SQLiteDatabase frompastattdb){
        recentlist=new ArrayList<>();
        String[] selectionargs=new String[]{subjectname};
        // Takes the newest five matching history rows, breaking equal datetimes by _id. 'E' and
        // 'Reset' rows match no branch below and add nothing, so fewer than five codes can result.
        Cursor mPastAttCursor=frompastattdb.rawQuery("SELECT action,datetime FROM history WHERE subject=? AND action IN ('CC','P','A','E','Reset','Holiday') " +
                        " ORDER BY datetime DESC ,_id DESC LIMIT 5",
                selectionargs);
        if (mPastAttCursor.getCount()!=0) {
            int action = mPastAttCursor.getColumnIndex(AttContract.HistoryEntry.COLUMN_ACTION);
            // Walks from the oldest row back to the newest, so the list ends up oldest first.
            mPastAttCursor.moveToLast();
            while (!mPastAttCursor.isBeforeFirst()) {
                    if (mPastAttCursor.getString(action).equals("P"))
                        recentlist.add(1);
                    else if (mPastAttCursor.getString(action).equals("A"))
                        recentlist.add(0);
                    else if (mPastAttCursor.getString(action).equals("CC"))
                        recentlist.add(2);
                    else if (mPastAttCursor.getString(action).equals("Holiday"))
                        recentlist.add(3);
                    else if (mPastAttCursor.getString(action).equals("R"))
                        break;
                mPastAttCursor.moveToPrevious();
            }
            // Pads at the front. Example: rows newest-first A, P give [1, 0], which becomes [-1,
            // -1, -1, 1, 0].
            while (recentlist.size() != 5)
                recentlist.add(0, -1);
        }else {
            // A subject with no matching history gets five empty slots.
            for(int i=0;i<5;i++)
                recentlist.add(-1);
        }
        mPastAttCursor.close();
    }
}
