package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.TaskList;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.InviteFriendsActivity;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskHolder> {
    private List<TaskList.Task> tasks = new ArrayList();
    private Context context;
    private OnTaskClickListener taskClickListener;
    /**
     * When true, bindTask hides the action button and attaches no click handler.
     */
    private boolean readOnly;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public enum TaskStatus {
        zero, todo, collect, done
    }

    public TaskAdapter(Context context) {
        this.context = context;
    }

    public void setOnTaskClickListener(OnTaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        bindTask(holder, position);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public TaskHolder createTaskHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_task, parent, false);
        return new TaskHolder(view);
    }

    public void bindTask(TaskHolder holder, int position) {
        // Context is null after release, so rows are left unbound.
        if(context == null) {
            return;
        }
        TaskList.Task task = tasks.get(position);
        holder.title.setText(task.getTitle());
        holder.desc.setText(task.getDesc());
        // Example: a value of 5 shows as +5.
        holder.value.setText("+" + task.getValue());

        // The separator appears only above the first row; the bottom border shows on the first and
        // last rows and is INVISIBLE elsewhere, so it keeps its space and row height stays the
        // same.
        holder.separator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.lastBorder.setVisibility(position == 0 || position == tasks.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        // Parsing succeeds here because setTasks kept only tasks whose type parses.
        TaskList.TaskType type = TaskList.TaskType.valueOf(task.getType());
        switch (type) {
            case daily_task_a_signup:
                holder.icon.setImageResource(R.drawable.daily_task_a_signup);
                break;
            case daily_task_b_publish:
                holder.icon.setImageResource(R.drawable.daily_task_b_publish);
                break;
            case daily_task_c_share:
                holder.icon.setImageResource(R.drawable.daily_task_c_share);
                break;
            case daily_task_d_comment:
                holder.icon.setImageResource(R.drawable.daily_task_d_comment);
                break;
            case daily_task_e_invite:
                holder.icon.setImageResource(R.drawable.daily_task_e_invite);
                break;
            case daily_task_f_gift:
                holder.icon.setImageResource(R.drawable.daily_task_f_gift);
                break;
        }

        if (this.readOnly) {
            // INVISIBLE keeps the button's space, so read-only rows line up with active ones.
            holder.button.setVisibility(View.INVISIBLE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new TaskClickListener(task));

            if(task.getStatus() == TaskStatus.todo.ordinal()) {
                switch (type) {
                    case daily_task_b_publish:
                        holder.button.setText(R.string.sp_post);
                        holder.button.setTextAppearance(context, R.style.task_todo);
                        holder.button.setBackgroundResource(R.drawable.bg_btn_check_in);
                        break;
                    case daily_task_a_signup:
                        holder.button.setText(R.string.sp_check_in);
                        holder.button.setTextAppearance(context, R.style.task_collect);
                        holder.button.setBackgroundResource(R.drawable.bg_btn_chat_send);
                        break;
                    case daily_task_e_invite:
                        holder.button.setText(R.string.sp_invite);
                        holder.button.setTextAppearance(context, R.style.task_todo);
                        holder.button.setBackgroundResource(R.drawable.bg_btn_check_in);
                        break;
                    default:
                        holder.button.setText(R.string.sp_yet_to_do);
                        holder.button.setTextAppearance(context, R.style.task_yet);
                        holder.button.setBackgroundResource(R.color.transparent);
                }
            } else if(task.getStatus() == TaskStatus.collect.ordinal()) {
                holder.button.setText(R.string.sp_collect);
                holder.button.setTextAppearance(context, R.style.task_collect);
                holder.button.setBackgroundResource(R.drawable.bg_btn_chat_send);
            } else if(task.getStatus() == TaskStatus.done.ordinal()) {
                // Done rows show checked-in text for signup and done text for every other type,
                // always on a transparent background.
                switch (type) {
                    case daily_task_a_signup:
                        holder.button.setText(R.string.sp_checked_in);
                        break;
                    default:
                        holder.button.setText(R.string.sp_done);
                }
                holder.button.setTextAppearance(context, R.style.task_done);
                holder.button.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * Replaces the list with tasks whose type is non-empty and names a TaskType; for example a
     * task typed daily_task_b_publish is kept and one with an empty type is dropped. The adapter
     * is not notified here, so the caller refreshes it afterwards.
     */
    public void setTasks(List<TaskList.Task> tasks) {
        this.tasks.clear();
        for ( TaskList.Task task : tasks) {
            String typeStr = task.getType();
            if (ValidationUtils.isNonEmptyString(typeStr)) {
                try {
                    TaskList.TaskType.valueOf(typeStr);
                    this.tasks.add(task);
                } catch (Exception e) {
                    // Skip tasks with an unknown type
                }
            }
        }
    }

    /**
     * Clears the context reference; rows bound after this stay blank.
     */
    public void release() {
        context = null;
    }

    class TaskHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView value;
        private TextView desc;
        private TextView button;
        private View separator,lastBorder;

        public TaskHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            value = (TextView) itemView.findViewById(R.id.value);
            desc = (TextView) itemView.findViewById(R.id.desc);
            button = (TextView) itemView.findViewById(R.id.btn);
            separator = itemView.findViewById(R.id.sep);
            lastBorder = itemView.findViewById(R.id.last_border);
        }
    }

    /**
     * Holds the task the button was bound with and reads its status at tap time.
     */
    class TaskClickListener implements View.OnClickListener {
        private TaskList.Task task;

        public TaskClickListener(TaskList.Task task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            if (task.getStatus() == TaskStatus.todo.ordinal()) {
                TaskList.TaskType type = TaskList.TaskType.valueOf(task.getType());
                switch (type) {
                    case daily_task_a_signup:
                        if (taskClickListener != null) {
                            taskClickListener.onTaskClick(task);
                        }
                        break;
                    case daily_task_b_publish: {
                        ActivityNavigator.restartActivity(context, MainActivity.class);
                        break;
                    }
                    case daily_task_e_invite: {
                        ActivityNavigator.startActivity(context, InviteFriendsActivity.class);
                    }
                }
            } else if (task.getStatus() == TaskStatus.collect.ordinal()) {
                taskClickListener.onTaskClick(task);
            }
        }
    }

    public interface OnTaskClickListener {
        public void onTaskClick(TaskList.Task task);
    }
}
