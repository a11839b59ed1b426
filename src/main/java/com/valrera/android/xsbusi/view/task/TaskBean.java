/*
 * Response model for the task list. It holds the red-packet amount and a list of project tasks,
 * each with its download and reward details. Values are read through getters only.
 */
package com.valrera.android.xsbusi.view.task;

import com.valrera.android.xsbusi.module.BaseRespBean;

import java.util.List;

/**
 * ptask/list 返回
 */
public class TaskBean extends BaseRespBean {
    /**
     * This is null when the response has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //红包金额
        private String amount;
        /**
         * This list is null when the reply omits it, so callers must check before iterating.
         */
        private List<ProjectTaskList> projectTasks;

        public String getAmount() {
            return amount;
        }

        public List<ProjectTaskList> getProjectTasks() {
            return projectTasks;
        }

        /**
         * One task entry. It holds the app's package name, icon, download URL, description, reward
         * amount and progress status.
         */
        public static class ProjectTaskList {
            private int id;
            private String name;
            private String packageName;
            private String icon;
            private String downUrl;
            private String taskInfo;
            /**
             * The reward is an int. A missing key leaves it at 0.
             */
            private int reward;
            //0未启动，1可以领取奖励，2可以继续领取，3正在执行，4已经完成
            private int status;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPackageName() {
                return packageName;
            }

            public String getIcon() {
                return icon;
            }

            public String getDownUrl() {
                return downUrl;
            }

            public String getTaskInfo() {
                return taskInfo;
            }

            public int getReward() {
                return reward;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
