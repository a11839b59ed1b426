/*
 * Server response bean for the startup configuration. It carries flat integer and boolean switches
 * for ad intervals, feature toggles, deep-conversion thresholds and withdrawal name checks, read
 * directly as fields.
 */
package com.valrera.android.xsbusi.module;

public class InitConfig extends BaseRespBean {
    public int beforead;
    public int afterad;
    public int rewardpage;
    //激励视频间隔 秒
    public int adInterval;
    //插屏间隔 秒
    public int interInterval;
    public int fakeFullInterval;
    public int fullInterval;
    public boolean bannerOpen;
    public boolean floatOpen;
    public boolean biddingOpen;
    public boolean splashOpen;
    public boolean bonusOpen;
    public int keyLevel;
    public int deepLevel;
    public int deepHours;
    public int deepCPM;
    public int deepVideo;
    public int deepCPMHour;
    public boolean rankingOpen;
    public boolean taskOpen;
    //提现实名校验
    public boolean rnCheck;
    //免实名提现次数
    public int withOutRN;
}
