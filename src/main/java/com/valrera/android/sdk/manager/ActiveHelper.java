/*
 * Reports ad activation and reward events. onActive posts an activation record to the server and
 * then forwards an ACTIVE_VIDEO event to the Unity side, while onReward only forwards
 * ACTIVE_REWARD. Both build their JSON by hand and drop any exception silently.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import org.json.JSONObject;

public class ActiveHelper {
    public static void onActive(String adId,String transId, int adn, String adSourceId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            jsonObject.put("adId", adId);
            jsonObject.put("transId", transId);
            jsonObject.put("adSourceId", adSourceId);
            jsonObject.put("adn", adn);
            // No callback is passed, so the outcome of this post is never observed; the Unity
            // event below is sent without waiting for it.
            HttpRequestHelper.post("add/active/v2", jsonObject.toString(), null);

            JSONObject resData = new JSONObject();
            resData.put("adId",adId);
            resData.put("transId",transId);
            resData.put("adSourceId",adSourceId);
            // adn goes to Unity as a string, so 3 becomes "3", while the server payload above
            // keeps it numeric.
            resData.put("adn",""+adn);
            UnityNative.OnEventString("ACTIVE_VIDEO",resData.toString());

        } catch (Exception e) {
        }
    }

    public static void onReward(String adId,String transId, int adn, String adSourceId) {
        try {
            JSONObject resData = new JSONObject();
            resData.put("adId",adId);
            resData.put("transId",transId);
            resData.put("adSourceId",adSourceId);
            resData.put("adn",""+adn);
            UnityNative.OnEventString("ACTIVE_REWARD",resData.toString());
        } catch (Exception e) {

        }
    }


}
