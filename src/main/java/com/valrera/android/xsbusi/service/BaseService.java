/*
 * Base for services that fetch a typed config bean from the server, cache its JSON in DataCenter,
 * and reload that cache on construction. The bean type is read from the subclass's generic
 * superclass and is also used as the cache key. postRequest merges common device fields with
 * per-call params, posts them, parses the reply into the handler's type and routes it to success,
 * server-error or failure callbacks. checkConfigUpdate requests only while isExpired holds, and
 * failures retry through onUpdateConfigFail.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class BaseService<T extends BaseRespBean> {
    public static final int REQUEST_ERROR_NETWORK = 1;
    public static final int REQUEST_ERROR_DATAERROR = 2;

    /**
     * Shared by all config fetches of this instance and never reset, so checkConfigUpdate issues
     * at most 3 requests in total after failures.
     */
    private int retryCount = 3;

    protected T config;
    private final Object lock = new Object();
    private Type serviceGenericType;
    private boolean hasReportError;

    /**
     * A bad or missing cache leaves config null, so the default isExpired triggers a fetch on the
     * first checkConfigUpdate.
     */
    public BaseService() {
        try {
            serviceGenericType = getServiceGenericType();
            String json = DataCenter.getString(serviceGenericType.toString(), null);
            if (!TextUtils.isEmpty(json)) {
                config = JSON.parseObject(json, serviceGenericType);
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_" + this.getClass().getSimpleName() + "_init", e);
        }
    }

    public void checkConfigUpdate() {
        if (!isExpired()) return;
        this.postRequest(getRequestAction(), getRequestParams(), new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T data, String respData) {
                BaseService.this.config = data;
                // The raw response body is cached, not a re-serialized bean.
                DataCenter.putString(serviceGenericType.toString(), respData);
                BaseService.this.onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String errMsg) {
                BaseService.this.onUpdateConfigFail();
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errMsg) {

            }

        });
    }

    /**
     * 将当前配置写回本地缓存
     */
    protected void restoreConfig() {
        if (config != null)
            DataCenter.putString(serviceGenericType.toString(), JSON.toJSONString(config));
    }

    /**
     * Wakes a single waiter in waitForUpdate; with the default isUpdateBlocked this and
     * waitForUpdate do nothing.
     */
    protected void onUpdateConfigSuccess() {
        if (isUpdateBlocked()) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    protected boolean isUpdateBlocked() {
        return false;
    }

    public void waitForUpdate() {
        if (isUpdateBlocked()) {
            try {
                synchronized (lock) {
                    lock.wait();
                }
            } catch (Exception e) {

            }
        }
    }

    protected void onUpdateConfigFail() {
        retryCount--;
        if (retryCount > 0)
            this.checkConfigUpdate();
    }

    /**
     * Subclasses must override this, because checkConfigUpdate calls it to build its request.
     */
    protected String getRequestAction() {
        throw new RuntimeException();
    }

    protected boolean isExpired() {
        return config == null;
    }

    /**
     * Assumes the subclass extends BaseService with a concrete type argument, as BonusService
     * does; otherwise the cast fails, and the constructor catches and reports the error.
     */
    protected Type getServiceGenericType() {
        if (serviceGenericType == null) {
            Type superClass = getClass().getGenericSuperclass();
            serviceGenericType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        }
        return serviceGenericType;
    }

    public JSONObject getRequestBaseData() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("phoneId", UnityNative.getPhoneID());
            jsonobj.put("mobileInfo", UnityNative.GetDeviceInfo());
            jsonobj.put("flag", UnityNative.GetRandomId());
            jsonobj.put("ab", UnityNative.GetUAParam());
            jsonobj.put("amount", ServiceManager.getService(GameDataService.class).getAmount());
        } catch (Exception e) {

        }
        return jsonobj;
    }

    /**
     * The params are added after the base fields, so a param with the same key replaces a base
     * field.
     */
    public <TK extends BaseRespBean> void postRequest(final String action, Map<String, Object> params, final RequestHandler<TK> requestHandler) {
        JSONObject jsonobj = getRequestBaseData();
        try {
            if (params != null && !params.isEmpty())
                for (Map.Entry<String, Object> item : params.entrySet()) {
                    jsonobj.put(item.getKey(), item.getValue());
                }
        } catch (Exception e) {
            UnityNative.OnEvent("ERROR_POSTREQUEST_PARAMS_" + action);
        }
        HttpRequestHelper.post(action, jsonobj.toString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String data) {
                try {
                    // When the handler was declared with the type variable T, as in
                    // checkConfigUpdate, the type argument prints as T and the service's own bean
                    // type is used instead.
                    Type rType = ((ParameterizedType) requestHandler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                    BaseRespBean respBean = JSON.parseObject(data, "T".equals(rType.toString()) ? serviceGenericType : rType);
                    //更新时间戳
                    if (respBean != null) {
                        ServiceManager.getService(TimeService.class).syncServerTime(respBean.timeStamp);
                    }

                    if (respBean != null) {
                        // Any reply to the check-config action counts as success whatever its
                        // code; every other action needs code "0".
                        boolean respOk = "0".equals(respBean.code) || Constant.ACTION_CHECKCONFIG.equals(action);
                        if (respOk) {
                            requestHandler.onPostRequestSuccess(action, (TK) respBean, data);
                        } else {
                            if ("withdraw".equals(action)) {
                                // For withdraw, the raw response body is passed in the action
                                // parameter.
                                requestHandler.onPostRequestServerError(data, respBean.code, respBean.msg);
                            } else {
                                requestHandler.onPostRequestServerError(action, respBean.code, respBean.msg);
                            }
                        }
                    } else {
                        requestHandler.onPostRequestFail(action, REQUEST_ERROR_DATAERROR, "数据处理异常");
                    }
                } catch (Exception e) {
                    try {
                        requestHandler.onPostRequestFail(action, REQUEST_ERROR_DATAERROR, "数据处理异常");
                        UnityNative.OnEvent("ERROR_POSTREQUEST_DATA_" + action);
                    } catch (Exception e2) {
                    }
                }

            }

            @Override
            public void onRequestError() {
                try {
                    requestHandler.onPostRequestFail(action, REQUEST_ERROR_NETWORK, "请检查您的网络链接");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Compares against server-synced time, not the device clock.
     */
    protected boolean isToday(long time) {
        return Utils.isSameDay(ServiceManager.getService(TimeService.class).getCurrentTime(), time);
    }

    protected Map<String, Object> getRequestParams() {
        return null;
    }

    protected void reportConfigError() {
        if (hasReportError) return;
        hasReportError = true;
        UnityNative.OnEvent("CONFIG_ERROR_" + this.getClass().getSimpleName());
    }

    public boolean isServiceReady() {
        return true;
    }

    interface RequestHandler<TK> {
        void onPostRequestSuccess(String action, TK data, String respData);

        void onPostRequestFail(String action, int errCode, String errMsg);

        void onPostRequestServerError(String action, String errCode, String errMsg);
    }
}
