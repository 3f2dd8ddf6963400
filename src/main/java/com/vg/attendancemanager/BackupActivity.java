/*
 * Backs up and restores the attendance data and the app settings. A backup collects preferences
 * and the attendance, timetable and history tables into one JSON object, Base64-encodes it and
 * writes it to a .bak file in a folder on external storage, asking for write permission first
 * where needed. A restore goes from the file picker through an in-layout confirmation panel to
 * readfilejson. readfilejson decodes the file, fills newly made temp tables inside one
 * transaction, swaps them in for the live tables, then rewrites the settings and restarts the task
 * at MainActivity. Each read or write helper opens and closes its own AttDbHelper.
 */
package com.vg.attendancemanager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vg.attendancemanager.BroadcastReceivers.DailyMarkingReminderReceiver;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.Timetable;
import com.vg.attendancemanager.data.attclass;
import com.vg.attendancemanager.data.functionhelper;
import com.vg.attendancemanager.data.historyclass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {
    LinearLayout mtoolbar;

    /**
     * Request code for the write permission prompt, matched in onRequestPermissionsResult. It has
     * the same value 1 as PICKFILE_RESULT_CODE without clashing, because the two results come back
     * through different callbacks.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the file picker, matched in onActivityResult.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Confirmation panel views, looked up in showwarningmessage. readfilejson's error handlers
     * hide this layout, so they rely on showwarningmessage having run before any restore.
     */
    RelativeLayout mwarningmessgelayout;
    TextView mmessageheader, mmessagedescription, mmessageyesbtn,mmessagenobtn;


    /**
     * Staging table for the timetable. After a successful restore it is renamed to timetable, so
     * this schema becomes the live table's schema. classtype is not carried in backups, so
     * restored classes take its default of 0.
     */
    private static final String SQL_CREATE_TEMPTIMETABLE_TABLE =
            "CREATE TABLE timetabletemp (" +
                    "classid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "subjectid INTEGER NOT NULL, " +
                    "starttime INTEGER DEFAULT 0, " +
                    "classlength INTEGER DEFAULT 0, " +
                    "location TEXT DEFAULT 'NA', " +
                    "dayofweek INTEGER NOT NULL, " +
                    "classtype INTEGER DEFAULT 0" +
                    ");";
    /**
     * Staging table for attendance. position defaults to 10000, so restored rows that lack a
     * position sort after rows saved with one, since saved positions are numbered 0, 1, 2 and so
     * on.
     */
    String SQL_CREATE_TEMPATTENDANCE_TABLE =
            "CREATE TABLE atttemp (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "subject TEXT NOT NULL, " +
                    "present INTEGER DEFAULT 0, " +
                    "total INTEGER DEFAULT 0," +
                    "position INTEGER DEFAULT 10000," +
                    "criteria INTEGER DEFAULT -1" +
                    ");";

    /**
     * Staging table for history. classid falls back to -1 for entries restored without a classID.
     */
    private static final String SQL_CREATE_TEMPHISTORY_TABLE =
            "CREATE TABLE historytemp(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "datetime INTEGER NOT NULL, " +
                    "subject TEXT NOT NULL, " +
                    "action TEXT NOT NULL, " +
                    "description TEXT DEFAULT 'NA' ," +
                    "classid INTEGER DEFAULT -1" +
                    ");";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        setheader();
        setonclick();
    }

    private void setheader() {
        mtoolbar = findViewById(R.id.custom_toolbar);
        TextView toolbartext = mtoolbar.findViewById(R.id.toolbartext);
        toolbartext.setText("Backup & Restore");
        // The done icon only closes this screen; nothing is saved here.
        mtoolbar.findViewById(R.id.doneicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    private void setonclick() {

        findViewById(R.id.createbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks exist only from API 23 on. Below that the permission
                // is granted at install, so the backup is written at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(BackupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The backup continues in onRequestPermissionsResult once the user
                        // answers.
                        requestPermission();
                    } else {
                        writefilejson();
                    }
                } else {
                    writefilejson();
                }
            }
        });
        findViewById(R.id.selectbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_GET_CONTENT with any MIME type lets the user pick the .bak file from any
                // provider. The chosen file arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                Intent chooseFile = Intent.createChooser(intent, "Choose a file");
                startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
            }
        });
    }

    /**
     * Restores everything from the backup at uri. The file is read line by line and the lines are
     * joined with no separator, which Base64 decoding accepts because the encoder's line breaks
     * are not part of the data. The decoded text must be a JSON object with attendance, history
     * and settings keys. fulltimetable is optional, so a file without it still restores and leaves
     * the current timetable as it is.
     */
    private void readfilejson(Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            // Base64.decode throws IllegalArgumentException on input that is not Base64; the
            // handler below reports this as an invalid file.
            byte[] data = Base64.decode(stringBuilder.toString(), Base64.DEFAULT);
            String text = new String(data);


            JSONObject obj = new JSONObject(text);
            // All three required keys are read before the database is opened. A file missing any
            // of them fails with JSONException and changes nothing.
            JSONArray attendancearray = obj.getJSONArray("attendance");
            JSONArray historyarray = obj.getJSONArray("history");
            JSONObject settingsobj = obj.getJSONObject("settings");

            AttDbHelper mattdbhelper = new AttDbHelper(BackupActivity.this);
            SQLiteDatabase mdatabase = mattdbhelper.getWritableDatabase();

            //create/recreate temp tables
            mdatabase.beginTransaction();
            // A failure inside still ends the transaction, which is then rolled back, and closes
            // the database before the error is shown.
            try {
                // Temp tables left from an earlier restore are dropped before being made afresh.
                // For example, timetabletemp stays behind whenever no timetable was swapped in.
                mdatabase.execSQL("DROP TABLE IF EXISTS atttemp");
                mdatabase.execSQL("DROP TABLE IF EXISTS  historytemp");
                mdatabase.execSQL("DROP TABLE IF EXISTS timetabletemp");
                mdatabase.execSQL(SQL_CREATE_TEMPATTENDANCE_TABLE);
                mdatabase.execSQL(SQL_CREATE_TEMPHISTORY_TABLE);
                mdatabase.execSQL(SQL_CREATE_TEMPTIMETABLE_TABLE);


                //restore data
                boolean attreturnvalue = restoreattendace(attendancearray, mdatabase);
                // The restore helpers skip bad rows instead of failing, and each returns true
                // after its loop. So the swap below runs whenever they finish without an
                // exception.
                boolean histreturnvalue = restorehistory(historyarray, mdatabase);
                boolean timereturnvalue = false;
                if (obj.has("fulltimetable")) {
                    JSONArray fulltimetable = obj.getJSONArray("fulltimetable");
                    timereturnvalue = restoretimetable(fulltimetable, mdatabase);

                }
                //replace actual tables with temp tables
                if (attreturnvalue && histreturnvalue) {
                    mdatabase.execSQL("DROP TABLE attendance");
                    mdatabase.execSQL("ALTER TABLE atttemp RENAME TO attendance");
                    mdatabase.execSQL("DROP TABLE history");
                    mdatabase.execSQL("ALTER TABLE historytemp RENAME TO history");
                }
                // timereturnvalue stays false when the file has no fulltimetable. In that case the
                // existing timetable is kept, and timetabletemp remains until the next restore.
                if (timereturnvalue) {
                    mdatabase.execSQL("DROP TABLE timetable");
                    mdatabase.execSQL("ALTER TABLE timetabletemp RENAME TO timetable");
                }
                // Marking success here makes endTransaction in the finally block commit the swap
                // instead of rolling it back.
                mdatabase.setTransactionSuccessful();
            } finally {
                mdatabase.endTransaction();
                mdatabase.close();
                mattdbhelper.close();
            }

            // Settings are restored after the commit and outside the transaction. A settings error
            // is caught inside restoresettings, so it cannot undo the restored tables.
            restoresettings(settingsobj);
            Toast.makeText(this, "Restore Successful.It is recommended to restart the app after closing.", Toast.LENGTH_LONG).show();
            // The three flags clear the current task and start MainActivity fresh, so no screen
            // keeps showing data loaded before the restore.
            Intent intent = new Intent(BackupActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);


        } catch (FileNotFoundException e) {
            // openInputStream throws this when the picked uri cannot be opened. It must be caught
            // before IOException, its superclass. Each handler hides the confirmation panel so the
            // user is back at the two buttons.
            Toast.makeText(this, "Restoration Failed", Toast.LENGTH_SHORT).show();
            mwarningmessgelayout.setVisibility(View.GONE);
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(this, "Restoration Failed", Toast.LENGTH_SHORT).show();
            mwarningmessgelayout.setVisibility(View.GONE);
            e.printStackTrace();
        } catch (JSONException e) {
            // Raised when the decoded text is not JSON or a required top-level key is missing.
            Toast.makeText(this, "Restoration Failed: Looks like you selected an invalid file", Toast.LENGTH_SHORT).show();
            mwarningmessgelayout.setVisibility(View.GONE);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Raised by Base64.decode when the file content is not Base64.
            Toast.makeText(this, "Restoration Failed: Looks like you selected an invalid file", Toast.LENGTH_SHORT).show();
            mwarningmessgelayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds the backup object from the settings and all three tables, then writes it
     * Base64-encoded to a file named from the current time. Each add helper catches its own
     * JSONException, so a failure there leaves that key out instead of stopping the backup.
     */
    private void writefilejson() {
        JSONObject obj = new JSONObject();
        addsettings(obj);
        addattendance(obj);
        addtimetable(obj);

        addhistory(obj);

        try {

            // The folder sits under the external storage root, and mkdirs also creates any missing
            // parent folders. If the folder cannot be made, that shows up as an IOException from
            // the FileWriter below.
            File externalpath = new File(Environment.getExternalStorageDirectory().getPath() + "/VGApps/Attendance Manager/Backup");
            if (!externalpath.exists()) {
               externalpath.mkdirs();
            }
            long date=Calendar.getInstance().getTimeInMillis();
            // The file name joins two formats: month name, day, year, and 12-hour hour and minute,
            // then the AM/PM marker in upper case. Backups made in different minutes get distinct
            // names. FileWriter truncates an existing file, so a second backup in the same minute
            // replaces the first.
            SimpleDateFormat serverformat=new SimpleDateFormat("MMMM,d,yyyy hhmm ");
            SimpleDateFormat hhformat=new SimpleDateFormat("a");

            FileWriter writer = new FileWriter(externalpath.getAbsolutePath() + "/backup"+serverformat.format(date)+hhformat.format(date).toUpperCase()+".bak");
            // DEFAULT flags wrap the Base64 output into lines; readfilejson joins them back before
            // decoding.
            String encodeddata = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);
            writer.write(encodeddata);
            Toast.makeText(this, "Backup successfully created. File location: VGApps/Attendance Manager/Backup", Toast.LENGTH_LONG).show();
            writer.flush();
            writer.close();
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            // The time of this backup is kept under lastofflinebackup. commit writes it
            // synchronously.
            preference.edit().putLong("lastofflinebackup", Calendar.getInstance().getTimeInMillis()).commit();


        } catch (IOException e) {
            e.printStackTrace();
            // Any write error, including a missing permission, is shown to the user as the
            // exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds versionname and versioncode at the top level, plus a settings object holding the goal,
     * dark mode, vibration and the daily marking reminder preferences. readfilejson does not read
     * the version keys back. If the package lookup throws, no settings key is added, and
     * readfilejson rejects a file without one.
     */
    private void addsettings(JSONObject obj) {

        SharedPreferences sharedPreferencesuserinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The goal lives in the separate userinfo preferences file, not the default preferences,
        // and restoresettings writes it back to the same place.
        int criteria = sharedPreferencesuserinfo.getInt("criteria", 0);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);

        JSONObject settingsobj = new JSONObject();
        JSONObject reminderobj = new JSONObject();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versioncode = pInfo.versionCode;
            obj.put("versionname", version);
            obj.put("versioncode", versioncode);
            
            settingsobj.put("goal", criteria);
            settingsobj.put("darkmode", preference.getBoolean("darkmode", true));
            settingsobj.put("vibration", preference.getBoolean("vibration",false));
            reminderobj.put("dmreminder", preference.getBoolean("dmreminder",false));
            reminderobj.put("dmremindertime", preference.getLong("dmremindertime", 0));
            reminderobj.put("mondmreminder", preference.getBoolean("mondmreminder", true));
            reminderobj.put("tuedmreminder", preference.getBoolean("tuedmreminder", true));
            reminderobj.put("weddmreminder", preference.getBoolean("weddmreminder", true));
            reminderobj.put("thursdmreminder", preference.getBoolean("thursdmreminder", true));
            reminderobj.put("fridmreminder", preference.getBoolean("fridmreminder", true));
            reminderobj.put("satdmreminder", preference.getBoolean("satdmreminder", true));
            reminderobj.put("sundmreminder", preference.getBoolean("sundmreminder", true));
            
            settingsobj.put("dmremindersettings", reminderobj);
            obj.put("settings", settingsobj);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes one object per subject in the order getattlist returns, storing the list index as
     * position. Positions are therefore renumbered without gaps; for example, stored positions 3,
     * 7 and 10000 are saved as 0, 1 and 2.
     */
    private void addattendance(JSONObject obj) {
        ArrayList<attclass> attendancelist = getattlist();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attendancelist.size(); i++) {
                JSONObject obj2 = new JSONObject();
                // The subject ID is saved so restoreattendace can reinsert the row under the same
                // _id, which keeps the saved timetable subjectID values matching it.
                obj2.put("ID", attendancelist.get(i).getSubjectID());
                obj2.put("name", attendancelist.get(i).getSubjectname());
                obj2.put("present", attendancelist.get(i).getPresent());
                obj2.put("total", attendancelist.get(i).getTotal());
                obj2.put("criteria",attendancelist.get(i).getCriteria());
                obj2.put("position", i);
                jsonArray.put(obj2);
            }
            obj.put("attendance", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves every timetable class with its own classID and its subjectID; classtype is not
     * included.
     */
    private void addtimetable(JSONObject obj) {
        ArrayList<Timetable> timetablelist = gettimetablelist();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < timetablelist.size(); i++) {
                JSONObject obj2 = new JSONObject();
                obj2.put("classID", timetablelist.get(i).getClassID());
                obj2.put("subjectID", timetablelist.get(i).getSubjectID());
                obj2.put("location", timetablelist.get(i).getLocation());
                obj2.put("starttime", timetablelist.get(i).getStarttime());
                obj2.put("classlength", timetablelist.get(i).getClasslength());
                obj2.put("dayofweek", timetablelist.get(i).getDayofWeek());
                jsonArray.put(obj2);
            }
            obj.put("fulltimetable", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every timetable row, in the order the query returns them, into Timetable objects. On
     * an empty table moveToFirst leaves the cursor after the last row at once, so the list comes
     * back empty.
     */
    private ArrayList<Timetable> gettimetablelist() {
        ArrayList<Timetable> timetablelist = new ArrayList<>();
        AttDbHelper mattdbhelper = new AttDbHelper(BackupActivity.this);
        SQLiteDatabase mdatabase = mattdbhelper.getReadableDatabase();
        Cursor cursor;

        // === to get all classes in timetable table

        cursor = mdatabase.query(
                "timetable",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,           // The columns for the WHERE clause
                null,       // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // Column indexes are looked up by name once before the loop, so reading each row does not
        // depend on column order.
        int classidColumnIndex = cursor.getColumnIndex("classid");
        int subjectidColumnIndex = cursor.getColumnIndex("subjectid");
        int locationColumnIndex = cursor.getColumnIndex("location");
        int starttimeColumnIndex = cursor.getColumnIndex("starttime");
        int classlengthColumnIndex = cursor.getColumnIndex("classlength");
        int dayofweekColumnIndex = cursor.getColumnIndex("dayofweek");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int csid = cursor.getInt(classidColumnIndex);
            int subid = cursor.getInt(subjectidColumnIndex);
            String location = cursor.getString(locationColumnIndex);
            Long stt = cursor.getLong(starttimeColumnIndex);
            int clen = cursor.getInt(classlengthColumnIndex);
            int dayofweek = cursor.getInt(dayofweekColumnIndex);
            timetablelist.add(new Timetable(csid, subid, location, stt, clen, dayofweek));
            cursor.moveToNext();
        }
        mdatabase.close();
        cursor.close();
        mattdbhelper.close();
        return timetablelist;
    }

    /**
     * Saves every history entry newest first, as gethistorylist returns them. Order does not
     * matter on restore, since each row is reinserted under its saved ID.
     */
    private void addhistory(JSONObject obj) {
        ArrayList<historyclass> historylist = gethistorylist();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < historylist.size(); i++) {
                JSONObject obj2 = new JSONObject();
                obj2.put("ID", historylist.get(i).getID());
                obj2.put("datetime", historylist.get(i).getDate());
                obj2.put("subject", historylist.get(i).getSubject());
                obj2.put("action", historylist.get(i).getAction());
                obj2.put("description", historylist.get(i).getDescription());
                obj2.put("classID",historylist.get(i).getClassID());
                jsonArray.put(obj2);
            }
            obj.put("history", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads subjects ordered by position, with _id breaking ties between equal positions, such as
     * several rows at the default 10000.
     */
    private ArrayList<attclass> getattlist() {
        ArrayList<attclass> attendancelist = new ArrayList<>();
        AttDbHelper mattdbhelper = new AttDbHelper(BackupActivity.this);
        SQLiteDatabase mdatabase = mattdbhelper.getReadableDatabase();
        Cursor cursor;
        //=== to get all subjects in attendance table/activity

        cursor = mdatabase.rawQuery("SELECT * FROM attendance ORDER BY position ,_id", null);
        int subjectColumnIndex = cursor.getColumnIndex("subject");
        int presentColumnIndex = cursor.getColumnIndex("present");
        int totalColumnIndex = cursor.getColumnIndex("total");
        int criteriaColumnIndex=cursor.getColumnIndex("criteria");
        int idColumnIndex = cursor.getColumnIndex("_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int ID = cursor.getInt(idColumnIndex);
            String subjectName = cursor.getString(subjectColumnIndex);
            int present = cursor.getInt(presentColumnIndex);
            int total = cursor.getInt(totalColumnIndex);
            int criteria=cursor.getInt(criteriaColumnIndex);
            attendancelist.add(new attclass(ID, subjectName, present, total,criteria,mdatabase));
            cursor.moveToNext();
        }
        mdatabase.close();
        cursor.close();
        mattdbhelper.close();
        return attendancelist;
    }

    /**
     * Loads history sorted by datetime ascending, then walks the cursor from the last row
     * backwards, so the list is newest first. On an empty table moveToLast leaves the cursor
     * before the first row, so the loop never runs.
     */
    private ArrayList<historyclass> gethistorylist() {
        ArrayList<historyclass> datewise_historylist = new ArrayList<>();
        Cursor cursor;
        AttDbHelper mattdbhelper = new AttDbHelper(BackupActivity.this);
        SQLiteDatabase mdatabase = mattdbhelper.getReadableDatabase();
        cursor = mdatabase.rawQuery("SELECT * FROM history ORDER BY datetime", null);
        int dateColumnIndex = cursor.getColumnIndex("datetime");
        int subjectColumnIndex = cursor.getColumnIndex("subject");
        int actionColumnIndex = cursor.getColumnIndex("action");
        int descriptionColumnIndex = cursor.getColumnIndex("description");
        int idColumnIndex = cursor.getColumnIndex("_id");
        int classIDColumnIndex = cursor.getColumnIndex("classid");

        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            Long date = cursor.getLong(dateColumnIndex);
            String subject = cursor.getString(subjectColumnIndex);
            String action = cursor.getString(actionColumnIndex);
            String description = cursor.getString(descriptionColumnIndex);
            int ID = cursor.getInt(idColumnIndex);
            int classID=cursor.getInt(classIDColumnIndex);
            // The datetime is passed on as the decimal string of the stored long value.
            datewise_historylist.add(new historyclass(String.valueOf(date), subject, action, description, ID,classID));
            cursor.moveToPrevious();
        }
        mdatabase.close();
        cursor.close();
        mattdbhelper.close();
        return datewise_historylist;
    }

    /**
     * Inserts each saved subject into atttemp under its saved _id. A row missing ID, name,
     * present, total or criteria throws JSONException and is skipped while the rest continue. An
     * insert that fails, such as one with a repeated _id, makes insert return -1 and is skipped as
     * well.
     */
    private boolean restoreattendace(JSONArray jsonArray, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Cleared for each row, so a field a row lacks is not carried over from the last.
                values.clear();
                int ID = obj.getInt("ID");
                String name = obj.getString("name");
                int present = obj.getInt("present");
                int total = obj.getInt("total");
                int criteria=obj.getInt("criteria");

                //put values
                values.put("_id", ID);
                values.put("subject", name);
                values.put("present", present);
                values.put("total", total);
                values.put("criteria",criteria);
                // position is optional; a row without it takes the column default of 10000.
                if(obj.has("position")) {
                    int position = obj.getInt("position");
                    values.put("position", position);
                }
                //insert into database
                database.insert("atttemp", null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Inserts each history entry into historytemp under its saved ID. datetime, subject, action,
     * description and ID are required in each row, and a row lacking one is skipped. classID is
     * optional and falls back to the column default of -1.
     */
    private boolean restorehistory(JSONArray jsonArray, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                values.clear();
                long datetime = obj.getLong("datetime");
                String subject = obj.getString("subject");
                String action = obj.getString("action");
                String description = obj.getString("description");

                //put values
                values.put("_id", obj.getInt("ID"));
                values.put("datetime", datetime);
                values.put("subject", subject);
                values.put("action", action);
                values.put("description", description);
                if(obj.has("classID")) {
                    int classID = obj.getInt("classID");
                    values.put("classid",classID);
                }

                //insert into database
                database.insert("historytemp", null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Inserts each saved class into timetabletemp under its saved classid. values is not cleared
     * between rows, but all six keys are put again before every insert, so nothing carries over. A
     * row missing any key throws before the insert and is skipped.
     */
    private boolean restoretimetable(JSONArray jsonArray, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                int classID = obj.getInt("classID");
                int subjectID = obj.getInt("subjectID");
                String location = obj.getString("location");
                long starttime = obj.getLong("starttime");
                int classlength = obj.getInt("classlength");
                int dayofweek = obj.getInt("dayofweek");

                //put values
                values.put("classid", classID);
                values.put("subjectid", subjectID);
                values.put("location", location);
                values.put("starttime", starttime);
                values.put("classlength", classlength);
                values.put("dayofweek", dayofweek);

                //insert into database
                database.insert("timetabletemp", null, values);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Writes the saved settings back to preferences. goal, darkmode and vibration are required: if
     * one is missing, the call throws, settings already committed stay in place, and the rest is
     * skipped, including initializesettings. The reminder block is optional.
     */
    private void restoresettings(JSONObject obj) {
        try {
            SharedPreferences sharedPreferencesuserinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            sharedPreferencesuserinfo.edit().putInt("criteria", obj.getInt("goal")).commit();

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            preference.edit().putBoolean("darkmode", obj.getBoolean("darkmode")).commit();
            preference.edit().putBoolean("vibration", obj.getBoolean("vibration")).commit();

            if (obj.has("dmremindersettings")) {
                JSONObject reminderobj = obj.getJSONObject("dmremindersettings");
                preference.edit().putBoolean("dmreminder", reminderobj.getBoolean("dmreminder")).commit();
                preference.edit().putLong("dmremindertime", reminderobj.getLong("dmremindertime")).commit();

                preference.edit().putBoolean("mondmreminder", reminderobj.getBoolean("mondmreminder")).commit();
                preference.edit().putBoolean("tuedmreminder", reminderobj.getBoolean("tuedmreminder")).commit();
                preference.edit().putBoolean("weddmreminder", reminderobj.getBoolean("weddmreminder")).commit();
                preference.edit().putBoolean("thursdmreminder", reminderobj.getBoolean("thursdmreminder")).commit();
                preference.edit().putBoolean("fridmreminder", reminderobj.getBoolean("fridmreminder")).commit();
                preference.edit().putBoolean("satdmreminder", reminderobj.getBoolean("satdmreminder")).commit();
                preference.edit().putBoolean("sundmreminder", reminderobj.getBoolean("sundmreminder")).commit();
                // The flag is read back from preferences, so the value just committed decides what
                // happens to the reminder.
                boolean setreminder = preference.getBoolean("dmreminder", false);

                // The reminder is scheduled when the restored flag is on, and cancelled with the
                // same PendingIntent as Settings' switch uses when it is off.
                if (setreminder) {
                    functionhelper.setdailymarkingreminder(this, false);
                } else {
                    Intent ilmm = new Intent(GlobalClass.getContext(), DailyMarkingReminderReceiver.class);
                    ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(GlobalClass.getContext(), 0, ilmm, 0));
                }
            }
            // Reloads the in-memory settings from the preferences written above.
            GlobalClass.initializesettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the in-layout confirmation panel for the chosen file. The restore starts only when Yes
     * is tapped; No just hides the panel.
     */
    private void showwarningmessage(final Uri uri) {
        mwarningmessgelayout = findViewById(R.id.warningmessagelayout);
        mmessageheader = findViewById(R.id.messageheader);
        mmessagedescription = findViewById(R.id.messagedescription);
        mmessageyesbtn = findViewById(R.id.messageyesbtn);
        mmessagenobtn = findViewById(R.id.messagenobtn);

        mmessageheader.setText("Restore from backup");
        mmessagedescription.setText("Are you sure you want to restore data from backup file?\n\nNote: This will permanently delete current data if any.");
        mmessageyesbtn.setText("Yes");
        mmessagenobtn.setText("No");

        mmessageyesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uri is declared final so this listener can capture it.
                readfilejson(uri);
            }
        });
        mmessagenobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwarningmessgelayout.setVisibility(View.GONE);
            }
        });

        mwarningmessgelayout.setVisibility(View.VISIBLE);

    }

    /**
     * Asks for write permission; the answer comes back in onRequestPermissionsResult under this
     * request code.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                // A cancelled picker shows no warning.
                if (resultCode == RESULT_OK) {
                    // On a successful pick, getData holds the uri of the chosen file.
                    Uri uri = data.getData();
                    showwarningmessage(uri);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the write permission request is handled here. A granted answer retries the backup
        // straight away.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    writefilejson();

                } else {
                    // Permission denied
                    Toast.makeText(BackupActivity.this, "Permission Denied: Failed to create backup file", Toast.LENGTH_LONG).show();
                    // A denial also vibrates through functionhelper as extra feedback.
                    functionhelper.vibrate(BackupActivity.this);
                }
                break;
        }
    }
}
