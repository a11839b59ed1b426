/*
 * Resolves the app's distribution channel by trying HumeSDK first, then a value cached in the
 * "xsbusisdk_common" preferences under EE_CHID, then WalleChannelReader, and falls back to
 * EE_DEFAUL. Only a value found by Walle is written to the cache, and a HumeSDK result is returned
 * without being stored.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.meituan.android.walle.WalleChannelReader;
import com.valrera.android.sdk.ValreRaApplication;

public class ChannelTools {

    private static final String CHANNEL_DEFAULT = "EE_DEFAUL";
    private static final String KEY_CHANNEL = "EE_CHID" ;

    /**
     * Needs ValreRaApplication.mApplication to be set; if it is null, the exception is swallowed
     * and the default channel is returned.
     */
    public static String getChannel() {
        try {
            String channel = HumeSDK.getChannel(ValreRaApplication.mApplication);
            if (TextUtils.isEmpty(channel)){
                SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
                channel = sharedPreferences.getString(KEY_CHANNEL, "");
                if (TextUtils.isEmpty(channel)){
                    channel = WalleChannelReader.getChannel(ValreRaApplication.mApplication);
                    if (!TextUtils.isEmpty(channel)){
                        // commit() writes synchronously, so the next call finds the cached value
                        // and does not read it through Walle again.
                        sharedPreferences.edit().putString(KEY_CHANNEL, channel).commit();
                    }
                }
            }
            if (!TextUtils.isEmpty(channel)){
                return  channel;
            }
        } catch (Exception e){
        }
        return CHANNEL_DEFAULT;
    }

}
