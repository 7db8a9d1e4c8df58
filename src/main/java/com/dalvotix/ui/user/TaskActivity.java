/*
 * Daily task screen for logged-in users; it returns from onCreate at once if no one is logged in.
 * Two task-list requests run, a read-only one from onCreate and a writable one from onResume, and
 * all subscriptions go into one CompositeDisposable that onDestroy disposes. The tasksRefreshed
 * flag keeps the slower initial load from overwriting a refresh that already arrived. Tapping a
 * task calls collectCoins, which shows a progress dialog, awards the task, updates the task, the
 * session gold and the coin text, and on failure offers a retry dialog that calls collectCoins
 * again.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.TaskList;
import com.dalvotix.bean.TaskResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.user.adapter.TaskAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.TopBar;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Task list objects
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {

    private View purchaseView;
    private TextView coinsText;
    private EasyStatusView statusView;

    private RecyclerView taskList;

    private TaskAdapter taskAdapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set once a refresh with tasks has been shown. From then on the read-only initial load is
     * ignored, so it cannot bring back stale tasks.
     */
    private boolean tasksRefreshed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserSession.getInstance().isLoggedIn()) {
            // Returning before any view lookup leaves taskAdapter null, which onDestroy checks
            // for.
            this.finish(); //If you aren't login, finish this activity
            return;
        }

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        topBar.setTitleText(getString(R.string.sp_daily_task));
        purchaseView = findViewById(R.id.purchase);
        coinsText = (TextView) findViewById(R.id.coins);
        purchaseView.setOnClickListener(this);

        statusView = (EasyStatusView) findViewById(R.id.easy_status_view);
        taskList = (RecyclerView) findViewById(R.id.task_list);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new TaskAdapter(this);
        taskList.setAdapter(taskAdapter);
        taskAdapter.setOnTaskClickListener(new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskList.Task task) {
                // Taps from the adapter pass no callback, so after a successful award only this
                // screen's views and the session change.
                collectCoins(task, null);
            }
        });

        // The loading view stays until a response with tasks arrives. The initial load never
        // leaves it: it does nothing on an empty list or an error.
        statusView.showLoading();
        loadTasks();
    }


    /**
     * Initial loading task list
     */
    private void loadTasks() {
        // The true argument asks for the initial list, and the adapter is put in read-only mode
        // until the refresh replaces it.
        disposables.add(ServiceManager.INS.getMideNixService().getTaskList(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<TaskList>() {
                    @Override
                    protected void onResponse(ServerResponse<TaskList> response) throws Exception {
                        // On the first open, onResume starts a refresh right after this request,
                        // so either may return first. The flag drops this result if the refresh
                        // won.
                        if (response.getCode() == 0 && !tasksRefreshed) {
                            List<TaskList.Task> tasks = response.getData().getTasks();
                            if (ValidationUtils.isNonEmptyCollection(tasks)) {
                                statusView.showContent();
                                taskAdapter.setReadOnly(true);
                                taskAdapter.setTasks(tasks);
                                taskAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                    }
                }));
    }

    /** Refresh the task list*/
    @Override
    protected void onResume() {
        super.onResume();
        // The coin count from the session is shown at once, and a successful refresh replaces it
        // with the server total.
        coinsText.setText("" + UserSession.getInstance().getUser().getGold());
        // onResume also runs after onCreate, so the first open starts both requests, and every
        // later return to the screen starts another refresh.
        refreshTasks();
    }


    /**
     * Refresh task list
     */
    private void refreshTasks() {
        // Every request is tracked, so onDestroy disposes all of them.
        disposables.add(ServiceManager.INS.getMideNixService().getTaskList(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<TaskList>() {
                    @Override
                    protected void onResponse(ServerResponse<TaskList> response) throws Exception {
                        if (response.getCode() == 0) {
                            List<TaskList.Task> tasks = response.getData().getTasks();
                            if (ValidationUtils.isNonEmptyCollection(tasks)) {
                                statusView.showContent();
                                tasksRefreshed = true;
                                // Only a refresh makes tasks writable, so taps before it arrives
                                // are handled by an adapter in read-only mode.
                                taskAdapter.setReadOnly(false);
                                taskAdapter.setTasks(tasks);
                                taskAdapter.notifyDataSetChanged();
                                coinsText.setText("" + response.getData().getTotalCoins());

                            } else {
                                // An empty list, a non-zero code or an error all end in the empty
                                // view, even if tasks were shown before.
                                statusView.showEmpty();
                            }
                        } else {
                            statusView.showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showEmpty();
                    }
                }));
    }

    /**
     *
     * Collection of coins operation
     */
    private void collectCoins(TaskList.Task task, Callback<Object> callback) {
        // The dialog is captured, and both the response and the error path dismiss it before doing
        // anything else.
        final ProgressDialog progressDialog = DialogUtil.showDialog(this,
                getString(R.string.sp_collecting_coins));
        disposables.add(ServiceManager.INS.getMideNixService().awardDailyTask(task.getTaskId(), task.getType())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<TaskResponse>() {
                    @Override
                    protected void onResponse(ServerResponse<TaskResponse> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (response.getCode() == 0) {
                            ToastUtil.showCenteredToast(TaskActivity.this,
                                    getString(R.string.sp_collect_coins_success, response.getData().getValue()));

                            // The tapped task object is changed in place, and notifyDataSetChanged
                            // redraws the list from it.
                            task.setStatus(response.getData().getStatus());
                            task.setValue(response.getData().getValue());
                            taskAdapter.notifyDataSetChanged();
                            // Session gold is updated too, so the next onResume shows the new
                            // total before any refresh.
                            UserSession.getInstance().setGold(response.getData().getTotalCoins());
                            coinsText.setText("" + response.getData().getTotalCoins());
                            if (callback != null) {
                                callback.accept(null);
                            }

                        } else {
                            // A non-zero code and a thrown error both lead to the same retry
                            // dialog.
                            showCollectFailDialog(task, callback);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        showCollectFailDialog(task, callback);
                    }
                }));
    }

    /** Collect the coins operation failed popup prompt */
    private void showCollectFailDialog(final TaskList.Task task, final Callback<Object> callback) {
        CommonDialog.create(getString(R.string.sp_collect_coins_fail),
                getString(R.string.sp_retry), getString(R.string.sp_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object resule) {
                        // Retry calls collectCoins with the same task and callback, so each
                        // failure shows a new progress dialog and, if it fails again, another
                        // retry dialog.
                        collectCoins(task, callback);
                    }
                }, null).show(getSupportFragmentManager(), "collect_fail");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        } else if (v == purchaseView) {
            Bundle bundle = new Bundle();
            bundle.putInt("tab", CoinsActivity.purchaseTabIndex);
            ActivityNavigator.startActivity(this, CoinsActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // taskAdapter can still be null if onCreate finished early for a logged-out user.
        if (taskAdapter != null) {
            taskAdapter.release();
        }
        // Disposing after the adapter is released drops every pending list and award callback, so
        // none of them runs on this screen after it is gone.
        disposables.dispose();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }
}
