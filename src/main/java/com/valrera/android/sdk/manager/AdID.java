/*
 * Maps an ad type string to its placement id, and lets the current channel from ChannelTools
 * override the built-in default through static maps. Only the second reward placement bypasses the
 * lookup and has one fixed id.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class AdID {

    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";

    //reward
    private static final String REWARD_PLACEMENTID = "YOUR_REWARD_PLACEMENT_ID";
    //full
    private static final String FULL_PLACEMENTID = "YOUR_FULL_PLACEMENT_ID";
    //interstitial
    private static final String INTERSTITIAL_PLACEMENTID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    //banner
    private static final String BANNER_PLACEMENTID = "YOUR_BANNER_PLACEMENT_ID";
    //native
    private static final String NATIVE_PLACEMENTID = "YOUR_NATIVE_PLACEMENT_ID";

    //reward2
    private static final String REWARD_PLACEMENTID2 = "YOUR_REWARD2_PLACEMENT_ID";


    /**
     * Channel-to-placement overrides; both maps start empty and are public, so entries must be
     * added before getAdID runs for them to apply.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<String, String>();
    public static HashMap<String, String> hashMapReward = new HashMap<String, String>();


    /**
     * Unknown types return null, and a null type throws NullPointerException because equals is
     * called on it. A null channel falls back to the default, since HashMap accepts a null key.
     * Example: "reward_video" with a channel that has no entry in hashMapReward returns the
     * default reward id.
     */
    public static String getAdID(String type) {

        String channel = ChannelTools.getChannel();

        if (type.equals(FULL_VIDEO)) {
            if (hashMapFull.get(channel) == null) {
                return FULL_PLACEMENTID;
            } else {
                return hashMapFull.get(channel);
            }
        } else if (type.equals(REWARD_VIDEO)) {
            if (hashMapReward.get(channel) == null) {
                return REWARD_PLACEMENTID;
            } else {
                return hashMapReward.get(channel);
            }
        } else if (type.equals(INTERSTITIAL)) {
            if (hashMapReward.get(channel) == null) {
                return INTERSTITIAL_PLACEMENTID;
            } else {
                return hashMapReward.get(channel);
            }
        } else if (type.equals(NATIVE_AD)) {
            if (hashMapReward.get(channel) == null) {
                return NATIVE_PLACEMENTID;
            } else {
                return hashMapReward.get(channel);
            }
        } else if (type.equals(BANNER_AD)) {
            if (hashMapReward.get(channel) == null) {
                return BANNER_PLACEMENTID;
            } else {
                return hashMapReward.get(channel);
            }
        }
        return null;
    }

    public static void init() {
    }

    /**
     * No channel lookup: this always returns its fixed id.
     */
    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;
    }


}
