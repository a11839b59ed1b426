/*
 * Keeps the player's bean balance in a UserAccount config, persists it with restoreConfig after
 * each change and tells the bridge through "beans_add_sync" callbacks. Rewards also feed a per-day
 * gain record, stored in DataCenter as a JSON object holding a total plus one entry per red bean
 * id, which getGainRecord wipes once the day from TimeService changes. Real-time rewards build up
 * in a cached counter that syncUserAccount uploads and puts back if the upload fails. A video
 * reward is staged in redPacketReward by onVideoReward, reported by onNewReward, then handed out
 * and cleared by onRedPacketReward. Two static maps hold red packet close counts and random counts
 * in memory only.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.sdk.utils.NetworkUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.UserAccount;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameDataService extends BaseService<UserAccount> {

    private static final String TFJID = "tfjid";
    /**
     * Keyed by "red_close_" plus the config id; held only in memory, so counts reset when the
     * process restarts.
     */
    public static Map<String, Integer> closeRecord = new HashMap<>();
    /**
     * Day key for the gain record; two calls on the same calendar day give equal strings.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    public static final String KEY_PREFIX_RED_CLOSE = "red_close_";
    /**
     * The per-id prefix and the total key are the same text, so id 3 is stored as
     * "red_bean_record3" while the total sits under "red_bean_record" itself.
     */
    public static final String RED_BEANS_GAIN_RECORD_PREFIX = "red_bean_record";
    public static final String RED_BEANS_GAIN_RECORD = "red_bean_record";
    public static final String RED_BEANS_GAIN_DATE = "red_bean_date";
    private static Map<Integer, Integer> randomCount = new HashMap<>();
    /**
     * Staged by onVideoReward and cleared to 0 by onRedPacketReward.
     */
    private static int redPacketReward = 0;

    public GameDataService() {
        // Keeps any config the base class already set; otherwise starts from an empty UserAccount
        // so the balance methods have an object to work on.
        if (config == null) {
            config = new UserAccount();
        }
    }

    public void init(String amount) {
        // A non-empty amount overwrites the balance; the config is persisted either way.
        if (!TextUtils.isEmpty(amount)) {
            config.amount = Utils.getIntValue(amount);
        }
        restoreConfig();
    }

    public int getAmount() {
        return config.amount;
    }

    public synchronized void onReward(int redBeanId,int addAmount) {
        onAmountAdd(addAmount);
        addTodayGain(redBeanId,addAmount);
    }

    public void onWithdrawBack(int amount) {
        onAmountAdd(amount);
    }

    public void onWithdraw(int amount) {
        onAmountAdd(-amount);
    }

    /**
     * Takes negative values for withdrawals; the balance is saved before the bridge call, so a
     * bridge failure, which is swallowed, does not undo it.
     */
    private void onAmountAdd(int addAmount) {
        config.amount += addAmount;
        restoreConfig();
        try {
            JSONObject o = new JSONObject();
            o.put("addAmount", addAmount);
            o.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", o.toString());
        } catch (Exception e) {

        }
    }

    public static int getRedPacketCloseCount(int configId) {
        String key = KEY_PREFIX_RED_CLOSE + configId;
        // Ids never set read as 0.
        if (closeRecord.containsKey(key)) {
            return closeRecord.get(key);
        }
        return 0;
    }

    public static void setRedPacketCloseCount(int configId, int count) {
        String key = KEY_PREFIX_RED_CLOSE + configId;
        closeRecord.put(key, count);
    }

    public static void clearRedPacketCloseCount(int configId) {
        String key = KEY_PREFIX_RED_CLOSE + configId;
        // Stores 0 instead of removing the key, which reads the same through
        // getRedPacketCloseCount.
        closeRecord.put(key, 0);
    }


    /**
     * Read-modify-write of both the id entry and the total: from
     * {"red_bean_record2":10,"red_bean_record":10}, addTodayGain(2, 5) stores 15 and 15. Any
     * exception leaves the stored record untouched.
     */
    public static void addTodayGain(int redBeanId,int amount) {
        try {
            String record = getGainRecord();
            JSONObject object = new JSONObject(record);
            int todayGain = object.optInt(RED_BEANS_GAIN_RECORD_PREFIX + redBeanId, 0);
            todayGain += amount;
            object.put(RED_BEANS_GAIN_RECORD_PREFIX + redBeanId, todayGain);
            int sum = object.optInt(RED_BEANS_GAIN_RECORD, 0) + amount;
            object.put(RED_BEANS_GAIN_RECORD, sum);
            saveGainRecord(object.toString());
        } catch (Exception e) {

        }
    }

    public static int getTodayGain(int redBeanId) {
        try {
            String record = getGainRecord();
            JSONObject object = new JSONObject(record);
            int todayGain = object.optInt(RED_BEANS_GAIN_RECORD_PREFIX + redBeanId, 0);
            return todayGain;
        } catch (Exception e) {

        }
        // An unreadable record gives Integer.MAX_VALUE rather than 0, so any gain-against-limit
        // comparison sees the limit as already reached.
        return Integer.MAX_VALUE;
    }

    public static int getTodayGain() {
        try {
            String record = getGainRecord();
            JSONObject object = new JSONObject(record);
            int todayGain = object.optInt(RED_BEANS_GAIN_RECORD, 0);
            return todayGain;
        } catch (Exception e) {

        }
        return Integer.MAX_VALUE;
    }

    public void onTaskReward(int addAmount) {
        onAmountAdd(addAmount);

        try {
            JSONObject jo = new JSONObject();
            jo.put("code", 0);
            jo.put("msg", "");
            jo.put("configId", "");
            jo.put("reward", addAmount);

            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", jo.toString());
        } catch (Exception e) {
        }


    }

    /**
     * When the stored day differs from today, or none is stored, the old record is deleted and
     * today is stamped, so the day's gains start from "{}".
     */
    private static String getGainRecord() {
        String now = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String date = DataCenter.getString(RED_BEANS_GAIN_DATE, null);
        String recordStr = "{}";
        if (now.equals(date)) {
            recordStr = DataCenter.getString(RED_BEANS_GAIN_RECORD, "{}");
        } else {
            DataCenter.remove(RED_BEANS_GAIN_RECORD);
            DataCenter.putString(RED_BEANS_GAIN_DATE, now);
        }
        return TextUtils.isEmpty(recordStr) ? "{}" : recordStr;
    }

    private static void saveGainRecord(String gainRecord) {
        String now = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        // Re-stamps the day on every save so the record always belongs to the day it was written.
        DataCenter.putString(RED_BEANS_GAIN_DATE, now);
        DataCenter.putString(RED_BEANS_GAIN_RECORD, gainRecord);
    }

    public static int getRandomCount(int packet) {
        // Packets never set read as 0.
        if (randomCount.get(packet) == null) {
            return 0;
        }
        return randomCount.get(packet);
    }

    public static void setRandomCount(int packet, int count) {
        randomCount.put(packet, count);

    }

    public String bindUserInfo(String tfjId) {
        try {
            // Binding is posted only while no id is stored locally, and the id is saved only on
            // success, so a failed post is tried again on the next call.
            final String localTfjId = DataCenter.getString(TFJID, "");
            if (TextUtils.isEmpty(localTfjId)) {
                Map map = new HashMap();
                map.put("deviceId", UnityNative.getTdid());
                map.put("tfjId", tfjId);
                postRequest("tfj/user", map, new RequestHandler<BaseRespBean>() {
                    @Override
                    public void onPostRequestSuccess(String action, BaseRespBean result, String respData) {
                        DataCenter.putString(TFJID, tfjId);
                    }

                    @Override
                    public void onPostRequestFail(String action, int statusCode, String msg) {

                    }

                    @Override
                    public void onPostRequestServerError(String action, String errCode, String message) {

                    }
                });
            }
        } catch (Exception e) {
        }
        // User info JSON is returned whether or not binding ran; an empty string comes back only
        // if building it fails.
        try {
            JSONObject jo = new JSONObject();
            String userId = UnityNative.getUdid();
            jo.put("userId", userId);
            jo.put("deviceid", UnityNative.getTdid());
            jo.put("wx_uname", UnityNative.getUserWxName());
            jo.put("wx_uavatar", UnityNative.getUserWxAvatar());
            return jo.toString();
        } catch (Exception e) {
        }
        return "";
    }

    public void onVideoReward(int reward, int amount) {
        // The amount is taken as the new balance, not added to it, and no bridge callback is sent
        // here.
        config.amount = amount;
        redPacketReward = reward;
        restoreConfig();
    }

    public void onNewReward(int redBeanId,int addAmount) {
        // Also sets the balance outright, and reports the staged redPacketReward as the added
        // amount rather than addAmount.
        config.amount = addAmount;
        restoreConfig();
        try {
            JSONObject o = new JSONObject();
            o.put("addAmount", redPacketReward);
            o.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", o.toString());
        } catch (Exception e) {
        }

    }

    /**
     * Reports the staged reward, raises the withdraw red dot when an item is available, records
     * the gain under redBeanType, then returns and clears it; a second call without a new video
     * reward returns 0 and adds 0.
     */
    public int onRedPacketReward(int redBeanType) {
        try {
            JSONObject o = new JSONObject();
            o.put("addAmount", redPacketReward);
            o.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", o.toString());
        } catch (Exception e) {
        }

        WithdrawServiceV3 withdrawService = ServiceManager.getService(WithdrawServiceV3.class);
        if (withdrawService.hasWithdrawItem()) {
            BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", "{}");
        }

        addTodayGain(redBeanType, redPacketReward);
        int reward = redPacketReward;
        redPacketReward = 0;
        return reward;
    }

    public void onWithdraw(int addAmount, int userAmount) {
        // Takes the server's balance as is and reports the withdrawal as a negative addAmount.
        config.amount = userAmount;
        restoreConfig();
        try {
            JSONObject o = new JSONObject();
            o.put("addAmount", -addAmount);
            o.put("userAmount", userAmount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", o.toString());
        } catch (Exception e) {
        }
    }

    private static final String KEY_RT_CACHE = "RT_REWARD";
    /**
     * Synchronized like onReward and syncUserAccount on the same instance, so these balance and
     * cache updates do not interleave.
     */
    public synchronized void onRTReward(int redBeanId, int addAmount) {
        onAmountAdd(addAmount);
        addTodayGain(redBeanId, addAmount);
        addRTRewardToCache(addAmount);
    }

    /**
     * Adds to the cached total stored in DataCenter, so it survives restarts until syncUserAccount
     * uploads it.
     */
    public void addRTRewardToCache(int addAmount) {
        int curCount = DataCenter.getInt(KEY_RT_CACHE, 0);
        curCount += addAmount;
        DataCenter.putInt(KEY_RT_CACHE, curCount);
    }

    public int getCachedRTReward() {
        return DataCenter.getInt(KEY_RT_CACHE, 0);
    }

    public synchronized void syncUserAccount() {
        try {
            // Uploads only on a high-quality network; otherwise the cache waits for a later call.
            if (!NetworkUtil.checkHighNet(XSBusi.context)) {
                return;
            }
            final int count = DataCenter.getInt(KEY_RT_CACHE, 0);
            if (count > 0) {
                // The cache is cleared before posting so rewards earned meanwhile start from zero;
                // on failure the posted count is added back to them, e.g. 30 taken, 5 earned,
                // failure leaves 35.
                DataCenter.remove(KEY_RT_CACHE);
                Map map = new HashMap();
                map.put("amount", count);
                map.put("type", 23);
                postRequest("red/beans", map, new RequestHandler<BaseRespBean>() {
                    @Override
                    public void onPostRequestSuccess(String action, BaseRespBean result, String respData) {

                    }

                    @Override
                    public void onPostRequestFail(String action, int statusCode, String msg) {
                        addRTRewardToCache(count); // not uploaded: back into the cache
                    }

                    @Override
                    public void onPostRequestServerError(String action, String errCode, String message) {
                        addRTRewardToCache(count);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empty override, so the base class never refreshes this config; the balance comes only from
     * init and the local updates.
     */
    @Override
    public void checkConfigUpdate() {
    }
}
