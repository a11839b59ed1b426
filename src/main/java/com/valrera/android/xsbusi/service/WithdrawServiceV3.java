/*
 * Runs the game's cash-withdrawal flow: it keeps a daily withdrawal config, checks each request
 * locally, posts it to the server, and reports every outcome to the game through the bridge's
 * "withdraw" callback. A withdraw call sets a busy flag, passes through several local checks, and
 * then posts the request; every path ends in sendWithdrawResult. That method may first re-fetch
 * the config, with up to three attempts, before onWithdrawComplete clears the busy flag. The first
 * checkConfigUpdate also asks the server for returned withdrawals, acknowledges them, credits
 * their amounts, and forces a config reload. It also serves paged withdrawal records and a flag
 * saying whether any limited item can be claimed now.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.zenbedex.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.WithdrawBack;
import com.valrera.android.xsbusi.module.WithdrawBackBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawServiceV3 extends BaseService<WithdrawConfigV3> {
    /**
     * Server response codes compared against respCode in the withdraw request's server-error
     * callback.
     */
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    private static final String RESPCODE_HASDRAW = "100008";
    /**
     * 10 * 60 * 1000 = 600,000 ms, so getGameConfig calls FMAgent.init at most once every ten
     * minutes.
     */
    private static final int FMAGENT_INIT_EXPERID = 10 * 60 * 1000;
    /**
     * Result codes sent to the game inside WithdrawResult; 0 means success.
     */
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WXBIND_ERROR = 1007;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;
    private static final int CODE_WITHDRAWSGIN_ERROR = 2001;
    /**
     * Set on the first checkConfigUpdate so the returned-withdrawal check runs only once per
     * instance.
     */
    private boolean hasCheckWithdrawBack;
    private long lastFMAgentInit = 0L;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * service; it delays config-refresh retries.
     */
    private Handler mHandler = new Handler();
    /**
     * Written by withdraw and reset by onWithdrawComplete from request callbacks, so both fields
     * are volatile; withdrawTTL holds the elapsedRealtime at which the current withdrawal started.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;

    public WithdrawServiceV3() {
    }

    @Override
    protected boolean isExpired() {
        // The config is stale when nothing is loaded or its timeStamp fails isToday, so a config
        // loaded yesterday expires today.
        return config == null || this.config.data == null
                || !this.isToday(this.config.timeStamp);
    }

    @Override
    public void checkConfigUpdate() {
        // The flag is set before the call, so a later checkConfigUpdate (including the one
        // withdrawBackClean makes) does not start checkWithdrawBack again.
        if (!this.hasCheckWithdrawBack) {
            this.hasCheckWithdrawBack = true;
            this.checkWithdrawBack();
        }

        super.checkConfigUpdate();
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // Params for the config request, used both by the base update and by
        // refreshWithdrawConfig.
        Map<String, Object> params = new HashMap<>();
        params.put("status", 0);
        return params;
    }

    public WithdrawConfigBean getGameConfig() {
        // While expired it starts an update and reports an error; callers get null and must ask
        // again later.
        if (this.isExpired()) {
            this.checkConfigUpdate();
            this.reportConfigError();
            return null;
        }

        if (System.currentTimeMillis() - this.lastFMAgentInit > FMAGENT_INIT_EXPERID) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            this.lastFMAgentInit = System.currentTimeMillis();
        }

        // The account is synced on each successful read, so the balance that withdraw and
        // hasWithdrawItem compare against stays current.
        ServiceManager.getService(GameDataService.class).syncUserAccount();
        return this.config.data;
    }

    public void withdraw(final int id) {
        // A second call within 90 s of the first is rejected with a toast. Example: a start at
        // elapsedRealtime 1,000,000 blocks a call at 1,050,000 (50,000 < 90,000), but a call at
        // 1,100,000 (100,000) logs ERROR_WITHDRAW_1008 and starts a new withdrawal.
        if ((this.withdrawDoing) && SystemClock.elapsedRealtime() - this.withdrawTTL < 90000) {
            try {
                JSONObject toast = new JSONObject();
                toast.put("msg", "提现正在进行中，请耐心等待");
                BridgeHelper.getBridge().XSSdkCallback("toast", toast.toString());
            } catch (Exception e) {

            }
            return;
        } else if (this.withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // The busy flag is set before the checks, so even the early-return paths below must end in
        // sendWithdrawResult to clear it.
        this.withdrawDoing = true;
        this.withdrawTTL = SystemClock.elapsedRealtime();
        if (!UnityNative.hasRegister()) {
            this.sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }

        // An empty value from FMAgent.onEvent stops the request; the result uses refresh false, so
        // it is reported at once.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            this.sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        WithdrawItemV3 withdrawItem = this.getWithdrawItemById(id);
        if (withdrawItem == null) {
            // Unknown ids and used-up items pass refresh true, so the config is fetched again
            // before the game is told.
            this.sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }

        // Only time-limited items (type 1) have a residue count. daysUp 1 selects the daily-limit
        // message; any other value selects the one-time message.
        if (this.hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            if (withdrawItem.daysUp == 1) {
                this.sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
            } else {
                this.sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            }

            return;
        }

        // Checked locally against GameDataService's amount, so a lacking balance never reaches the
        // server.
        if (withdrawItem.redBeans > ServiceManager.getService(GameDataService.class).getAmount()) {
            this.sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            // Request body: the FMAgent value, the item id as "n", and a fixed types value of 14.
            params.put("n", id);
            params.put("types", 14);
            this.postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestFail(String action, int errorCode, String msg) {
                    WithdrawServiceV3.this.onWithdrawReuqestError("" + msg, false);
                }

                @Override
                public void onPostRequestServerError(String respJson, String respCode, String msg) {
                    // 100008 reports an error and refreshes the config. 100025 also updates the
                    // local balance from the response's balanceStr before doing the same. Any
                    // other code reports without a refresh.
                    if (WithdrawServiceV3.RESPCODE_HASDRAW.equals(respCode)) {
                        WithdrawServiceV3.this.onWithdrawReuqestError("" + msg, true);
                    } else if (WithdrawServiceV3.RESPCODE_WAIT_WITHDRAW.equals(respCode)) {
                        try {
                            WithdrawBeanV3 bean = JSON.parseObject(respJson, WithdrawBeanV3.class);
                            if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.balanceStr)) {
                                int balance = Utils.getIntValue(bean.data.balanceStr);
                                // withdrawItem is captured from the enclosing method; its redBeans
                                // is the amount handed to onWithdraw along with the server's
                                // balance.
                                ServiceManager.getService(GameDataService.class).onWithdraw(withdrawItem.redBeans, balance);
                            }
                        } catch (Exception e) {

                        }
                        WithdrawServiceV3.this.onWithdrawReuqestError("" + msg, true);
                    } else {
                        WithdrawServiceV3.this.onWithdrawReuqestError("" + msg, false);
                    }
                }

                @Override
                public void onPostRequestSuccess(String action, WithdrawBeanV3 bean, String respData) {
                    // The local balance changes only when the response carries a non-empty
                    // balanceStr; the success result is sent either way with refresh true.
                    if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.balanceStr)) {
                        int balance = Utils.getIntValue(bean.data.balanceStr);
                        ServiceManager.getService(GameDataService.class).onWithdraw(withdrawItem.redBeans, balance);
                    }

                    WithdrawServiceV3.this.sendWithdrawResult(new WithdrawResult(WithdrawServiceV3.CODE_WITHDRAW_SUCCESS, "" + bean.msg, true));
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or posting the request; the error is
            // reported without a config refresh.
            this.onWithdrawReuqestError("提现异常", false);
        }
    }

    /**
     * Wraps any request failure as CODE_WITHDRAW_ERROR; refresh decides whether the config is
     * re-fetched before the game hears of it.
     */
    public void onWithdrawReuqestError(String msg, boolean refresh) {
        this.sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refresh));
    }

    private void sendWithdrawResult(WithdrawResult withdrawResult) {
        // Each result goes through here, so the busy flag is always cleared, either now or after
        // the refresh attempts end.
        if (withdrawResult.refresh) {
            this.refreshWithdrawConfig(withdrawResult, 3);
        } else {
            this.onWithdrawComplete(withdrawResult);
        }
    }

    /**
     * Makes up to retryCount attempts 2 s apart. With 3: a first failure schedules 2, a second
     * schedules 1, and a third sees 1 - 1 = 0, reports the result, and logs the error. The result
     * is sent whether or not the refresh succeeds.
     */
    private void refreshWithdrawConfig(final WithdrawResult withdrawResult, final int retryCount) {
        this.postRequest(this.getRequestAction(), this.getRequestParams(), new RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {
                if (retryCount - 1 > 0) {
                    WithdrawServiceV3.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WithdrawServiceV3.this.refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    WithdrawServiceV3.this.onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String respCode, String msg) {
                if (retryCount - 1 > 0) {
                    WithdrawServiceV3.this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WithdrawServiceV3.this.refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    WithdrawServiceV3.this.onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }

            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV3 newConfig, String respData) {
                // The fresh config replaces the old one and is stored through restoreConfig before
                // the result is sent, so the game reloads the updated items.
                WithdrawServiceV3.this.config = newConfig;
                WithdrawServiceV3.this.restoreConfig();
                WithdrawServiceV3.this.onWithdrawComplete(withdrawResult);
            }
        });
    }

    private void onWithdrawComplete(WithdrawResult result) {
        // Clearing the flag and TTL here lets the next withdraw pass the 90 s guard right away.
        this.withdrawDoing = false;
        this.withdrawTTL = 0L;
        BridgeHelper.getBridge().XSSdkCallback("withdraw", JSON.toJSONString(result));
    }

    /**
     * Linear scan returning the first item with a matching id; it returns null when no config or
     * data is loaded, or when no id matches.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        WithdrawItemV3 notFound = null;
        if (this.config == null || this.config.data == null) {
            return notFound;
        }
        Iterator<WithdrawItemV3> iterator = this.config.data.withdrawConfigs.iterator();
        while (iterator.hasNext()) {
            WithdrawItemV3 item = iterator.next();
            if (item.id == id) {
                return item;
            }
        }
        return notFound;
    }

    /**
     * maxId is passed through for paging. Both failure callbacks still build a WithdrawRecordList
     * carrying the error code and message, so the game always gets a "withdraw_record" callback.
     */
    public void getWithdrawRecord(int maxId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("maxId", maxId);
        this.postRequest("/withdraw/list", hashMap, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {
                WithdrawRecordList withdrawRecordList = new WithdrawRecordList();
                withdrawRecordList.code = "" + errorCode;
                withdrawRecordList.msg = msg;
                WithdrawServiceV3.this.sendWithdrawRecord(withdrawRecordList);
            }

            @Override
            public void onPostRequestServerError(String action, String respCode, String msg) {
                WithdrawRecordList withdrawRecordList = new WithdrawRecordList();
                withdrawRecordList.code = respCode;
                withdrawRecordList.msg = msg;
                WithdrawServiceV3.this.sendWithdrawRecord(withdrawRecordList);
            }

            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList withdrawRecordList, String respData) {
                WithdrawServiceV3.this.setRecordStatus(withdrawRecordList);
                WithdrawServiceV3.this.sendWithdrawRecord(withdrawRecordList);
            }
        });
    }

    // Maps server-side record statuses onto the statuses shown by the game.
    private void setRecordStatus(WithdrawRecordList withdrawRecordList) {
        // Statuses 4, 5, 10 and 11 become 2; statuses 0 and 3 become 6; any other value is left
        // unchanged. Example: records with statuses [0, 5, 7] become [6, 2, 7].
        if (withdrawRecordList != null && withdrawRecordList.data != null) {
            for (WithdrawRecord withdrawRecord : withdrawRecordList.data) {
                if (withdrawRecord.status != 4 && withdrawRecord.status != 5 && withdrawRecord.status != 10 && withdrawRecord.status != 11) {
                    if (withdrawRecord.status == 0 || withdrawRecord.status == 3) {
                        withdrawRecord.status = 6;
                    }
                } else {
                    withdrawRecord.status = 2;
                }
            }
        }
    }

    private void sendWithdrawRecord(WithdrawRecordList withdrawRecordList) {
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(withdrawRecordList));
    }

    /**
     * Failures are ignored; only a non-empty list of returned withdrawals leads to the clean-up
     * request.
     */
    public void checkWithdrawBack() {
        this.postRequest("/withdraw/back", new HashMap<>(), new RequestHandler<WithdrawBackBean>() {
            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String respCode, String msg) {

            }

            @Override
            public void onPostRequestSuccess(String action, WithdrawBackBean withdrawBackBean, String respData) {
                if (withdrawBackBean.data != null && withdrawBackBean.data.withdraws != null && !withdrawBackBean.data.withdraws.isEmpty()) {
                    WithdrawServiceV3.this.withdrawBackClean(withdrawBackBean.data.withdraws);
                }
            }
        });
    }

    /**
     * Sends only the ids, as a JSONArray of {"id": ...} objects; the amounts stay in the captured
     * list for the success callback.
     */
    private void withdrawBackClean(final List<WithdrawBack> withdrawBacks) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        JSONArray array = new JSONArray();
        try {
            for (WithdrawBack withdrawBack : withdrawBacks) {
                JSONObject json = new JSONObject();
                json.put("id", withdrawBack.id);
                array.put(json);
            }
        } catch (Exception e) {

        }
        hashMap.put("withdraws", array);
        this.postRequest("/withdraw/back/clean", hashMap, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String respCode, String msg) {

            }

            @Override
            public void onPostRequestSuccess(String action, BaseRespBean baseRespBean, String respData) {
                // Adds up amount over the entries whose returnd is true. Example: amounts "50"
                // (returned) and "30" (not returned) credit 50.
                int returnedAmount = 0;
                Iterator<WithdrawBack> iterator = withdrawBacks.iterator();
                while (iterator.hasNext()) {
                    WithdrawBack withdrawBack = iterator.next();
                    if (withdrawBack.returnd) {
                        returnedAmount += Utils.getIntValue(withdrawBack.amount);
                    }
                }

                ServiceManager.getService(GameDataService.class).onWithdrawBack(returnedAmount);
                // Clearing config makes isExpired true, and checkConfigUpdate runs the base update
                // without repeating the back check, since its flag is already set.
                WithdrawServiceV3.this.config = null;
                WithdrawServiceV3.this.checkConfigUpdate();
            }
        });
    }

    /**
     * Type 1 marks an item as time-limited, the only kind whose residue is checked.
     */
    private boolean hasTimeLimit(WithdrawItemV3 withdrawItem) {
        return withdrawItem.type == 1;
    }

    public boolean isWithdrawRedotShow() {
        return this.hasWithdrawItem();
    }

    /**
     * True only when some time-limited item still has residue above zero and costs no more than
     * the current amount; it is false when no config is loaded.
     */
    public boolean hasWithdrawItem() {
        if (this.config != null && this.config.data != null && this.config.data.withdrawConfigs != null) {
            for (WithdrawItemV3 item : this.config.data.withdrawConfigs) {
                if (this.hasTimeLimit(item) && item.residue > 0 && item.redBeans <= ServiceManager.getService(GameDataService.class).getAmount()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    protected String getRequestAction() {
        // Endpoint for both the base config update and refreshWithdrawConfig.
        return "withdraw/config/v4";
    }
}
