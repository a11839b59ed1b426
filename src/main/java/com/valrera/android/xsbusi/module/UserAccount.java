/*
 * Server response bean holding the user's account balance as a whole-number amount.
 */
package com.valrera.android.xsbusi.module;

public class UserAccount extends BaseRespBean {
    //红包豆余额
    public int amount;
}
