/*
 * Keeps a clock corrected by the server's time and adds up total game play time in DataCenter,
 * counted from each resume call to the next pause call.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;

public class TimeService extends BaseService<BaseRespBean> {
    private static final String KEY_GAME_PLAY_TIME = "game_play_time";
    //与服务器时间的差值
    private volatile long timeOffset;
    private long resumeTime;

    /**
     * A server time of 0 is ignored and the previous offset is kept. Otherwise the offset is
     * server minus local, so server 1000 and local 900 give +100.
     */
    public void syncServerTime(long serverTime) {
        if (serverTime == 0) return;
        timeOffset = serverTime - System.currentTimeMillis();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public void onGameTimeResume() {
        resumeTime = System.currentTimeMillis();
    }

    /**
     * This only counts if a resume came first. Resetting resumeTime to 0 afterwards means a second
     * pause in a row adds nothing.
     */
    public void onGameTimePause() {
        if (resumeTime == 0) return;
        long playTime = DataCenter.getLong(KEY_GAME_PLAY_TIME, 0L) + System.currentTimeMillis() - resumeTime;
        DataCenter.putLong(KEY_GAME_PLAY_TIME, playTime);
        resumeTime = 0;
    }

    @Override
    public void checkConfigUpdate() {
    }
}
