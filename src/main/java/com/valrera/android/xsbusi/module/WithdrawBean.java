/*
 * Server response bean whose data describes a withdrawal's conditions: user and display
 * conditions, a signing flag, a task id and info text.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBean extends BaseRespBean {
    public WithdrawCondition data;

    public static class WithdrawCondition {
        public String userCondition;
        public String showCondition;
        public boolean signEd;
        public String taskId;
        public String info;
    }
}
