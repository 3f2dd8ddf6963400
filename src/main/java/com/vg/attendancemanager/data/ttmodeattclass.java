/*
 * Holds one timetable class's attendance state and keeps the subject's present and total counts
 * consistent as the mark changes. The constructor converts short status codes into display labels,
 * and all transitions compare against those labels. Each marking method updates the counts, then
 * vibrates if the vibration setting is on.
 */
package com.vg.attendancemanager.data;

import com.vg.attendancemanager.GlobalClass;

public class ttmodeattclass {

    private String subjectname, action;
    private int total, present, criteria, historyID, classID;
    private long starttime;

    public ttmodeattclass(int historyID, String subjectname, int present, int total, int criteria, String action, long starttime, int classID) {
        this.historyID = historyID;
        this.subjectname = subjectname;
        this.present = present;
        this.total = total;
        this.criteria = criteria;
        this.classID = classID;
        // Maps "P", "A", "CC" and "Await" to labels; any other code is kept unchanged.
        if (action.equals("P")) {
            action = "Present";
        } else if (action.equals("A")) {
            action = "Absent";
        } else if (action.equals("CC")) {
            action = "Class Cancelled";
        } else if (action.equals("Await")) {
            action = "Not Marked";
        }
        this.action = action;
        this.starttime = starttime;
    }

    public int getHistoryID() {
        return historyID;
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

    public String getAction() {
        return action;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setTotal(int newTotal) {
        this.total = newTotal;
    }

    public int getClassID() {
        return classID;
    }

    public void setPresent(int newpresent) {
        this.present = newpresent;
    }

    /**
     * No lower bound is enforced; callers must keep the counts from going negative.
     */
    public void decreasePresent() {
        present--;
    }

    public void decreaseTotal() {
        total--;
    }

    /**
     * From Absent only present rises, because the class was already counted in total, so 3/5
     * becomes 4/5; from Not Marked or cancelled both rise, so 3/5 becomes 4/6. Already Present
     * changes nothing.
     */
    public void addpresent() {
        //mark all (absent to present) and (Not marked to present) and
        // will mark vibrate
        if (!action.equals("Present")) {
            present++;
            if (!action.equals("Absent")) {
                total++;
            }
            action = "Present";
        }
        // Vibration runs on every call, even when the mark did not change.
        if (GlobalClass.getVibrationsetting()) {
            // Vibrate for 150 milliseconds
            functionhelper.vibrate(null);
        }
    }

    /**
     * From Present only present drops, so 4/5 becomes 3/5; from any other non-Absent state total
     * rises, so 3/5 becomes 3/6.
     */
    public void addabsent() {
        if (!action.equals("Absent")) {
            if (action.equals("Present")) {
                present--;
            }
            if (!action.equals("Present")) {
                total++;
            }
            action = "Absent";
        }
        if (GlobalClass.getVibrationsetting()) {
            // Vibrate for 150 milliseconds
            functionhelper.vibrate(null);
        }
    }

    /**
     * Takes the label to store, such as "Class Cancelled". Leaving Present drops both counts,
     * leaving Absent drops only total, and other states keep the counts.
     */
    public void addclasscancelled(String action) {
        if (!this.action.equals(action)) {
            if (this.action.equals("Present")) {
                present--;
            }
            if (this.action.equals("Present") || this.action.equals("Absent")) {
                total--;
            }
            this.action = action;
        }
        if (GlobalClass.getVibrationsetting()) {
            // Vibrate for 150 milliseconds
            functionhelper.vibrate(null);
        }
    }
}
