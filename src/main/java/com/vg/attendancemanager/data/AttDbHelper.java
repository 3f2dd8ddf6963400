/*
 * Opens manager.db and keeps its schema current. onCreate builds the attendance, history and
 * timetable tables in their latest form for a fresh install. onUpgrade replays, in order, every
 * migration after the stored version. Both paths end with the same columns because the history
 * table is always created without classid and then altered.
 */
package com.vg.attendancemanager.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AttDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="manager.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the previously stored
     * version.
     */
    private static final int DATABASE_VERSION=5;
    /**
     * The primary key column here is classid, because TimetableEntry._ID is "classid".
     */
    private static final String SQL_CREATE_TIMETABLE_TABLE="CREATE TABLE " + AttContract.TimetableEntry.TABLE_NAME
            + " ("  + AttContract.TimetableEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AttContract.TimetableEntry.COLUMN_SUBJECTID + " INTEGER NOT NULL, "
            + AttContract.TimetableEntry.COLUMN_CLASSSTARTTIME + " INTEGER DEFAULT 0, "
            + AttContract.TimetableEntry.COLUMN_CLASSLENGTH + " INTEGER DEFAULT 0, "
            + AttContract.TimetableEntry.COLUMN_CLASSLOCATION + " TEXT DEFAULT 'NA', "
            + AttContract.TimetableEntry.COLUMN_DAYOFWEEK + " INTEGER NOT NULL, "
            + AttContract.TimetableEntry.COLUMN_CLASSTYPE + " INTEGER DEFAULT 0);";
    /**
     * Created without the classid column, which ADD_CLASSID_COLUMN adds afterwards on both the
     * create and upgrade paths.
     */
    private static final String SQL_CREATE_HISTORY_TABLE="CREATE TABLE "+ AttContract.HistoryEntry.TABLE_NAME
            +" ("+ AttContract.HistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
           +AttContract.HistoryEntry.COLUMN_DATETIME + " INTEGER NOT NULL, "
            +AttContract.HistoryEntry.COLUMN_SUBJECT + " TEXT NOT NULL, "
            +AttContract.HistoryEntry.COLUMN_ACTION + " TEXT NOT NULL, "
            +AttContract.HistoryEntry.COLUMN_DESCRIPTION + " TEXT DEFAULT NA"+");";
    /**
     * Existing subject rows receive position 10000 when the column is added.
     */
    private static final String ADD_POSITION_COLUMN="ALTER TABLE " + AttContract.AttEntry.TABLE_NAME +
            " ADD COLUMN " +  AttContract.AttEntry.COLUMN_POSITION + " INTEGER DEFAULT 10000";
    private static final String ADD_CLASSID_COLUMN="ALTER TABLE " + AttContract.HistoryEntry.TABLE_NAME+
            " ADD COLUMN " + AttContract.HistoryEntry.COLUMN_CLASSID + " INTEGER DEFAULT -1";
    private static final String ADD_CRITERIA_COLUMN="ALTER TABLE " + AttContract.AttEntry.TABLE_NAME +
            " ADD COLUMN " + AttContract.AttEntry.COLUMN_CRITERIA + " INTEGER DEFAULT -1";

    public AttDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Already includes position and criteria, so a fresh install does not run those ALTER
        // statements.
        String SQL_CREATE_ATTENDANCE_TABLE="CREATE TABLE "+ AttContract.AttEntry.TABLE_NAME
                + " ("  + AttContract.AttEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AttContract.AttEntry.COLUMN_SUBJECT + " TEXT NOT NULL, "
                + AttContract.AttEntry.COLUMN_PRESENT + " INTEGER DEFAULT 0, "
                + AttContract.AttEntry.COLUMN_TOTALCLASSES + " INTEGER DEFAULT 0,"
                + AttContract.AttEntry.COLUMN_POSITION + " INTEGER DEFAULT 10000,"
                + AttContract.AttEntry.COLUMN_CRITERIA + " INTEGER DEFAULT -1);";
        sqLiteDatabase.execSQL(SQL_CREATE_ATTENDANCE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_HISTORY_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_TIMETABLE_TABLE);
        // Needed because SQL_CREATE_HISTORY_TABLE has no classid column; without it a fresh
        // install would lack a column that upgraded databases have.
        sqLiteDatabase.execSQL(ADD_CLASSID_COLUMN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Cases fall through so every migration after the old version is applied
        switch (oldVersion){
            // Example: from version 2 this runs the criteria column, the position column, the
            // timetable table and classid in that order; from version 4 only the last two run;
            // version 5 or higher matches no case and nothing runs.
            case 1:sqLiteDatabase.execSQL(SQL_CREATE_HISTORY_TABLE);
            case 2:sqLiteDatabase.execSQL(ADD_CRITERIA_COLUMN);
            case 3:sqLiteDatabase.execSQL(ADD_POSITION_COLUMN);
            case 4: sqLiteDatabase.execSQL(SQL_CREATE_TIMETABLE_TABLE);
                    sqLiteDatabase.execSQL(ADD_CLASSID_COLUMN);
        }
    }
}
