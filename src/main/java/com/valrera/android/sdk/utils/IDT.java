/*
 * Fetches the device OAID through MdidSdkHelper and caches it in the "xsbusisdk_common"
 * preferences under "diao". init starts the request on API 21 and above, OnSupport stores the
 * result when the SDK reports support, and getDeviceID reads the cached value. getDeviceID returns
 * "" until OnSupport has stored something, so it is only useful after init's callback has run.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.valrera.android.sdk.ValreRaApplication;

public class IDT implements IIdentifierListener {


    public static void init(Context context){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                IDT idt = new IDT();
                idt.initDeviceId(context);
            }
        }catch (Throwable e){

        }
    }


    private void initDeviceId(Context context){
        // Passing this as the listener routes the SDK's answer to OnSupport.
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (isSupport){
            try {
                String oaid = supplier.getOAID();
                SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("diao", oaid).commit();
            }catch (Throwable e){
            }
        }
    }

    /**
     * Reads through ValreRaApplication.mApplication and returns "" on any error or when nothing is
     * cached.
     */
    public static String getDeviceID(Context context){
        String oaid = "";
        try {
            SharedPreferences sharedPreferences = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            oaid = sharedPreferences.getString("diao", "");
        }catch (Throwable e){
        }
        return oaid;
    }
}
