/*
 * Holds a binding outcome as a public code and message, both set by the constructor.
 */
package com.valrera.android.xsbusi.gamemodule;

public class WxBindResult {

    public WxBindResult(int code ,String msg){
        this.code = code;
        this.msg = msg;
    }
    public int code;
    public String msg;

}
