package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {

    public WithdrawResult(int code, String msg, boolean timeCheck) {
        this.code = code;
        this.msg = msg;
        this.refresh = timeCheck;
    }

    public int code;
    public String msg;
    public boolean refresh;
}
