/*
 * One withdrawal record: amount, status code and creation time text.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public int id;
    public String amount;
    public int status;
    public String ctimeStr;
}
