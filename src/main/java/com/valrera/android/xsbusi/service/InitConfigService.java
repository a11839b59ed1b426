/*
 * Holds the InitConfig fetched from Constant.ACTION_CHECKCONFIG and gives each setting a fallback
 * for when nothing has loaded. Getters follow two patterns: some fall back only when the config is
 * null and otherwise return the stored field even if it is 0 or false, while others also treat a 0
 * field as unset. getDeepHours turns to getDeepCpmHour when DeepService reports CPM mode. The
 * expired flag stays true until one update succeeds, after which no refresh is asked for.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.InitConfig;

public class InitConfigService extends BaseService<InitConfig> {
    /**
     * No time limit is applied; after one successful update the config is not fetched again while
     * this instance lives.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    /**
     * Defaults to 100 only when no config is loaded; a loaded 0 is returned as 0, and the two
     * getters below follow the same pattern.
     */
    public int getRandomBefore() {
        if (config != null) {
            return config.beforead;
        } else {
            return 100;
        }
    }


    public int getRandomAfter() {
        if (config != null) {
            return config.afterad;
        } else {
            return 100;
        }
    }

    public int getRandomRewardPage() {
        if (config != null) {
            return config.rewardpage;
        } else {
            return 100;
        }
    }

    /**
     * Before loading there is no interval (0); a loaded value is returned as is.
     */
    public int getRewardAdInterval() {
        if (config != null) {
            return config.adInterval;
        } else {
            return 0;
        }
    }

    public int getInterAdInterval() {
        if (config != null) {
            return config.interInterval;
        } else {
            return 0;
        }
    }

    public int getFakeFullInterval() {
        // A 0 field counts as unset: fakeFullInterval 0 gives 15, 20 gives 20.
        if (config == null || config.fakeFullInterval == 0) {
            return 15;
        } else {
            return config.fakeFullInterval;
        }
    }

    /**
     * Banner, float, bidding, splash and bonus all default to open before loading, while ranking,
     * task and rnCheck default to closed.
     */
    public boolean isBannerOpen() {
        if (config != null) {
            return config.bannerOpen;
        } else {
            return true;
        }
    }

    public boolean isFloatOpen() {
        if (config != null) {
            return config.floatOpen;
        } else {
            return true;
        }
    }

    public boolean isBiddingOpen() {
        if (config != null) {
            return config.biddingOpen;
        } else {
            return true;
        }
    }

    public int getFullInterval() {
        // As with the fake full interval, 0 maps to the default, here 40.
        if (config == null || config.fullInterval == 0) {
            return 40;
        } else {
            return config.fullInterval;
        }
    }

    public boolean isSplashOpen() {
        if (config != null) {
            return config.splashOpen;
        } else {
            return true;
        }
    }

    public boolean isBonusOpen() {
        if (config != null) {
            return config.bonusOpen;
        } else {
            return true;
        }
    }

    /**
     * A loaded 0 is returned as 0, unlike getDeepLevel, which turns 0 into 4.
     */
    public int getKeyLevel() {
        if (config != null) {
            return config.keyLevel;
        } else {
            return 3;
        }
    }


    public int getDeepLevel() {
        if (config == null || config.deepLevel == 0) {
            return 4;
        } else {
            return config.deepLevel;
        }
    }

    public int getDeepHours() {
        // In CPM mode the hour window comes from deepCPMHour (0 gives 1); in other modes from
        // deepHours (0 gives 24).
        if (ServiceManager.getService(DeepService.class).getDeepMode().equals(DeepService.DEEP_MODE_CPM)) {
            return getDeepCpmHour();
        }
        if (config == null || config.deepHours == 0) {
            return 24;
        } else {
            return config.deepHours;
        }
    }

    public int getDeepCpm() {
        // Each deep threshold below treats 0 as unset: deepCPM 0 gives 50, deepVideo 0 gives 15.
        if (config == null || config.deepCPM == 0) {
            return 50;
        } else {
            return config.deepCPM;
        }
    }

    public int getDeepVideo() {
        if (config == null || config.deepVideo == 0) {
            return 15;
        } else {
            return config.deepVideo;
        }
    }

    public int getDeepCpmHour() {
        if (config == null || config.deepCPMHour == 0) {
            return 1;
        } else {
            return config.deepCPMHour;
        }
    }

    public boolean getRankingOpen() {
        if (config != null) {
            return config.rankingOpen;
        } else {
            return false;
        }
    }

    public boolean getTaskOpen() {
        if (config != null) {
            return config.taskOpen;
        } else {
            return false;
        }
    }

    public boolean needRNCheck() {
        if (config != null) {
            return config.rnCheck;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 0 before loading; a loaded value is returned as is.
     */
    public int getWithOutRN() {
        if (config != null) {
            return config.withOutRN;
        } else {
            return 0;
        }
    }

    @Override
    protected String getRequestAction() {

        return Constant.ACTION_CHECKCONFIG;
    }
}
