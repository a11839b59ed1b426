package com.valrera.android.xsbusi.module;

public class RedPacketItem {
    public int id;
    public int type;
    //奖励范围 红包豆
    public int min;
    public int max;
    //看广告倍数
    public int videoTimes;
    //可关闭次数
    public int closeTimes;
    //冷却 秒
    public int cd;
    //每日上限 红包豆
    public int dayLimit;
}
