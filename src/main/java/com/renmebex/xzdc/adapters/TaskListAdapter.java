/*
 * Shows a single task card for one TaskItem, since the item count is fixed at one. A tap on the
 * card passes the item to the listener, but only while isClickable is true. setClickable can
 * therefore enable or block taps on a card that is already on screen, without a rebind.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.TaskItem;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.MyViewHolder> {

    Context context;
    TaskItem taskItem;
    TaskClickListener taskClickListener;
    /**
     * Taps are forwarded by default until setClickable(false) is called.
     */
    boolean isClickable = true;

    public TaskListAdapter(Context context, TaskItem taskItem) {
        this.context = context;
        this.taskItem = taskItem;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position is ignored because there is only one card to bind.
        holder.bind(taskItem, taskClickListener);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.task_card_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Fixed at one card, whatever the TaskItem holds.
        return 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, description;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.task_title);
            description = itemView.findViewById(R.id.task_description);
        }

        public void bind(TaskItem item, TaskClickListener listener) {
            title.setText(item.getTitle());
            description.setText(item.getDescription());

            // The listener is read at click time, so one set after the card was bound reaches it too.
            itemView.setOnClickListener(v -> {
                // The flag is read on each tap, so changing it takes effect on the card already
                // shown.
                if (isClickable) {
                    taskClickListener.onItemClick(item);
                }
            });
        }
    }

    public interface TaskClickListener {
        void onItemClick(TaskItem taskItem);
    }

}
