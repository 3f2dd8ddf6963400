/*
 * Shows history entries in a RecyclerView, one row for each historyclass item in the list given to
 * the constructor. Each row shows the subject, a one-line summary built from the time and action,
 * the parts of the date, and a dot whose colour is chosen by the action.
 */
package com.vg.attendancemanager.Adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.GlobalClass;
import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.historyclass;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HeadViewHolder>
{
    ArrayList<historyclass> mList=new ArrayList<>();
    /**
     * The adapter keeps the list it is given, not a copy, and getItemCount reads its size
     * directly.
     */
    public HistoryAdapter(ArrayList<historyclass> mlist){
        mList=mlist;
    }

    @NonNull
    @Override
    public HistoryAdapter.HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_layout,parent,false);
        HeadViewHolder holder=new HeadViewHolder(itemView);
        // Each dot gets its own drawable state, so colouring one row leaves the others as they are.
        holder.mcheckpoint.getBackground().mutate();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryAdapter.HeadViewHolder holder, int position) {
        holder.msubjectview.setText(mList.get(position).getSubject());
        String action=mList.get(position).getAction();
        String description="● "+mList.get(position).getTime()+" ● "+action;
        // Only these four actions append the stored description; for example, time 10:30, action
        // Reset and description "from 7/10 to 0/0" give "● 10:30 ● Reset ● from 7/10 to 0/0".
        // Present or Absent rows show only the time and action.
        if(action.equals("Edited") || action.equals("Name Changed") || action.equals("Reset") || action.equals("Deleted")){
            description+=" ● "+mList.get(position).getDescription();
        }
        holder.mactionview.setText(description);

        String datevalue=mList.get(position).getDate();
        // An empty date uses INVISIBLE rather than GONE, so the view keeps its space and the row
        // layout does not shift. Both branches set visibility because holders are reused for other
        // rows.
        if(datevalue.equals("")){
            holder.mdateview.setVisibility(View.INVISIBLE);
        }else{
            holder.mdateview.setVisibility(View.VISIBLE);
        }
        holder.mdateview.setText(datevalue);
        holder.mmonthview.setText(mList.get(position).getMonth());
        holder.mwdayview.setText(mList.get(position).getWeekday());

        // Every branch sets a colour, so a reused holder never keeps the previous row's dot.
        // Actions not named here, such as Reset or Edited, fall back to light grey. The cast needs
        // the dot's background in the layout to be a GradientDrawable.
        if(action.equals("Present")){
            ((GradientDrawable) holder.mcheckpoint.getBackground()).setColor(GlobalClass.getContext().getResources().getColor(R.color.dotgreen));
        }else if(action.equals("Absent")){
            ((GradientDrawable) holder.mcheckpoint.getBackground()).setColor(GlobalClass.getContext().getResources().getColor(R.color.dotred));
        }else if(action.equals("Class Cancelled")){
            ((GradientDrawable) holder.mcheckpoint.getBackground()).setColor(GlobalClass.getContext().getResources().getColor(R.color.dotblue));
        }else if(action.equals("Holiday")){
            ((GradientDrawable) holder.mcheckpoint.getBackground()).setColor(GlobalClass.getContext().getResources().getColor(R.color.dotorange));

        }else{
            ((GradientDrawable) holder.mcheckpoint.getBackground()).setColor(Color.parseColor("#DDDDDD"));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once when it is inflated, so binding only sets their text,
     * visibility and colour.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView msubjectview,mactionview,mdateview,mmonthview,mwdayview;
        View mcheckpoint;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mdateview=itemView.findViewById(R.id.historydateview);
            msubjectview=itemView.findViewById(R.id.historysubjectview);
            mactionview=itemView.findViewById(R.id.historyactionview);
            mmonthview=itemView.findViewById(R.id.historymonthview);
            mwdayview=itemView.findViewById(R.id.historyweekdayview);
            mcheckpoint=itemView.findViewById(R.id.historycheckpoint);
        }
    }
}
