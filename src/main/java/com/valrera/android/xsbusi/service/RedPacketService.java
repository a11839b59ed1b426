/*
 * Holds the day's red packet configuration and turns it into rewards. It draws random values
 * capped by each item's daily limit, and keeps issued reward configs in memory until they are
 * claimed or closed. It also records open times for cooldowns and reports level and diamond
 * totals. Rewards are credited through GameDataService, and claim results return to the game
 * through the bridge callback. Open times, level and diamonds go to DataCenter, while issued
 * reward configs exist only in this instance's map.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketConfig;
import com.valrera.android.xsbusi.module.RedPacketItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class RedPacketService extends BaseService<RedPacketConfig> {

    // RedPacketItem.type: 1 合成, 2 悬浮红包, 3 冷却奖励, 4 红包车
    public static final int TYPE_COMBINE = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_CD_REWARD = 3;
    public static final int TYPE_RED_CAR = 4;

    private static final String KEY_PREFIX_RED_OPEN = "red_open_";
    private static final String KEY_USER_LEVEL = "user_level";
    private static final String KEY_DIAMOND = "user_diamond";

    /**
     * Issued reward configs keyed by configId. An entry is removed when its reward is claimed or
     * its packet closed, so each config pays at most once.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigs = new HashMap<>();
    private Random random = new Random();

    @Override
    protected boolean isExpired() {
        // The config counts as expired when it is absent, lacks its item list, or carries a time
        // stamp from an earlier day.
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_REDPACKET_CONFIG;
    }

    public void onGameCreate() {
        checkConfigUpdate();
    }

    public RedPacketItem getRedPacketItemById(int id) {
        if (config == null || config.data == null) {
            return null;
        }
        for (RedPacketItem item : config.data) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first item of the given type; later items of the same type are never used here.
     */
    private RedPacketItem getRedPacketItemByType(int type) {
        if (config == null || config.data == null) {
            return null;
        }
        for (RedPacketItem item : config.data) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    // 在[min, max]中随机，不超过今日剩余额度
    private int drawValue(RedPacketItem item) {
        // Example: min 10 and max 20 draw a value from 10 to 20. With dayLimit 100 and 95 already
        // gained today, the result is 5; once today's gain reaches or passes the limit, it is 0.
        // max must not be below min, or nextInt throws.
        int value = item.min + random.nextInt(item.max - item.min + 1);
        int left = item.dayLimit - GameDataService.getTodayGain(item.id);
        return Math.max(0, Math.min(value, left));
    }

    public RedPacketRewardConfig getRedPacketRewardConfig(int sourceId, int index) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item == null) {
            return null;
        }
        RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
        rewardConfig.value = drawValue(item);
        // Both multiples scale the capped draw, for example value 5 with videoTimes 3 gives 15 and
        // doublevalue 10.
        rewardConfig.videovalue = rewardConfig.value * item.videoTimes;
        rewardConfig.doublevalue = rewardConfig.value * 2;
        // Closing is allowed only while this item's stored close count is below closeTimes.
        rewardConfig.closeable = GameDataService.getRedPacketCloseCount(item.id) < item.closeTimes;
        rewardConfig.rid = item.id;
        rewardConfig.type = item.type;
        rewardConfig.sourceId = item.id;
        rewardConfig.index = index;
        // Stored so that onRedPacketOpen, getRedPacketReward and onRedPacketClosed can find it by
        // the configId handed to the game.
        rewardConfigs.put(rewardConfig.configId, rewardConfig);
        return rewardConfig;
    }

    public void onRedPacketOpen(String configId) {
        RedPacketRewardConfig rewardConfig = rewardConfigs.get(configId);
        if (rewardConfig != null) {
            // Saves the open time per source id; getCDTime later subtracts it from the current
            // time.
            DataCenter.putLong(KEY_PREFIX_RED_OPEN + rewardConfig.sourceId,
                    ServiceManager.getService(TimeService.class).getCurrentTime());
        }
    }

    public void getRedPacketReward(String configId, boolean watchAvd) {
        // Removing the entry first means a second claim for the same id answers code 1 with reward
        // 0. Any exception while building or sending the answer is swallowed, and then no callback
        // is sent.
        RedPacketRewardConfig rewardConfig = rewardConfigs.remove(configId);
        try {
            JSONObject jo = new JSONObject();
            if (rewardConfig == null) {
                jo.put("code", 1);
                jo.put("msg", "红包已领取");
                jo.put("configId", configId);
                jo.put("reward", 0);
            } else {
                int reward = watchAvd ? rewardConfig.videovalue : rewardConfig.value;
                ServiceManager.getService(GameDataService.class).onRTReward(rewardConfig.sourceId, reward);
                jo.put("code", 0);
                jo.put("msg", "");
                jo.put("configId", configId);
                jo.put("reward", reward);
            }
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", jo.toString());
        } catch (Exception e) {
        }
    }

    public void onRedPacketClosed(String configId) {
        // Counts a close only for a config that is still pending. After a claim the id is gone, so
        // nothing is counted.
        RedPacketRewardConfig rewardConfig = rewardConfigs.remove(configId);
        if (rewardConfig != null) {
            int count = GameDataService.getRedPacketCloseCount(rewardConfig.sourceId);
            GameDataService.setRedPacketCloseCount(rewardConfig.sourceId, count + 1);
        }
    }

    public int getCombineReward() {
        RedPacketItem item = getRedPacketItemByType(TYPE_COMBINE);
        if (item == null) {
            return 0;
        }
        // Credits the reward only when the draw is positive; a zero draw is returned without
        // crediting anything.
        int reward = drawValue(item);
        if (reward > 0) {
            ServiceManager.getService(GameDataService.class).onRTReward(item.id, reward);
        }
        return reward;
    }

    // 距离下次可打开的秒数
    private long getCDTime(int type) {
        RedPacketItem item = getRedPacketItemByType(type);
        if (item == null) {
            return 0;
        }
        long last = DataCenter.getLong(KEY_PREFIX_RED_OPEN + item.id, 0L);
        // Times are in milliseconds and item.cd in seconds. For example, cd 300 with the last open
        // 120 seconds ago gives 180, while an item never opened has last 0 and so gives 0.
        long passed = (ServiceManager.getService(TimeService.class).getCurrentTime() - last) / 1000;
        return Math.max(0, item.cd - passed);
    }

    public long getFloatCDTime() {
        return getCDTime(TYPE_FLOAT);
    }

    public long getCDRewardCD() {
        return getCDTime(TYPE_CD_REWARD);
    }

    public long getRedCarCD() {
        return getCDTime(TYPE_RED_CAR);
    }

    public void harvest() {
        ServiceManager.getService(GameDataService.class).syncUserAccount();
    }

    public void reportUserLevel(int level) {
        DataCenter.putInt(KEY_USER_LEVEL, level);
        ServiceManager.getService(DeepService.class).onKeyLevel(level);
    }

    public void reportDiamond(int total) {
        DataCenter.putInt(KEY_DIAMOND, total);
        // The event payload is a small JSON object, for example {"diamond":120} for a total of
        // 120.
        UnityNative.OnEvent("DIAMOND", "{\"diamond\":" + total + "}");
    }
}
