/*
 * Holds a subject's ID and name with its present and total class counts. The two-argument form
 * leaves both counts at 0.
 */
package com.vg.attendancemanager.data;

public class subject {

    private String subjectname;
    private int subjectID, total, present;

    public subject(int id, String name) {
        subjectID = id;
        subjectname = name;
    }

    public subject(int id, String name, int present, int total) {
        subjectID = id;
        subjectname = name;
        this.present = present;
        this.total = total;
    }

    /**
     * Returns only the name, so list adapters that call toString display the subject name.
     */
    public String toString() {
        return subjectname;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public int getTotal() {
        return total;
    }

    public int getPresent() {
        return present;
    }

    /**
     * Zeroes both counts in this object only.
     */
    public void reset() {
        present = 0;
        total = 0;
    }
}
