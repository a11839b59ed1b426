/*
 * One withdrawal entry with its id, its returned amount as a string, and a returned flag.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBack {
    public int id;
    //退回的红包豆
    public String amount;
    public boolean returnd;
}
