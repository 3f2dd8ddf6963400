/*
 * Holds one history entry for display, either the broken-down date parts with the subject, action
 * and description, or a single date string with the row and class IDs. Fields that a constructor
 * does not set stay null or 0, so callers should read only the getters that match the constructor
 * they used.
 */
package com.vg.attendancemanager.data;

public class historyclass {

    String Date, Month, Time, Subject, Action, Description, Weekday;

    int ID, classID;


    /**
     * Form with date parts and no IDs; getID and getClassID return 0.
     */
    public historyclass(String date, String month, String weekday, String time, String subject, String action, String description) {
        Date = date;
        Month = month;
        Weekday = weekday;
        Time = time;
        Subject = subject;
        Action = action;
        Description = description;
    }

    /**
     * Form with IDs and one date string; getMonth, getWeekday and getTime return null.
     */
    public historyclass(String date, String subject, String action, String description, int id, int classID) {
        Date = date;
        Subject = subject;
        Action = action;
        Description = description;
        this.ID = id;
        this.classID = classID;
    }

    public String getDate() {
        return Date;
    }

    public String getMonth() {
        return Month;
    }

    public String getWeekday() {
        return Weekday;
    }

    public String getTime() {
        return Time;
    }

    public String getSubject() {
        return Subject;
    }

    public String getAction() {
        return Action;
    }

    public String getDescription() {
        return Description;
    }

    public int getID() {
        return ID;
    }

    public int getClassID() {
        return classID;
    }
}
