/*
 * Returns the UnityBridge singleton typed as CallbackApi, and the ad and activity code send all
 * their bridge callbacks through it.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.bridge.unity.UnityBridge;

public class BridgeHelper {
    public static CallbackApi getBridge(){
        return UnityBridge.getInstance();
    }
}
