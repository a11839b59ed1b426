/*
 * Plain data holder for daily bonus settings: thresholds, completion counts, tab texts and a list
 * of BonusConfig tiers.
 */
package com.valrera.android.sdk.bean;

import java.util.List;

public class DailyBonusConfig {
    //用户门槛等级
    public int userLimit;
    public int baseTimes;
    //完成笔数
    public int times;
    public int ultimateLimit;
    public String ultimateInfo;
    public String ultimateAmount;
    //tab红点提示
    public String tabTips;
    //tab提示
    public String tabInfos;
    public List<BonusConfig> balanceConfigs;
}
