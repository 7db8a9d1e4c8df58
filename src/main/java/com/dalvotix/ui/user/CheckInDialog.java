package com.dalvotix.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.TaskList;
import com.dalvotix.bean.TaskResponse;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.Callback;
import com.dalvotix.ui.user.adapter.TaskAdapter;
import com.midenix.songengine.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckInDialog extends DialogFragment implements View.OnClickListener {


    private View backgroundView;
    private View contentView;
    private View collectView;
    private Callback<TaskList.Task> taskCallback;
    private TaskList.Task task;
    /**
     * The callback is held only in this field, and onCreate restores just the task from the
     * arguments. A dialog re-created by the framework without this setter therefore has no
     * callback, and collect then only closes it.
     */
    public void setTaskCallback(Callback<TaskList.Task> taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the BaseDialog style, so what is drawn comes from the inflated layout
        // rather than a default dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
        // Throws if the dialog was created without arguments. The task must also end up non-null,
        // because onCreateView reads its recent days with no check.
        task = (TaskList.Task) getArguments().getSerializable("task");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_in, container, false);
        backgroundView = rootView.findViewById(R.id.background);
        backgroundView.setOnClickListener(this);
        contentView = rootView.findViewById(R.id.content);
        // Content gets the listener too, but onClick has no branch for it, so a tap there is
        // consumed without closing the dialog.
        contentView.setOnClickListener(this);
        collectView = rootView.findViewById(R.id.collect);
        collectView.setOnClickListener(this);

        View giftBoxView = rootView.findViewById(R.id.gold_box);
        View line1View = rootView.findViewById(R.id.line1);
        View pointView = rootView.findViewById(R.id.point);
        View line2View = rootView.findViewById(R.id.line2);
        TextView valueTextView0 = (TextView) rootView.findViewById(R.id.value0);
        TextView valueTextView1 = (TextView) rootView.findViewById(R.id.value1);
        TextView valueTextView2 = (TextView) rootView.findViewById(R.id.value2);
        List<TextView> valueTextViewList = new ArrayList<>();
        valueTextViewList.add(valueTextView0);
        valueTextViewList.add(valueTextView1);
        valueTextViewList.add(valueTextView2);
        TextView dayTextView0 = (TextView) rootView.findViewById(R.id.day0);
        TextView dayTextView1 = (TextView) rootView.findViewById(R.id.day1);
        TextView dayTextView2 = (TextView) rootView.findViewById(R.id.day2);
        List<TextView> dayTextViewList = new ArrayList<>();
        dayTextViewList.add(dayTextView0);
        dayTextViewList.add(dayTextView1);
        dayTextViewList.add(dayTextView2);
        // The padding below inserts into whatever list getRecentDays returns; no copy is made
        // here.
        List<TaskList.Day> dayList = task.getRecentDays();
        // Pad to three entries so the first slot is an empty placeholder day
        if (dayList.size() == 2) {
            dayList.add(0, new TaskList.Day());
        }
        // Only a list of exactly three is filled in; any other size after padding leaves every day
        // label and value at its layout default.
        if (dayList.size() == 3) {

            TaskList.Day day = dayList.get(0);
            // A day number of 0 marks the first slot as empty: its gift box, both lines, point and
            // day label are hidden, though the loop still sets its value text. A first day of 1
            // hides only line1.
            if (day.getDay() == 0) {
                giftBoxView.setVisibility(View.INVISIBLE);
                line1View.setVisibility(View.INVISIBLE);
                pointView.setVisibility(View.INVISIBLE);
                line2View.setVisibility(View.INVISIBLE);
                dayTextView0.setVisibility(View.INVISIBLE);
            } else {
                if (day.getDay() == 1) {
                    line1View.setVisibility(View.INVISIBLE);
                }
            }
            // Slot i of dayList fills value view i and day view i. For example, a day with
            // getDay() 2 and getValue() 10 shows "x10" and "Day 2".
            for (int i = 0; i < dayList.size(); i++) {
                TaskList.Day d = dayList.get(i);
                valueTextViewList.get(i).setText("x" + d.getValue());
                dayTextViewList.get(i).setText("Day " + d.getDay());
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == backgroundView) {
            // Tapping the background closes without handing over the task, but onDismiss still
            // passes null to the callback.
            dismiss();
        } else if (v == collectView) {
            // The task is handed over first, so the awardDailyTask request starts before
            // dismiss()/onDismiss → GuideDialog.showIfNeeded runs.
            if (taskCallback != null) {
                taskCallback.accept(task);
            }
            dismiss();
        }
    }

    /**
     * The request runs on the io scheduler and its response is handled on the main thread.
     * Non-zero codes and errors show nothing, since the error handler is empty.
     */
    public static void showDailyCheckIn(Fragment fragment) {
        ServiceManager.INS.getMideNixService().getTaskList(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<TaskList>() {
                    @Override
                    protected void onResponse(ServerResponse<TaskList> response) throws Exception {
                        if (response.getCode() == 0) {
                            List<TaskList.Task> taskList = response.getData().getTasks();
                            if (ListUtils.isNotEmpty(taskList)) {
                                // The loop does not stop at the first match, so every matching
                                // task opens its own dialog under the same tag.
                                for (TaskList.Task task : taskList) {
                                    if (TaskList.TaskType.daily_task_a_signup.name().equals(task.getType())) {
                                        if (task.getStatus() == TaskAdapter.TaskStatus.todo.ordinal()) {
                                            // isStateSaved() keeps the dialog from being shown
                                            // after the fragment's state was saved, when
                                            // committing it would throw IllegalStateException.
                                            if (fragment != null && !fragment.isStateSaved()) {
                                                showCheckInDialog(fragment, task);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * A non-null task from the callback sends awardDailyTask, and its result is ignored. Null, which
     * always comes from onDismiss, leads to the guide check instead.
     */
    private static void showCheckInDialog(final Fragment fragment, TaskList.Task task) {
        CheckInDialog checkInDialog = new CheckInDialog();
        checkInDialog.setTaskCallback(new Callback<TaskList.Task>() {
            @Override
            public void accept(TaskList.Task checkIn) {
                if (checkIn != null) {
                    ServiceManager.INS.getMideNixService().awardDailyTask(checkIn.getTaskId(), checkIn.getType())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ServerResponseConsumer<TaskResponse>() {
                                @Override
                                protected void onResponse(ServerResponse<TaskResponse> response) throws Exception {

                                }
                            }, new ErrorConsumer() {
                                @Override
                                public void handleError(Throwable throwable) throws Exception {
                                }
                            });
                } else {
                    GuideDialog.showIfNeeded(fragment);
                }
            }
        });
        Bundle bundle = new Bundle();
        // Read back under the same key in onCreate(Bundle).
        bundle.putSerializable("task", task);
        checkInDialog.setArguments(bundle);
        // Shown through fragment's child manager, while GuideDialog.showIfNeeded later uses
        // fragment's own getFragmentManager().
        checkInDialog.show(fragment.getChildFragmentManager(), "check_in");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal with a callback set, including the one after collect, passes null, so
        // GuideDialog.showIfNeeded runs after each such close.
        if (taskCallback != null) {
            taskCallback.accept(null);
        }
    }
}
