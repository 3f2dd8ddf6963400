/*
 * Shows one row per subject with its attendance counts, percentage, status advice and five
 * recent-activity dots, and turns taps on a row into changes in the SQLite attendance and history
 * tables. Every change follows the same order: write to the database, update the matching attclass
 * entry, call notifyItemChanged so onBindViewHolder redraws the row from that entry, then call
 * displaychanges to recompute the overall percentage. The three-dots menu drives a bottom sheet
 * and its confirm screens, all held as static views on TestActivity, so each row reuses the same
 * views. The static values functionhelper.criteria, inpast and logtimecal decide the advice text
 * and whether undo, reset and edit act on past-logging mode.
 */
package com.vg.attendancemanager.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vg.attendancemanager.EditSubjectDetails;
import com.vg.attendancemanager.HistoryCalendarActivity;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.TestActivity;
import com.vg.attendancemanager.data.AttDbHelper;
import com.vg.attendancemanager.data.attclass;
import com.vg.attendancemanager.data.functionhelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter that keeps the row list, the database handles and the bottom-sheet wiring together, so
 * each click handler can write to the database and redraw its row.
 */
public class Att_Adapter extends RecyclerView.Adapter<Att_Adapter.HeadViewHolder> {
    /**
     * Row data read by position. The constructor replaces this empty default with the caller's
     * list reference, and changedata swaps it again.
     */
    ArrayList<attclass> mList = new ArrayList<>();


    Context context;
    /**
     * Both handles come from one helper. db is used for every write. db2 is used for the undo
     * lookup and the overall totals query.
     */
    AttDbHelper mDbHelper;
    SQLiteDatabase db;
    SQLiteDatabase db2;

    /**
     * Opens the database handles once per adapter, so the click handlers never reopen a
     * connection.
     */
    public Att_Adapter(ArrayList<attclass> mList, Context context) {
        this.mList = mList;
        this.context = context;
        mDbHelper = new AttDbHelper(context);
        db = mDbHelper.getWritableDatabase();
        db2 = mDbHelper.getReadableDatabase();
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates one listitem row. All click listeners are attached here, once per holder, not
        // in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
        final HeadViewHolder holder = new HeadViewHolder(view);
        // Tapping the summary area opens the calendar history for the subject. The subject is
        // found by name through the "subjectname" extra.
        holder.msubjectsummaryview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, HistoryCalendarActivity.class);
                // The position is read when the click happens, not when the listener is built, so
                // a recycled or shifted holder still acts on the row it currently shows.
                int postiondclk = holder.getAdapterPosition();
                i.putExtra("subjectname", mList.get(postiondclk).getSubjectname());
                context.startActivity(i);
            }
        });
        // Marks the subject present: adds one to both present and total in the attendance row and
        // writes a "P" history entry.
        holder.mpresentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three updates below index mList with this same position, so the list must
                // still match what the adapter shows.
                int postionadded = holder.getAdapterPosition();


                //adding in database table
                db.execSQL("UPDATE attendance SET present=present+1 ,total=total+1 WHERE _id=?", new String[]{String.valueOf(mList.get(postionadded).getSubjectID())});

                //adding to history which is dbtable
                functionhelper.addtohistory(db, context, mList.get(postionadded).getSubjectname(), "P", " ");

                //adding in list item
                mList.get(postionadded).addpresent(db);

                // Rebinding makes onBindViewHolder recompute the percentage, status and dots from
                // the updated entry.
                notifyItemChanged(postionadded);
                // Present and total both changed in the table, so the overall percentage across
                // all subjects is recomputed.
                displaychanges();


            }
        });
        holder.mabsentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the subject absent. Only total grows in the table, and the history entry
                // uses action "A" with the note "Not Specified".
                int postionadded = holder.getAdapterPosition();


                //adding in database table
                db.execSQL("UPDATE attendance SET total=total+1 WHERE _id=?", new String[]{String.valueOf(mList.get(postionadded).getSubjectID())});

                //adding to history which is dbtable
                functionhelper.addtohistory(db, context, mList.get(postionadded).getSubjectname(), "A", "Not Specified");

                //adding in list item
                mList.get(postionadded).addabsent(db);

                // Same order as the present path: redraw the row, then refresh the overall figure.
                notifyItemChanged(postionadded);
                displaychanges();

            }
        });


        // Opens the shared bottom sheet for this row. setOnClickListener replaces any earlier
        // listener, so the sheet's options are rewired on every tap and act only on the row tapped
        // last.
        holder.mbottomsheetdots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Snapshot of the row taken when the sheet opens. Every option below uses these
                // values, including the counts the undo writes back.
                final int pos = holder.getAdapterPosition();
                final int mID = mList.get(pos).getSubjectID();
                final String mName = mList.get(pos).getSubjectname();
                final float mPresent = mList.get(pos).getPresent();
                final float mTotal = mList.get(pos).getTotal();

                // The dim overlay is shown but starts fully transparent (alpha 0).
                TestActivity.mdimscreen.setVisibility(View.VISIBLE);
                TestActivity.mdimscreen.setAlpha(0.0f);
                // The behavior and layout are the single static instances on TestActivity, shared
                // by all rows.
                final BottomSheetBehavior mtempbehavior = TestActivity.mbottombehavior;
                RelativeLayout mtempbottomlayout = TestActivity.mbottomsheetlayout;
                mtempbehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                // The option views are looked up inside the shared sheet layout, so their ids must
                // exist in that layout.
                LinearLayout bldeleteoption = mtempbottomlayout.findViewById(R.id.bldeleteoption);
                LinearLayout blresetoption = mtempbottomlayout.findViewById(R.id.blresetoption);
                LinearLayout blundooption = mtempbottomlayout.findViewById(R.id.blundooption);
                LinearLayout blclasscancelledoption = mtempbottomlayout.findViewById(R.id.blclasscancelledoption);
                LinearLayout blholidayoption = mtempbottomlayout.findViewById(R.id.blholidayoption);
                LinearLayout bleditattendancelayout = mtempbottomlayout.findViewById(R.id.bleditattendance);
                LinearLayout blcalhistoryoption = mtempbottomlayout.findViewById(R.id.blcalhistoryoption);

                // Collapses the sheet, then opens the calendar history for the subject captured
                // when the sheet opened.
                blcalhistoryoption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // The timer finishes after 200 ms. Its 1000 ms tick interval is longer
                        // than that, so onTick does nothing and only the delayed onFinish matters.
                        new CountDownTimer(200, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // start activity from here
                                Intent i = new Intent(context, HistoryCalendarActivity.class);
                                i.putExtra("subjectname", mName);
                                context.startActivity(i);

                            }

                        }.start();
                    }
                });
                // Undo finds the newest undoable history entry for this subject, shows it on the
                // undo screen, and applies the reverse change only after confirmation.
                blundooption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Cursor cursor;
                        // When inpast is 1, only entries stamped exactly at logtimecal's
                        // millisecond count, with the highest _id first. Otherwise the latest
                        // datetime for the subject wins. Both lists skip 'SA' and any other action
                        // not named in the query.
                        if (functionhelper.inpast == 1) {
                            cursor = db2.rawQuery("SELECT * FROM history WHERE subject=? AND datetime =? AND action IN ('CC','P','A','E','Reset','Holiday')  ORDER BY _id DESC LIMIT 1", new String[]{mName, String.valueOf(functionhelper.logtimecal.getTimeInMillis())});
                        } else {
                            cursor = db2.rawQuery("SELECT * FROM history WHERE subject=? AND action IN ('CC','P','A','E','Reset','Holiday')  ORDER BY datetime DESC LIMIT 1", new String[]{mName});
                        }

                        // No matching entry means there is nothing to undo. The cursor is closed
                        // here because this branch returns without reading it.
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            Toast.makeText(context, "Cannot Undo", Toast.LENGTH_SHORT).show();
                            functionhelper.vibrate(context);
                        } else {
                            TextView eventfoundtextview = TestActivity.mblundoscreen.findViewById(R.id.blundoeventfound);

                            // Formats the found time for display, for example "March, 5 09:30 AM".
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM, d hh:mm a");
                            int colid = cursor.getColumnIndex("_id");
                            int coldt = cursor.getColumnIndex("datetime");
                            int colact = cursor.getColumnIndex("action");

                            // The column values are copied out before the cursor is closed, so
                            // later listeners use only these locals.
                            cursor.moveToFirst();

                            int mhistoryID = cursor.getInt(colid);
                            Long dts = cursor.getLong(coldt);
                            String act = cursor.getString(colact);
                            cursor.close();

                            // Converts the stored code to the label used on screen and in the
                            // confirm branch below. "Holiday" falls through unchanged, and "E" and
                            // "Reset" end the undo with a "Cannot Undo" message.
                            if (act.equals("P"))
                                act = "Present";
                            else if (act.equals("A"))
                                act = "Absent";
                            else if (act.equals("CC"))
                                act = "Class Cancelled";
                            else if (act.equals("E") || act.equals("Reset")) {
                                // cannot undo edit or resets
                                mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                Toast.makeText(context, "Cannot Undo", Toast.LENGTH_SHORT).show();
                                functionhelper.vibrate(context);
                                return;
                            }

                            // Shows the entry that will be reversed, so the user confirms before
                            // anything is deleted.
                            eventfoundtextview.setText("Last Action Found: " + act + "\nPerformed on: " + simpleDateFormat.format(dts));

                            // Copied into a final local because the confirm listener below needs a
                            // value it can capture.
                            final String newact = act;
                            // The undo screen is another shared static view. Its cancel and
                            // confirm listeners are replaced on every undo attempt.
                            TestActivity.mblundoscreen.setVisibility(View.VISIBLE);
                            TestActivity.mblundoscreen.findViewById(R.id.blundocancelbtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                }
                            });
                            // Confirm reverses the change by action type, then collapses the sheet
                            // whatever the outcome.
                            TestActivity.mblundoscreen.findViewById(R.id.blundocfrmbutton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Undoing a present lowers both counts by one from the
                                    // snapshot, so 6/10 becomes 5/9. It is refused when present is
                                    // already 0.
                                    if (newact.equals("Present")) {

                                        if ((int) mPresent == 0)
                                            Toast.makeText(context, "Cannot Undo", Toast.LENGTH_SHORT).show();
                                        else {
                                            // undo present
                                            db.execSQL("UPDATE attendance SET present=" + ((int) mPresent - 1) + ",total=" + ((int) mTotal - 1) + " WHERE _id=?", new String[]{String.valueOf(mID)});
                                            // The history row is removed by the _id found in the
                                            // lookup, so only that one entry goes.
                                            db.execSQL("DELETE FROM history WHERE _id =" + mhistoryID);
                                            mList.get(pos).undopresent(db);
                                            notifyItemChanged(pos);
                                            displaychanges();
                                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (newact.equals("Absent")) {
                                        // Undoing an absent lowers only total, for example 6/10
                                        // becomes 6/9. It is refused when total is 0, or when
                                        // present equals total, since present would then exceed
                                        // total.
                                        if ((int) mTotal == 0 || (int) mPresent == (int) mTotal)
                                            Toast.makeText(context, "Cannot Undo", Toast.LENGTH_SHORT).show();
                                        else {

                                            // undo absent
                                            db.execSQL("UPDATE attendance SET total=" + ((int) mTotal - 1) + " WHERE _id=?", new String[]{String.valueOf(mID)});
                                            db.execSQL("DELETE FROM history WHERE _id =" + mhistoryID);
                                            mList.get(pos).undoabsent(db);
                                            notifyItemChanged(pos);
                                            displaychanges();
                                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (newact.equals("Class Cancelled") || newact.equals("Holiday")) {
                                        // Cancelled classes and holidays never changed present or
                                        // total, so only the history row and the list entry are
                                        // reverted, and the overall figure is not recomputed.
                                        db.execSQL("DELETE FROM history WHERE _id =" + mhistoryID);
                                        mList.get(pos).undoclasscancelledandholiday(db);
                                        notifyItemChanged(pos);
                                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                                    }


                                    // Runs after every branch, including the refused ones that
                                    // only show a toast.
                                    mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                }
                            });
                        }

                    }
                });
                // Delete and reset share one confirm screen. This path sets its heading texts and
                // replaces both of its button listeners before showing it.
                bldeleteoption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) mtempbottomlayout.findViewById(R.id.bldelresheadmain)).setText("Delete Subject");
                        ((TextView) mtempbottomlayout.findViewById(R.id.bldelresheadsub)).setText("Are you sure you permanently want to delete the subject?\n\nNote: History of the subject will be deleted.");
                        TestActivity.mbldelresscreen.setVisibility(View.VISIBLE);
                        // The three deletes run in one transaction. They remove the attendance row
                        // by id, all history rows by subject name, and the timetable rows by
                        // subjectid.
                        mtempbottomlayout.findViewById(R.id.bldelresyesbutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //deleting
                                db.beginTransaction();
                                db.execSQL("DELETE FROM attendance WHERE _id=?", new String[]{String.valueOf(mID)});
                                db.execSQL("DELETE FROM history WHERE subject=?", new String[]{mName});
                                db.delete("timetable", "subjectid=?", new String[]{String.valueOf(mID)});
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                // The captured position is removed from the list before
                                // notifyItemRemoved, so the adapter's count already matches when
                                // the animation runs.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                displaychanges();

                                mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();


                            }
                        });
                        mtempbottomlayout.findViewById(R.id.bldelresnobutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        });
                    }
                });

                // Reset clears the counts and the subject's history, keeping only 'SA' and 'Reset'
                // rows, then records the reset itself.
                blresetoption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset is refused while logging past attendance (inpast is 1), before the
                        // confirm screen is shown.
                        if (functionhelper.inpast == 1) {
                            mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            functionhelper.vibrate(context);
                            Toast.makeText(context, "Cannot Reset while logging past attendance", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ((TextView) mtempbottomlayout.findViewById(R.id.bldelresheadmain)).setText("Reset");
                        ((TextView) mtempbottomlayout.findViewById(R.id.bldelresheadsub)).setText("Are you sure you want to reset attendance of the subject?\n\nNote: History of the subject will be deleted.");
                        TestActivity.mbldelresscreen.setVisibility(View.VISIBLE);
                        // Replaces the shared yes-button listener that the delete path may have
                        // set earlier.
                        mtempbottomlayout.findViewById(R.id.bldelresyesbutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //resetting
                                db.execSQL("UPDATE attendance SET present=0, total=0" + " WHERE _id=?", new String[]{String.valueOf(mID)});
                                // Earlier 'Reset' and 'SA' entries survive. That is why undo,
                                // which rejects Reset, can still find a previous reset as the
                                // latest entry.
                                db.delete("history", "subject=? AND action<> 'SA' AND action<> 'Reset'", new String[]{mName});
                                // The note records the counts taken when the sheet opened, for
                                // example "from 6/10 to 0/0".
                                functionhelper.addtohistory(db, context, mName, "Reset", "from " + (int) mPresent + "/" + (int) mTotal + " to 0/0");
                                mList.get(pos).reset();
                                notifyItemChanged(pos);

                                displaychanges();

                                mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();


                            }
                        });
                        mtempbottomlayout.findViewById(R.id.bldelresnobutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        });
                    }
                });
                // A cancelled class writes only a "CC" history entry and updates the list item.
                // The attendance table is untouched, so displaychanges is not needed.
                blclasscancelledoption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        functionhelper.addtohistory(db, context, mName, "CC", "Not Specified");
                        mList.get(pos).addclasscancelled(db);
                        notifyItemChanged(pos);
                        mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                    }
                });
                // A holiday follows the same path as a cancelled class, with action "Holiday".
                blholidayoption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        functionhelper.addtohistory(db, context, mName, "Holiday", "Not Specified");
                        mList.get(pos).addholiday(db);
                        notifyItemChanged(pos);
                        mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                    }
                });
                // Opens the subject editor after the sheet collapses. It is refused while logging
                // past attendance.
                bleditattendancelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (functionhelper.inpast == 1) {
                            mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            functionhelper.vibrate(context);
                            Toast.makeText(context, "Cannot Edit while logging past attendance", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mtempbehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // Same 200 ms delayed start as the history option, so the activity opens
                        // just after the collapse begins.
                        new CountDownTimer(200, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                Intent i = new Intent(context, EditSubjectDetails.class);
                                // The extra named "positionclicked" carries the subject's database
                                // id, not its list position.
                                i.putExtra("positionclicked", mID);
                                context.startActivity(i);
                            }

                        }.start();
                    }
                });


            }
        });


        return holder;
    }


    /**
     * Recomputes everything shown on a row from its attclass entry on each bind. No display state
     * is kept in the holder between binds.
     */
    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        // Present and total are used as floats, so the percentage and the two advice formulas
        // below are not cut short by integer division.
        String subjectname = mList.get(position).getSubjectname();
        final float present = mList.get(position).getPresent();
        final float total = mList.get(position).getTotal();
        // classes to attend in a row to reach the criteria
        float attendnedneed = (float) ((((float) functionhelper.criteria / 100.0) * total - present) / (1 - (float) functionhelper.criteria / 100.0));

        holder.msubjectNameView.setText(subjectname);
        holder.mattendanceView.setText(mList.get(position).getPresent() + "/" + mList.get(position).getTotal());

        // classes that can be missed while staying at or above the criteria
        float skip = (float) ((present - ((float) functionhelper.criteria / 100.0) * total) * (100.0 / (float) functionhelper.criteria));

        // The percentage stays 0 when total is 0, which avoids dividing by zero for a subject with
        // no classes yet.
        float percent = 0;
        if (total != 0)
            percent = present / total * 100;
        holder.mpercentagecircle.setValue(percent);
        // Rounds the needed run up: any fractional part gets one added, and the int cast later
        // drops the fraction. With criteria 60 and 2/5, the need is about 2.5, which becomes 3;
        // 5/8 is 62.5%, while 4/7 would be only 57%.
        if (attendnedneed % 1 != 0) {
            attendnedneed++;
        }
        // A subject with no classes is drawn like an on-track one and gets a bare status label.
        if (total == 0) {
            holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
            holder.backcolor.setColor(Color.parseColor("#81BD4A"));
            holder.mstatusView.setText("Status:");
        } else {

            // With criteria 0 every subject is on track. Otherwise skip sets the advice: with
            // criteria 75 and 9/10, skip is (9 - 7.5) / 0.75 = 2, and 9/12 is exactly 75%. The int
            // cast truncates, so 1.9 reads as 1.
            if (functionhelper.criteria == 0) {
                holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
                holder.backcolor.setColor(Color.parseColor("#81BD4A"));
                holder.mstatusView.setText("Status: On Track");
            } else if (percent >= functionhelper.criteria) {
                holder.mpercentagecircle.setBarColor(Color.parseColor("#81BD4A"));
                holder.backcolor.setColor(Color.parseColor("#81BD4A"));
                if ((int) skip == 1)
                    holder.mstatusView.setText("Status: On Track, You may leave next class");
                else if ((int) skip == 0)
                    holder.mstatusView.setText("Status: On Track, You can't miss the next class");
                else
                    holder.mstatusView.setText("Status: On Track, You may leave next " + String.valueOf((int) skip) + " classes");
            } else {
                // Reached only when the percentage is below a nonzero criteria. The criteria-100
                // check comes before the attendnedneed text is used.
                holder.mpercentagecircle.setBarColor(Color.parseColor("#DD5144"));
                holder.backcolor.setColor(Color.parseColor("#DD5144"));
                // At 100% the need divides by zero: no run of classes gets back on track.
                if (functionhelper.criteria == 100)
                    holder.mstatusView.setText("Status: 100% can't be reached again once a class is missed");
                else if ((int) attendnedneed == 1)
                    holder.mstatusView.setText("Status: Attend next class to get back on track");
                else
                    holder.mstatusView.setText("Status: Attend next " + String.valueOf((int) attendnedneed) + " classes to get back on track");
            }
        }
        // Truncates to at most one decimal, so 2/3 shows "66.6%" and a full 100 shows "100%".
        DecimalFormat df = new DecimalFormat("##.#");
        df.setRoundingMode(RoundingMode.DOWN);
        holder.mpercentageView.setText(df.format(percent) + "%");

        // Only the last five entries are drawn. The loop assumes the list holds at least five, or
        // its start index becomes negative.
        final ArrayList<Integer> recentlist = mList.get(position).getRecentlist();

        // i walks the last five entries while j picks dots 0 to 4, so the newest entry lands on
        // the fifth dot.
        for (int i = recentlist.size() - 5, j = 0; i < recentlist.size(); i++, j++) {

            // The codes 0, 1, 2, 3 and -1 map to the dotred, dotgreen, dotblue, dotorange and
            // dotwhite colors. Any other value leaves that dot with whatever color it had from an
            // earlier bind.
            if (recentlist.get(i) == 0) {
                int color = context.getResources().getColor(R.color.dotred);
                ((GradientDrawable) holder.mrecentdotarr[j].getBackground()).setColor(color);
            } else if (recentlist.get(i) == 1)
                ((GradientDrawable) holder.mrecentdotarr[j].getBackground()).setColor(context.getResources().getColor(R.color.dotgreen));


            else if (recentlist.get(i) == 2)
                ((GradientDrawable) holder.mrecentdotarr[j].getBackground()).setColor(context.getResources().getColor(R.color.dotblue));

            else if (recentlist.get(i) == 3)
                ((GradientDrawable) holder.mrecentdotarr[j].getBackground()).setColor(context.getResources().getColor(R.color.dotorange));

            else if (recentlist.get(i) == -1) {
                int color = context.getResources().getColor(R.color.dotwhite);
                ((GradientDrawable) holder.mrecentdotarr[j].getBackground()).setColor(color);
            }
        }


    }

    /**
     * The row count follows whichever list changedata most recently installed.
     */
    @Override
    public int getItemCount() {

        return mList.size();
    }

    /**
     * Empties the list held until now, adopts the given list, and redraws every row, since
     * positions may all have changed.
     */
    public void changedata(ArrayList<attclass> mList) {
        this.mList.clear();
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Sums present and total over every subject and stores the overall percentage in
     * functionhelper.
     */
    public void displaychanges() {
        // Column 0 is the summed present count and column 1 the summed total. An aggregate query
        // like this always returns one row, so moveToFirst has a row to read.
        Cursor cursor = db2.rawQuery("SELECT SUM(present) as Presenttotal, SUM(total) as Totalclassestotal  FROM attendance", null);
        cursor.moveToFirst();
        // The float cast comes before the division, so 30 present out of 40 gives 75.0 rather than
        // 0. When the summed total is 0, -1 is stored instead of a percentage.
        if (cursor.getInt(1) != 0) {
            functionhelper.setoverallatt((float) cursor.getInt(0) / cursor.getInt(1) * 100);
        } else {
            functionhelper.setoverallatt(-1);
        }
        cursor.close();
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding never searches the
     * layout again.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        final TextView msubjectNameView;
        final TextView mattendanceView;
        TextView mpercentageView;
        RelativeLayout mpresentView;
        RelativeLayout mabsentView;
        TextView mstatusView;
        CircleProgressView mpercentagecircle;
        View mindicator;
        ImageView mbottomsheetdots;
        GradientDrawable backcolor;
        LinearLayout msubjectsummaryview;

        /**
         * The five dot views in order, matching the five-entry window that onBindViewHolder walks.
         */
        View[] mrecentdotarr = new View[5];

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);

            msubjectNameView = itemView.findViewById(R.id.subject_name);
            mattendanceView = itemView.findViewById(R.id.subject_attendance);
            mpercentageView = itemView.findViewById(R.id.subject_percentage);
            mpresentView = itemView.findViewById(R.id.add_present);
            mabsentView = itemView.findViewById(R.id.add_absent);
            mstatusView = itemView.findViewById(R.id.subject_status);
            mpercentagecircle = itemView.findViewById(R.id.percentagecircle);
            mindicator = itemView.findViewById(R.id.indicator);
            mbottomsheetdots = itemView.findViewById(R.id.bottomsheetdots);
            // The indicator's background is kept as a GradientDrawable, so binding can recolor it
            // directly; the indicator must therefore use a GradientDrawable background.
            backcolor = (GradientDrawable) mindicator.getBackground();
            msubjectsummaryview = itemView.findViewById(R.id.subjectsummary);
            mrecentdotarr[0] = itemView.findViewById(R.id.recentdot1);
            mrecentdotarr[1] = itemView.findViewById(R.id.recentdot2);
            mrecentdotarr[2] = itemView.findViewById(R.id.recentdot3);
            mrecentdotarr[3] = itemView.findViewById(R.id.recentdot4);
            mrecentdotarr[4] = itemView.findViewById(R.id.recentdot5);

        }
    }


}
