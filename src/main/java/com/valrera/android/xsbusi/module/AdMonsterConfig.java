/*
 * Server response bean whose data holds the ad monster settings: counts, a starting cpm, a
 * percentage, a report period and a message.
 */
package com.valrera.android.xsbusi.module;

public class AdMonsterConfig extends BaseRespBean {
    public MonsterData data;

    public static class MonsterData {
        public int tvTimes;
        public int initCpm;
        public float percentage;
        //分钟
        public int reportPeriod;
        public String message;
    }
}
