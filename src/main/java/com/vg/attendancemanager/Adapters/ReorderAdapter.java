/*
 * Lists subject names for reordering, binding one row per reorderclass item from the list passed
 * in.
 */
package com.vg.attendancemanager.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vg.attendancemanager.R;
import com.vg.attendancemanager.data.reorderclass;

import java.util.ArrayList;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.HeadViewHolder> {


    /**
     * The constructor replaces this with the caller's list, which is kept by reference rather than
     * copied.
     */
    ArrayList<reorderclass> mList= new ArrayList<>();

    public ReorderAdapter(ArrayList<reorderclass> mList) {
        this.mList = mList;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.deletelist,parent,false);
        return new HeadViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.msubjectname.setText(mList.get(position).getSubjectName());
        // The deletelist layout is reused for this list: its delete icon slot is given the reorder
        // drawable on each bind.
        holder.mreodericon.setBackgroundResource(R.drawable.icon_reorder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        TextView msubjectname;
        ImageView mreodericon;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            msubjectname= itemView.findViewById(R.id.deletesubjecttext);
            mreodericon= itemView.findViewById(R.id.deleteicon);
        }
    }
}
