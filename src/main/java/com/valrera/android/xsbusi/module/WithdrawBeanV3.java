/*
 * Server response bean whose data carries one result string after a withdrawal.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 extends BaseRespBean {
    public WithdrawBalance data;

    public static class WithdrawBalance {
        //提现后余额
        public String balanceStr;
    }
}
