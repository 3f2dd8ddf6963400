/*
 * Holds one shared formatter for 12-hour clock times, with an AM/PM marker.
 */
package com.vg.attendancemanager.data;

import java.text.SimpleDateFormat;

public class Constants {
    public static SimpleDateFormat mformattime=new SimpleDateFormat("hh:mm a");
}
