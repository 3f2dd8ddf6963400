package com.vg.attendancemanager.data;

/**
 * One row of the reorder screen: the subject's attendance _id and its name.
 */
public class reorderclass {

    private int subjectID;
    private String subjectName;

    public reorderclass(int id, String name) {
        subjectID = id;
        subjectName = name;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
