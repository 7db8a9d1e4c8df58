/*
 * Holds the user's task list and coin total. Each Task has a type string, reward value, status and
 * recent-day entries.
 */
package com.dalvotix.bean;

import java.io.Serializable;
import java.util.List;

public class TaskList {
    private List<Task> tasks;
    private int totalCoins;

    /**
     * Task.type is a String, so matching it to these constants needs valueOf or name(); valueOf
     * throws IllegalArgumentException for a string naming no constant.
     */
    public enum TaskType {
        daily_task_a_signup, daily_task_b_publish, daily_task_c_share, daily_task_d_comment,
        daily_task_e_invite, daily_task_f_gift
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    /**
     * Task is Serializable, and so is Day, because recentDays holds Day objects that are written
     * along with it.
     */
    public static class Task implements Serializable {
        private String taskId;
        private String type;
        private String title;
        private String desc;
        private int value;
        private int status;
        private List<Day> recentDays;

        public String getTaskId() {
            return taskId;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getValue() {
            return value;
        }

        /**
         * Value and status have setters, so a task row can be updated locally after an action, for
         * example from a TaskResponse, without fetching the list again.
         */
        public void setValue(int value) {
            this.value = value;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<Day> getRecentDays() {
            return recentDays;
        }
    }

    /**
     * One entry of a task's recent days, pairing a day number with a value.
     */
    public static class Day implements Serializable {
        private int day;
        private int value;

        public int getDay() {
            return day;
        }

        public int getValue() {
            return value;
        }
    }
}
