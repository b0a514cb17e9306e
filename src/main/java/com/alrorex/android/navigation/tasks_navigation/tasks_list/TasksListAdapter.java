/*
 * RecyclerView adapter that shows one row per task, with the title, delivery time, address and a
 * coloured status label. It keeps the list object passed to its constructor, so clear and addAll
 * change the caller's list as well and then redraw every row. The inner ViewHolder binds each row
 * by mapping the status codes "1", "2", "3" and "9" to colours and label strings, and it treats
 * "-" as an empty value. A tap on a row passes the task at the tapped position to the listener.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.android.R;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

import java.util.ArrayList;

public class TasksListAdapter
        extends RecyclerView.Adapter<TasksListAdapter.ViewHolder>{
    private static final String TAG = TasksListAdapter.class.getSimpleName();

    /**
     * Same object as the constructor argument, not a copy. Row positions index straight into it.
     */
    private final ArrayList<Task> mList;
    private final Context mContext;
    private ITasksListClickListener mListener;

    public TasksListAdapter(Context context,
                            ArrayList<Task> list,
                            ITasksListClickListener listener){
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, so no per-item change animations run.
     */
    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Items are appended after any existing ones. The fragment's showLists clears first, so no
     * task is shown twice.
     */
    public void addAll(ArrayList<Task> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * One row's views. The holder is also the row's click listener, so bind and onClick both work
     * on whatever task currently sits at this row.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View flDetailsContainer;
        private TextView tvTitle;
        private TextView tvDeliveryTimeTo;
        private TextView tvDeliveryAddress;
        private TextView tvDeliveryStatus;

        ViewHolder(View itemView) {
            super(itemView);
            flDetailsContainer = itemView.findViewById(R.id.frameLayout_details_container);
            tvTitle = itemView.findViewById(R.id.textView_title);
            tvDeliveryTimeTo = itemView.findViewById(R.id.textView_delivery_time_to);
            tvDeliveryAddress = itemView.findViewById(R.id.textView_delivery_address);
            tvDeliveryStatus = itemView.findViewById(R.id.textView_delivery_status);
            itemView.setOnClickListener(this);
        }

        void bind(Task item){
            // Primary is the default, so a status code that is neither "-" nor one of the four
            // listed still gets the primary background.
            int color = R.color.primary;

                // The background colour follows the status code: "1" primary, "2" yellow, "3" red,
                // "9" green. With a "-" status the background is cleared, so a recycled view does
                // not keep another task's colour.
                if(mContext != null && !item.getStatus().equals("-")){
                    switch (item.getStatus()){
                        case "1": { //open
                            color = R.color.primary;
                            break;
                        }
                        case "2": { //in progress
                            color = R.color.material_yellow500;
                            break;
                        }
                        case "3": { //failed
                            color = R.color.material_red500;
                            break;
                        }
                        case "9": { //completed
                            color = R.color.material_green500;
                        }
                    }
                    flDetailsContainer.setBackgroundColor(ContextCompat
                                    .getColor(mContext, color)
                    );
                } else {
                    Log.e(TAG, "bind: mContext == null || item.getStatus() == null");
                    flDetailsContainer.setBackgroundColor(Color.TRANSPARENT);
                }

                // Only the "-" placeholder is cleared. getTitle must not return null here because
                // equals is called on it.
                if(!item.getTitle().equals("-")){
                    tvTitle.setText(item.getTitle());
                } else {
                    Log.e(TAG, "bind: item.getTitle() == null");
                    tvTitle.setText("");
                }

                // A "-" time is cleared too, like the title.
                if(!item.getDeliveryTimeTo().equals("-")){
                    tvDeliveryTimeTo.setText(item.getDeliveryTimeTo());
                } else {
                    Log.e(TAG, "bind: item.getDeliveryTimeTo() == null");
                    tvDeliveryTimeTo.setText("");
                }

                // The address counts as missing for either "-" or "0". Unlike the title and time,
                // a missing address shows "-" instead of being cleared.
                if(!item.getDeliveryAddress().equals("-") &&
                        !item.getDeliveryAddress().equals("0")){
                    tvDeliveryAddress.setText(item.getDeliveryAddress());
                } else {
                    tvDeliveryAddress.setText("-");
                    Log.e(TAG, "bind: item.getDeliveryAddress()() == null");
                }

                // Repeats the colour mapping for the text colour and adds a label string per code.
                // An unknown code shows the open label in the primary colour because of the
                // defaults on the next lines.
                if(mContext != null && !item.getStatus().equals("-")){
                    int statusResource = R.string.status_open;
                    color = R.color.primary;

                    switch (item.getStatus()){
                        case "1": { //open
                            color = R.color.primary;
                            statusResource = R.string.status_open;
                            break;
                        }
                        case "2": { //in progress
                            color = R.color.material_yellow500;
                            statusResource = R.string.status_in_progress;
                            break;
                        }
                        case "3": { //failed
                            color = R.color.material_red500;
                            statusResource = R.string.status_failed;
                            break;
                        }
                        case "9": { //completed
                            color = R.color.material_green500;
                            statusResource = R.string.status_completed;
                            break;
                        }
                    }
                    tvDeliveryStatus.setTextColor(ContextCompat
                            .getColor(mContext, color)
                    );
                    // The int overload of setText loads the string resource, not the number.
                    tvDeliveryStatus.setText(statusResource);
                } else {
                    Log.e(TAG, "bind: mContext == null || item.getStatus() == null");
                    tvDeliveryStatus.setText("");
                }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while a row is being removed or a data change is
            // not yet laid out, so the check guards the list lookup below.
            int position = getAdapterPosition();

            if(position != RecyclerView.NO_POSITION) {
                Log.d(TAG, "onClick: position=" + position);

                Task item = mList.get(position);

                if(mListener != null){
                    mListener.onTaskSelected(item);
                } else {
                    Log.d(TAG, "onClick: mListener == null");
                    // Without a listener, a tap only shows an error toast.
                    Toast.makeText(v.getContext(), R.string.error_happened, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Log.d(TAG, "onClick: position == RecyclerView.NO_POSITION");
            }
        }
    }
}
