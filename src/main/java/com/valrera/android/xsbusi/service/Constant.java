/*
 * Shared string constants, each a slash-separated action path naming one configuration or report
 * request.
 */
package com.valrera.android.xsbusi.service;

public class Constant {
    public static final String ACTION_CHECKCONFIG = "check/conf";
    public static final String ACTION_DAILYBONUS = "dividend/config";
    public static final String ACTION_AD_MONSTER_CONFIG = "monster/config";
    /**
     * Among these actions, only this one ends in report rather than config or conf.
     */
    public static final String ACTION_AD_MONSTER_REPORT = "monster/report";
    public static final String ACTION_REDPACKET_CONFIG = "red/config";
}
