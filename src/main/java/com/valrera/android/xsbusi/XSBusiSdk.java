/*
 * Static entry points that game code calls for red packets, withdrawal, bonus, ranking and task
 * features. Almost every method fetches a service from ServiceManager on each call and delegates
 * to it, so this class holds no state of its own. Config getters turn the service's object into a
 * JSON string with fastjson, and other getters return values or objects directly. The withdraw,
 * record and bind calls return nothing, so any outcome comes back to the caller by some other
 * route.
 */
package com.valrera.android.xsbusi;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.view.RankHelper;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;
import com.valrera.android.xsbusi.view.task.DownloadActivity;

/**
 * XSBusiSdk
 * 游戏sdk。包含用户现金提现，红包数据等
 * @className XSBusiSdk
 */
public class XSBusiSdk {

    /**
     * 获得 配置id 对应的红包数据
     * @param configId 配置id
     */
    public static String getRedPacketRewardConfig(int configId) {
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        // The second argument is fixed at 0. The service's result is serialized with fastjson, so
        // the caller receives text rather than the config object.
        return JSON.toJSONString(service.getRedPacketRewardConfig(configId, 0));
    }

    /**
     * 获得红包奖励
     * @param configId 配置id
     * @param watchAvd 使用看广告奖励

     */
    public static void getRedPacketReward(String configId, boolean watchAvd) {
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        // Passes both arguments through unchanged; watchAvd selects the ad-watching reward path
        // inside the service.
        service.getRedPacketReward(configId, watchAvd);
    }

    /**
     * 关闭红包 关闭红包
     * @param configId 配置id
     */
    public static void onRedPacketClosed(String configId){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        service.onRedPacketClosed(configId);
    }

    public static int getBeansAmount(){
        // The bean amount comes from GameDataService, not from RedPacketService like the
        // surrounding red-packet calls.
        GameDataService service = ServiceManager.getService(GameDataService.class);
        return service.getAmount();
    }
    public static int getCombineReward() {
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        return service.getCombineReward();
    }

    public static RedPacketItem getRedPacketItemBySource(int sourceId){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        // Returns the RedPacketItem object itself, not JSON, unlike getRedPacketRewardConfig.
        return service.getRedPacketItemById(sourceId);
    }

    /**
     * 获取当前现金提现信息
     */
    public static String getWithdrawConfig() {
        WithdrawService service = ServiceManager.getService(WithdrawService.class);
        // Reads from WithdrawService. getNewWithdrawConfig reads a method of the same name from
        // WithdrawServiceV3 instead.
        return JSON.toJSONString(service.getGameConfig());
    }


    public static boolean isWXBind() {
        // Bound state is read from UnityNative rather than from a service.
        return UnityNative.hasRegister();
    }

    /**
     * 跳转到微信绑定
     */
    public static void wxBind() {
        // Hands the flow to the WxHandler singleton and gives no result back to the caller.
        WxHandler.getInstance().wxLoginWithdraw();
    }


    /**
     * The three cooldown getters pass through the service's long values unchanged; their unit is
     * set by RedPacketService.
     */
    public static long getFloatRewardCD(){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        return service.getFloatCDTime();
    }
    public static long getCDRewardCD(){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        return service.getCDRewardCD();
    }
    public static long getRedCarCD(){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        return service.getRedCarCD();
    }

    public static void onRedPacketOpen(String configId){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        service.onRedPacketOpen(configId);
    }


    /**
     * 获取当前现金提现信息
     */
    public static String getNewWithdrawConfig() {
        WithdrawServiceV3 service = ServiceManager.getService(WithdrawServiceV3.class);
        return JSON.toJSONString(service.getGameConfig());
    }

    /**
     * 绑定或提现
     */
    public static void withdraw(int rewardTempId) {
        WithdrawServiceV3 service = ServiceManager.getService(WithdrawServiceV3.class);
        // No result is returned here; the service handles both binding and withdrawal for the
        // given template id.
        service.withdraw(rewardTempId);
    }

    /**
     * 获取提现记录
     */
    public static void getWithdrawRecord(int page) {
        WithdrawServiceV3 service = ServiceManager.getService(WithdrawServiceV3.class);
        // Page number is passed through; the records are not returned by this method.
        service.getWithdrawRecord(page);
    }

    /**
     * 小红点是否展示
     */
    public static boolean isWithdrawRedotShow() {
        WithdrawServiceV3 service = ServiceManager.getService(WithdrawServiceV3.class);
        return service.isWithdrawRedotShow();
    }

    /**
     * 上报用户等级
     */
    public static void reportUserLevel(int userLevel){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        service.reportUserLevel(userLevel);
    }

    /**
     * 上报拥有钻石
     * @param totalDiamond 当前用户拥有的钻石总量
     */
    public static void reportDiamond(int totalDiamond){
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        service.reportDiamond(totalDiamond);
    }

    /**
     * 奖励池是否开启
     */
    public static boolean isBonusShow() {
        // The open flag comes from InitConfigService, while the amount below comes from
        // BonusService as a string.
        return ServiceManager.getService(InitConfigService.class).isBonusOpen();
    }

    /**
     * 获取奖励池奖励金额
     */
    public static String getBonusAmount() {
        BonusService service = ServiceManager.getService(BonusService.class);
        return service.getBonusValue();
    }

    public static void harvest() {
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        service.harvest();
    }

    public static boolean isRankingOpen(){
        return ServiceManager.getService(InitConfigService.class).getRankingOpen();
    }

    public static void openRanking(){
        // The popup shows only while the first-open flag is unset. The flag is then set on every
        // call, so later calls skip the popup for as long as hasFirstOpenGame reports it.
        if (!UnityNative.hasFirstOpenGame()){
            RankHelper.showRankPopup();
        }
        UnityNative.setFirstOpenGame();
    }

    public static boolean isTaskOpen(){
        return ServiceManager.getService(InitConfigService.class).getTaskOpen();
    }

    public static void  openTaskRedPackage(){
        // The activity held by AdVideoHelper.mainActivity serves as both the Intent's context and
        // the one that starts DownloadActivity.
        Intent intent  = new Intent(AdVideoHelper.mainActivity.get(), DownloadActivity.class);
        AdVideoHelper.mainActivity.get().startActivity(intent);
    }
}
