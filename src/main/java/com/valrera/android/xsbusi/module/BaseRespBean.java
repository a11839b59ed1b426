/*
 * Common envelope fields shared by the server response beans.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    //返回码 "0" 成功
    public String code;
    public String msg;
    //服务器时间
    public long timeStamp;
}
