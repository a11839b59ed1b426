/*
 * Holds a withdrawal outcome as a code, a message and a refresh flag, all public and set by the
 * constructor.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = code;
        this.msg = msg;
        this.refresh = refresh;
    }

    public int code;
    public String msg;
    public boolean refresh;
}
