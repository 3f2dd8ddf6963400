/*
 * Value object for one scheduled class. The first constructor builds rows read back from the
 * joined timetable and attendance query: it carries the subject name and leaves dayofWeek at 0.
 * The second constructor builds rows for the timetable table: it carries the day of week and
 * leaves subjectname null.
 */
package com.vg.attendancemanager.data;

public class  Timetable {
    int classID;
    int subjectID;
    int classlength;
    int dayofWeek;
    String location;
    Long starttime;

    public int getClassID() {
        return classID;
    }

    public int getClasslength() {
        return classlength;
    }

    public Long getStarttime() {
        return starttime;
    }

    public String getLocation() {
        return location;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public int getDayofWeek() {
        return dayofWeek;
    }

    /**
     * Only the first constructor sets this field.
     */
    String subjectname;
    public Timetable(int classid,int subjectid,String name,String classlocation,Long starttime,int length)
    {
        classID=classid;
        subjectID=subjectid;
        subjectname=name;
        location=classlocation;
        this.starttime=starttime;
        classlength=length;
    }
    // used to create a class that is to be stored in timetable table.
    public Timetable(int ID,int subjectID,String location,Long starttime,int length,int dayofweek)
    {
        this.classID=ID;
        this.subjectID=subjectID;
        this.location=location;
        this.starttime=starttime;
        this.classlength=length;
        this.dayofWeek =dayofweek;
    }

}
