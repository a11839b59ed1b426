/*
 * Plain data holder pairing a plan with an amount and info text.
 */
package com.valrera.android.sdk.bean;

public class BonusConfig {
    public String plan;
    //金额
    public String amount;
    //提示信息
    public String info;
}
