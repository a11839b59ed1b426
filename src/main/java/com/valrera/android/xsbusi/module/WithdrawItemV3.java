package com.valrera.android.xsbusi.module;

public class WithdrawItemV3 {
    public int id;
    //金额 元
    public String amount;
    //所需红包豆
    public int redBeans;
    //1 限次
    public int type;
    //剩余次数
    public int residue;
    //1 每日重置
    public int daysUp;
}
