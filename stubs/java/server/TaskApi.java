package server;

import com.dalvotix.bean.TaskList;
import com.dalvotix.bean.TaskResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The daily tasks of the data file (dailyTasks), new each day: each pays its coins once a day.
 * The check-in (daily_task_a_signup) is collected at once and pays by the number of days in a row
 * the user checked in (checkInValues: day 1, day 2 ..., the last for every later day); any other
 * task is first done (when the server sees the user do it, or the invite when the user reports
 * one) and then collected.
 */
final class TaskApi {

    static final String CHECK_IN = "daily_task_a_signup";
    static final String PUBLISH = "daily_task_b_publish";
    static final String SHARE = "daily_task_c_share";
    static final String COMMENT = "daily_task_d_comment";
    static final String INVITE = "daily_task_e_invite";
    static final String GIFT = "daily_task_f_gift";
    static final int TODO = 1;
    static final int TO_COLLECT = 2;
    static final int COLLECTED = 3;
    static final int NOT_DONE = 10301;
    static final int ALREADY_COLLECTED = 10302;

    private TaskApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/dailyTask/list", call -> {
            Store.Account account = call.user();
            List<TaskList.Task> tasks = new ArrayList<>();
            for (JsonElement seed : store.seed("dailyTasks")) {
                tasks.add(task(store, account, seed.getAsJsonObject()));
            }
            return AppApi.bean(TaskList.class, "tasks", tasks, "totalCoins", account.profile.getGold());
        });

        api.post("v3/dailyTask/dailyTaskInvite", call -> {
            done(call.user(), INVITE);
            return null;
        });

        api.post("v3/dailyTask/dailyTaskAward", call -> {
            Store.Account account = call.user();
            JsonObject seed = store.seed("dailyTasks", "taskId", call.need("taskId"));
            if (seed == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such task");
            }
            TaskList.Task task = task(store, account, seed);
            if (task.getStatus() == COLLECTED) {
                throw new ApiError(ALREADY_COLLECTED, "collected today already");
            }
            if (task.getStatus() == TODO && !task.getType().equals(CHECK_IN)) {
                throw new ApiError(NOT_DONE, "the task is not done yet");
            }
            if (task.getType().equals(CHECK_IN)) {
                LocalDate today = LocalDate.now();
                account.checkInDays = today.minusDays(1).equals(account.lastCheckIn) ? account.checkInDays + 1 : 1;
                account.lastCheckIn = today;
            }
            account.taskStatus.put(task.getType(), COLLECTED);
            store.credit(account, task.getValue(), task.getTitle());
            return AppApi.bean(TaskResponse.class, "status", COLLECTED, "value", task.getValue(),
                    "totalCoins", account.profile.getGold());
        });
    }

    /**
     * The task as the user has it today; the check-in with the days around today.
     */
    private static TaskList.Task task(Store store, Store.Account account, JsonObject seed) {
        TaskList.Task task = AppApi.GSON.fromJson(seed, TaskList.Task.class);
        task.setStatus(status(account, task.getType()));
        if (task.getType().equals(CHECK_IN)) {
            LocalDate today = LocalDate.now();
            boolean checkedIn = today.equals(account.lastCheckIn);
            int day = checkedIn ? account.checkInDays
                    : today.minusDays(1).equals(account.lastCheckIn) ? account.checkInDays + 1 : 1;
            List<TaskList.Day> days = new ArrayList<>();
            for (int d = Math.max(1, day - 1); d <= day + 1; d++) {
                days.add(AppApi.bean(TaskList.Day.class, "day", d, "value", checkInValue(store, d)));
            }
            AppApi.set(task, "recentDays", days);
            task.setValue(checkInValue(store, day));
        }
        return task;
    }

    /**
     * The user (none: nothing) did today's task of the type: it may be collected.
     */
    static void done(Store.Account account, String type) {
        if (account != null && status(account, type) == TODO) {
            account.taskStatus.put(type, TO_COLLECT);
        }
    }

    /**
     * The status of today's task of the type: a new day starts every task anew.
     */
    private static int status(Store.Account account, String type) {
        String today = LocalDate.now().toString();
        if (!today.equals(account.taskDay)) {
            account.taskDay = today;
            account.taskStatus.clear();
        }
        return account.taskStatus.getOrDefault(type, TODO);
    }

    private static int checkInValue(Store store, int day) {
        List<JsonElement> values = store.seed("checkInValues");
        return values.get(Math.min(day, values.size()) - 1).getAsInt();
    }
}
