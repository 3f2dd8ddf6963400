/*
 * Table and column names for the attendance, history and timetable tables, shared by the schema in
 * AttDbHelper and by the queries elsewhere. Each nested class implements BaseColumns, and
 * TimetableEntry overrides the inherited _ID.
 */
package com.vg.attendancemanager.data;

import android.provider.BaseColumns;

public class AttContract {
    public static final class AttEntry implements BaseColumns{
        public static final String TABLE_NAME="attendance";
        public static final String COLUMN_SUBJECT="subject";
        public static final String COLUMN_PRESENT="present";
        public static final String COLUMN_TOTALCLASSES="total";
        public static final String COLUMN_POSITION="position";
        /**
         * Unlike the other members, this is a mutable static int rather than a column name, and it
         * starts at -1.
         */
        public static int incriteriaedit=-1;
        public static final String COLUMN_CRITERIA="criteria";
    }
    public static final class HistoryEntry implements BaseColumns{
        public static final String TABLE_NAME="history";
        /**
         * Redeclared with the same "_id" value that BaseColumns supplies.
         */
        public static final String _ID=BaseColumns._ID;
        public static final String COLUMN_DATETIME="datetime";
        public static final String COLUMN_ACTION="action";
        public static final String COLUMN_SUBJECT="subject";
        public static final String COLUMN_DESCRIPTION="description";
        public static final String COLUMN_CLASSID="classid";
    }
    public static final class TimetableEntry implements BaseColumns{
        public static final String TABLE_NAME="timetable";
        /**
         * Hides BaseColumns._ID, so the timetable primary key column is named classid, not _id,
         * and joins with attendance keep the two ids apart.
         */
        public static final String _ID="classid";
        public static final String COLUMN_SUBJECTID="subjectid";
        public static final String COLUMN_CLASSSTARTTIME="starttime";
        public static final String COLUMN_CLASSLENGTH="classlength";
        public static final String COLUMN_CLASSLOCATION="location";
        public static final String COLUMN_DAYOFWEEK="dayofweek";
        public static final String COLUMN_CLASSTYPE="classtype";
    }
}
