/*
 * Withdrawal config response: the common envelope plus its data payload.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV3 extends BaseRespBean {
    public WithdrawConfigBean data;
}
