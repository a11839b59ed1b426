/*
 * Daily-bonus config service whose cached config is refetched once it is missing or its server
 * timestamp is no longer today, and whose bonus value falls back to 50元 until a config is loaded.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.bean.DailyBonusConfigBean;

public class BonusService extends BaseService<DailyBonusConfigBean> {

    @Override
    protected boolean isExpired() {
        return config == null || config.data == null || !isToday(config.timeStamp);
    }

    public String getBonusValue() {
        if (config == null || config.data == null) {
            return "50元";
        }
        return config.data.ultimateAmount + "元";
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_DAILYBONUS;
    }
}
