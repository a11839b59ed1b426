/*
 * Withdraws in-game balance against server-configured cash-out items and reports each outcome to
 * the game through the bridge's "withdraw" callback. A daily config of WithdrawItem entries is
 * fetched on demand, and getGameConfig also re-initialises FMAgent, whose onEvent token must be
 * non-empty before withdraw posts its request. The withdraw request callbacks change the cached
 * items in place and adjust the GameDataService balance. The first checkConfigUpdate also asks the
 * server for returned withdrawals, confirms them, credits them back and forces a config reload.
 * Withdrawal records are fetched separately, and their statuses are remapped before being
 * forwarded.
 */
package com.valrera.android.xsbusi.service;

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
import com.valrera.android.xsbusi.module.WithdrawBean;
import com.valrera.android.xsbusi.module.WithdrawConfig;
import com.valrera.android.xsbusi.module.WithdrawItem;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawService extends BaseService<WithdrawConfig> {

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), the shortest gap between two
     * FMAgent.init calls made from getGameConfig.
     */
    private static final int   FMAGENT_INIT_EXPERID = 10 * 60 * 1000;
    /**
     * Starts at 0, so the first getGameConfig on fresh config always runs FMAgent.init, because
     * the current time is far past 600000.
     */
    private              long  lastFMAgentInit      = 0L;
    /**
     * Lets checkWithdrawBack run once per service instance, so the refresh that withdrawBackClean
     * triggers does not start another back check.
     */
    private              boolean hasCheckWithdrawBack;

    @Override
    protected boolean isExpired() {
        // The config is stale when nothing is cached, it has no item list, or its timestamp fails
        // the inherited isToday test, so it is fetched again at least once per day.
        return config==null  || config.data==null  || !isToday(config.timeStamp);
    }

    @Override
    protected String getRequestAction() {
        return "withdraw/config/v2";
    }

    @Override
    public void checkConfigUpdate() {
        // Flag is set before the request so that re-entrant calls, such as the one from
        // withdrawBackClean, skip the back check.
        if (!hasCheckWithdrawBack){
            hasCheckWithdrawBack = true;
            checkWithdrawBack();
        }
        super.checkConfigUpdate();
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("status",0);
        return params;
    }

    public List<WithdrawItem> getGameConfig(){

        // When stale, a refresh is started and null is returned, so callers must handle null and
        // ask again once the config arrives.
        if (isExpired()){
            checkConfigUpdate();
            reportConfigError();
            return null;
        }

        // FMAgent is initialised here, at most once per interval, so that withdraw can later get a
        // non-empty token from FMAgent.onEvent.
        if (System.currentTimeMillis()-lastFMAgentInit > FMAGENT_INIT_EXPERID ){
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }

        return config.data;
    }

    //提现码大于1000 为错误码，比如黑盒错误 未绑定微信等
    private static final int CODE_BLACKBOX_ERROR = 1001 ;
    private static final int CODE_ITEM_ERROR = 1002 ;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003 ;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004 ;
    private static final int CODE_ITEM_NOTENOUGH_ERROR    = 1005 ;
    private static final int CODE_WITHDRAW_ERROR    = 1006 ;
    private static final int CODE_WXBIND_ERROR    = 1007 ;

    private static final int CODE_WITHDRAWSGIN_ERROR = 2001 ;
    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0 ;

    /**
     * 已经提现过
     */
    private static final String RESPCODE_HASDRAW = "100008";

    /**
     * Server code treated like RESPCODE_HASDRAW, except that the balance is also deducted because
     * the payout is pending.
     */
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    //0 提现成功，允许继续
    private static final int CODE_WITHDRAW_SUCCESS = 0 ;







    /**
     * Checks run in order: the account must be registered, the FMAgent token must be present, the
     * item must be known, a once-only item must not be drawn, and the balance must cover non-Fuli
     * items. Each failure sends one result and returns before any request is made.
     */
    public void withdraw(int id){

        //先要判断 登录相关
        if (!UnityNative.hasRegister()){
            //未绑定，需先绑定微信
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR,"请先绑定微信",false));
            return;
        }

        // check
        String blackBox = FMAgent.onEvent(XSBusi.context);
        // An empty token usually means FMAgent has not finished initialising; forceReload is false
        // here.
        if (TextUtils.isEmpty(blackBox)){
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR,"正在检测支付环境，请稍后重试。",false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }
        // The lookup only searches the cached config, so an unknown id or an empty cache both end
        // as CODE_ITEM_ERROR.
        final WithdrawItem withdrawItem = getWithdrawItemById(id);
        if (withdrawItem==null){
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR,"提现额度未开启",true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        // Fuli items (type 2) are also once-only, so they are blocked here when draw is already
        // true.
        if (isOnceOnly(withdrawItem) && withdrawItem.draw){
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR,"您已领取该福利",true));
            return;
        }

        // 豆子余额不足的以 余额不足提示
        final int beansNeed = (int) (Utils.getFloatValue(withdrawItem.amount) * 10000f);
        // Amounts are scaled by 10000 and truncated by the int cast, e.g. "1" needs 10000 beans
        // and "0.5" needs 5000. Fuli items skip the balance test entirely.
        if (!isFuli(withdrawItem) && beansNeed > ServiceManager.getService(GameDataService.class).getAmount()){
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR,"余额不足",true));
            return;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox",blackBox);
            // The item id is sent as "n" and the FMAgent token as "blackBox".
            params.put("n",id);
            params.put("types",8);   //固定为8
            postRequest("withdraw", params, new BaseService.RequestHandler<WithdrawBean>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBean bean, String respData) {
                    // A null data field marks success. A non-null data field carries updated
                    // unlock conditions and is reported as CODE_WITHDRAW_ERROR.
                    if (bean.data == null) {
                        //提现成功 先删减一下 金币
                        if (!isFuli(withdrawItem)) {
                            ServiceManager.getService(GameDataService.class).onWithdraw(beansNeed);
                        }
                        if (isOnceOnly(withdrawItem)) {
                            withdrawItem.draw = true;
                        }
                        // Called after the item is changed in place, so the stored config reflects
                        // the new draw flag.
                        restoreConfig();
                        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + bean.msg, true));
                    } else {
                        // condition update
                        withdrawItem.userCondition = Utils.getIntValue(bean.data.userCondition);
                        // Copies the server's condition fields onto the cached item so the next
                        // config read shows why the withdrawal was refused.
                        withdrawItem.showCondition = Utils.getIntValue(bean.data.showCondition);
                        withdrawItem.signEd = bean.data.signEd ;
                        withdrawItem.taskId = Utils.getIntValue(bean.data.taskId);
                        withdrawItem.info = bean.data.info ;
                        restoreConfig();
                        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR,"" + bean.msg,true));
                    }
                }

                @Override
                public void onPostRequestFail(String action, int errorCode, String msg) {
                    onWithdrawReuqestError(""+msg ,false);
                }

                @Override
                public void onPostRequestServerError(String respJson, String errorCode, String msg) {
                    //特殊处理 一些错误
                    if (RESPCODE_HASDRAW.equals(errorCode) || RESPCODE_WAIT_WITHDRAW.equals(errorCode)){

                        // Both codes mean the server already holds a withdrawal for this item, so
                        // a once-only item is marked drawn locally to match.
                        if (isOnceOnly(withdrawItem)) {
                            withdrawItem.draw = true;
                        }
                        restoreConfig();
                        //等待提现中，按已提现扣减余额
                        if (RESPCODE_WAIT_WITHDRAW.equals(errorCode) && !isFuli(withdrawItem)) {
                            // Only the pending code deducts beansNeed. RESPCODE_HASDRAW does not
                            // deduct, because that withdrawal was already counted.
                            ServiceManager.getService(GameDataService.class).onWithdraw(beansNeed);
                        }

                        onWithdrawReuqestError(""+msg,true);
                    }else {
                        onWithdrawReuqestError(""+msg,false);
                    }
                }
            });
        }catch (Exception e){
            // Catches only exceptions thrown while the request is set up; failures inside the
            // callbacks are not caught here.
            onWithdrawReuqestError("提现异常",false);
        }
    }

    /**
     * Every request-level failure is reported as CODE_WITHDRAW_ERROR, with the caller choosing
     * forceReload.
     */
    public void onWithdrawReuqestError(String msg,boolean forceReload){
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR,msg,forceReload));
    }

    private void sendWithdrawResult(WithdrawResult result){
        // The result is serialised to JSON and sent to the game under the "withdraw" key.
        BridgeHelper.getBridge().XSSdkCallback("withdraw", JSON.toJSONString(result));
    }

    /**
     * Linear search; if two items share an id, the first one in config order wins.
     */
    private WithdrawItem getWithdrawItemById(int id) {
        if (config == null || config.data == null) {
            return null;
        }
        for (WithdrawItem item : config.data) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }


    /**
     * maxId is passed to the server as-is to page the record list. Success and both failure paths
     * each send exactly one "withdraw_record" callback.
     */
    public void getWithdrawRecord(int maxId){
        Map<String, Object> params = new HashMap<>();
        params.put("maxId",maxId);
        postRequest("/withdraw/list", params, new BaseService.RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList respBean, String respData) {
                // Statuses are remapped before sending, so the game only ever sees the remapped
                // values.
                setRecordStatus(respBean);
                sendWithdrawRecord(respBean);
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {
                // Failures are wrapped in an empty list carrying the code and message, so the game
                // receives the same shape as on success.
                WithdrawRecordList recordList = new WithdrawRecordList();
                recordList.code = ""+errorCode;
                recordList.msg  = msg ;
                sendWithdrawRecord(recordList);
            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String msg) {
                WithdrawRecordList recordList = new WithdrawRecordList();
                recordList.code = errorCode;
                recordList.msg  = msg ;
                sendWithdrawRecord(recordList);
            }
        });
    }

    /**
     * 状态 4、5、10、11 归为 2，状态 0、3 归为 6，其余不变
     */
    private void setRecordStatus(WithdrawRecordList respBean) {
        if (respBean!=null && respBean.data!=null){
            for (WithdrawRecord wr : respBean.data) {
                // For example, a status of 10 becomes 2 and a status of 3 becomes 6, while a
                // status of 1 is left unchanged.
                if (wr.status == 4 || wr.status == 5 || wr.status == 10 || wr.status == 11) {
                    wr.status = 2;
                    continue;
                }
                if (wr.status == 0 || wr.status == 3) {
                    wr.status = 6;
                    continue;
                }
            }
        }
    }

    private void sendWithdrawRecord(WithdrawRecordList recordList){
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record",JSON.toJSONString(recordList));
    }


    /**
     * Asks the server for withdrawals that came back. A non-empty list is passed on for
     * confirmation, and failures are ignored.
     */
    public void checkWithdrawBack(){
        postRequest("/withdraw/back", new HashMap<>(), new BaseService.RequestHandler<WithdrawBackBean>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawBackBean respBean, String respData) {
                if (respBean.data!=null && respBean.data.withdraws!=null && !respBean.data.withdraws.isEmpty()){
                    withdrawBackClean(respBean.data.withdraws);
                }
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String msg) {

            }
        });
    }

    /**
     * Confirms the returned withdrawals by id. Balance is credited only after the server accepts
     * the clean request.
     */
    private void withdrawBackClean(final List<WithdrawBack> withdrawBacks){
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();

        try {
            // An exception while building the array stops the loop, and the items added so far are
            // still sent.
            for (WithdrawBack b: withdrawBacks) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",b.id);
                jsonArray.put(jsonObject);
            }
        }catch (Exception e){}

        params.put("withdraws",jsonArray);
        postRequest("/withdraw/back/clean", params, new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String respData) {
                // Only entries with returnd set are summed, e.g. amounts "3000" (returnd) and
                // "2000" (not returnd) credit 3000. The credit call is made even when the total is
                // 0.
                int totalBack = 0 ;
                for (WithdrawBack b: withdrawBacks) {
                    if (b.returnd){
                        totalBack += Utils.getIntValue(b.amount);
                    }
                }
                ServiceManager.getService(GameDataService.class).onWithdrawBack(totalBack);
                //强制刷新 配置，条件
                config = null  ;
                // Clearing config makes isExpired true, so this call refetches the config;
                // hasCheckWithdrawBack stops a repeat back check.
                checkConfigUpdate();
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String msg) {

            }
        });
    }


    /**
     * Type 2 items use no balance: they skip the balance test and are never deducted.
     */
    private boolean isFuli(WithdrawItem item){
        return item.type == 2 ;
    }

    /**
     * Types 1 and 2 can be drawn only once, tracked by the item's draw flag.
     */
    private boolean isOnceOnly(WithdrawItem item){
        return item.type == 1 || item.type == 2;
    }

}
