/*
 * Single withdrawal option as a plain bean: id, amount, kind, drawn flag, and condition fields
 * from the server.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawItem {
    public int id;
    //金额 元
    public String amount;
    //0 普通 1 仅一次 2 福利
    public int type;
    public boolean draw;
    public int userCondition;
    public int showCondition;
    public boolean signEd;
    public int taskId;
    public String info;
}
