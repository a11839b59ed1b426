/*
 * Delivers SDK callbacks to the game engine through reflection, covering Unity and, when present,
 * Cocos2dx. The single instance looks up UnityPlayer.UnitySendMessage and a Cocos2dxActivity
 * callback once, and either lookup may fail and leave its field null. XSSdkCallback wraps action
 * and data in one JSON object and posts it to the main thread for Unity, then calls the Cocos
 * method directly with the raw strings. setMainGameActivity must run first for the Cocos path,
 * which uses that activity as the receiver.
 */
package com.valrera.android.xsbusi.bridge.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge implements CallbackApi {
    /**
     * Created lazily by getInstance on first use.
     */
    private static UnityBridge callbackApi;
    /**
     * Null when the Unity lookup fails; XSSdkCallback then skips the Unity path.
     */
    private Method mCallback;
    private Method cocosCallback;
    private Handler handler;
    /**
     * Static and weak, so the stored activity can still be collected. It is shared by whichever
     * instance is used.
     */
    private static WeakReference<Activity> mainGameActivity;

    public static UnityBridge getInstance() {
        if (callbackApi == null) {
            callbackApi = new UnityBridge();
        }
        return callbackApi;
    }

    private UnityBridge() {
        try {
            // initialize=false loads the class without running its static initializers. handler is
            // created only after both lookups succeed, so a non-null handler means mCallback is
            // set.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer", false, XSBusi.context.getClassLoader());
            mCallback = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            mCallback.setAccessible(true);
            handler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_UnityBridge", e);
        }

        // Cocos2dx callback, used when present
        try {
            // This lookup is independent of the Unity one. Failure is ignored and leaves
            // cocosCallback null.
            Class<?> cocosActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false, XSBusi.context.getClassLoader());
            cocosCallback = cocosActivityClass.getDeclaredMethod("callback", String.class, String.class);
            cocosCallback.setAccessible(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void XSSdkCallback(final String action, final String jsonData) {
        if (mCallback != null && handler != null) {
            try {
                // Parsing and UnitySendMessage run on the main thread via the handler, not on the
                // caller's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("action", action);
                            if (!TextUtils.isEmpty(jsonData)) {
                                Object o = null;
                                // Only data starting with '{' or '[' is attached. For example,
                                // action "pay" with data "ok" sends {"action":"pay"} and no
                                // jsonData. Malformed JSON throws, is logged, and that callback is
                                // not delivered.
                                if (jsonData.startsWith("{")) {
                                    o = new JSONObject(jsonData);
                                } else if (jsonData.startsWith("[")) {
                                    o = new JSONArray(jsonData);
                                }
                                if (o != null) {
                                    object.put("jsonData", o);
                                }
                            }
                            // The method is static, so the receiver is null. The arguments are
                            // target object "XSSdkCallback", method "callback" and the message.
                            mCallback.invoke(null, "XSSdkCallback", "callback", object.toString());
                        } catch (Exception e) {
                            XSSDKDebug.onError("ERROR_XSSdkCallback_"+action + ":" + jsonData + ":" + e.getClass().getName(), e);
                        }}
                });
            }catch (Exception e){
            }
        }

        try {
            // Runs synchronously on the calling thread with the unparsed strings. If the Cocos
            // method was not found or no activity was set, the resulting exception is caught and
            // ignored.
            cocosCallback.invoke(mainGameActivity.get(), action, jsonData);
        } catch (Exception e) {
        }
    }

    @Override
    public void setMainGameActivity(Activity act ){
        // Replaces any earlier activity reference.
        mainGameActivity= new WeakReference<>(act);
    }
}
