/*
 * Base screen for SDK pages. onCreate inflates the subclass layout, wires the shared loading
 * overlay and back button, then lets the subclass load data. postRequest merges the
 * getRequestBaseData fields with caller parameters and posts them through HttpRequestHelper. It
 * parses the reply into the handler's declared bean and routes it to one handler callback. The
 * loading and toast helpers post their view work to the UI thread, and every subclass layout must
 * contain the loading, avi and back views that initView looks up.
 */
package com.valrera.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity  extends Activity {
    private View loadingView;
    private AVLoadingIndicatorView avi;

    /**
     * Callbacks for postRequest: success gets the parsed bean and raw text, server error gets the
     * response code and message, and fail gets REQUEST_ERROR_NETWORK or REQUEST_ERROR_DATAERROR.
     */
    interface RequestHandler<TK> {
        void onPostRequestSuccess(String path, @Nullable TK respData, String respText);
        void onPostRequestFail(String path, int type,String errorMessage);
        void onPostRequestServerError(String path, String code, String errorMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView runs before
        // initData so subclasses can use those views while loading.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected void initView(){
        loadingView = findViewById(R.id.loading);
        // A clickable overlay takes the touches, so the page beneath cannot be used while loading.
        loadingView.setClickable(true);
        avi = findViewById(R.id.avi);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    finish();
                }
            }
        });
    }


    public JSONObject getRequestBaseData(){
        JSONObject object = new JSONObject();
        // A failure while adding a field leaves the remaining fields out; the empty catch still
        // returns the partial object.
        try {
            object.put("phoneId", UnityNative.getPhoneID());
            object.put("mobileInfo",UnityNative.GetDeviceInfo());
            object.put("flag",UnityNative.GetRandomId());
            object.put("ab", UnityNative.GetUAParam());
            object.put("amount", ServiceManager.getService(GameDataService.class).getAmount());
        }catch (Exception e){}
        return object;
    }

    public final static int REQUEST_ERROR_NETWORK = 1;
    public final static int REQUEST_ERROR_DATAERROR = 2;
    @SuppressLint("StaticFieldLeak")
    public <TK extends BaseRespBean> void postRequest(final String action, final Map<String, Object> params, final RequestHandler<TK> requestHandler){
        JSONObject object = getRequestBaseData();
        // Caller parameters go in after the base fields, so a matching key replaces the base
        // value; if one put fails, the rest are skipped, an event is logged and the request is
        // still sent.
        if (params != null && !params.isEmpty()){
            try {
                for (Map.Entry<String, Object> en:params.entrySet()){
                    object.put(en.getKey(),en.getValue());
                }
            }catch (Exception e){
                UnityNative.OnEvent("ERROR_POSTREQUEST_PARAMS_"+action);
            }
        }

        HttpRequestHelper.post(action, object.toString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String data) {
                try {

                    // The bean type is read from the handler's first generic interface, so the
                    // handler must be a class directly implementing RequestHandler with a concrete
                    // type, such as an anonymous RequestHandler<BonusUserListBean>; otherwise the
                    // cast throws and the catch reports a data error.
                    Type type = requestHandler.getClass().getGenericInterfaces()[0];
                    TK respData = JSON.parseObject(data, ((ParameterizedType) type).getActualTypeArguments()[0]);

                    if (respData != null){
                        // Server time is synced from every parsed response, including ones that
                        // carry an error code.
                        ServiceManager.getService(TimeService.class).syncServerTime(respData.timeStamp);
                    }

                    if (respData != null){
                        // Code "0" means success, and check/conf goes to the success callback
                        // whatever its code.
                        if ("0".equals(respData.code)
                                || "check/conf".equals(action)) {
                            requestHandler.onPostRequestSuccess(action,respData,data);
                        }else{
                            requestHandler.onPostRequestServerError(action,respData.code,respData.msg);
                        }
                    }else{
                        requestHandler.onPostRequestFail(action,REQUEST_ERROR_DATAERROR,"数据处理异常");
                    }

                }catch (Exception e){
                    // Any exception in parsing or in a handler callback above lands here, so a
                    // handler that throws during success is also told the request failed.
                    try {
                        requestHandler.onPostRequestFail(action, REQUEST_ERROR_DATAERROR,"数据处理异常");
                        UnityNative.OnEvent("ERROR_POSTREQUEST_DATA_"+action);
                    }catch (Exception e2){ // 如果上面出现过异常，且requestHandler在上层回调里报异常，这里就不处理了。
                    }
                }
            }

            @Override
            public void onRequestError() {
                try {
                    requestHandler.onPostRequestFail(action, REQUEST_ERROR_NETWORK, "请检查您的网络链接");
                }catch (Exception e){
                }
            }
        });

    }

    /**
     * The visibility check runs on the calling thread; only the change itself is posted to the UI
     * thread.
     */
    public void showLoading(){
        if (loadingView.getVisibility() == View.GONE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    avi.smoothToShow();
                }
            });
        }
    }


    public void hideLoading(){
        if (loadingView.getVisibility() == View.VISIBLE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avi.smoothToHide();
                    // The overlay is hidden 100 ms after the indicator starts fading, and is left
                    // alone if the activity is finishing by then.
                    avi.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    },100);

                }
            });
        }

    }

    public void showToast( final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SafeToast.show(BaseActivity.this.getApplicationContext(),msg, Toast.LENGTH_SHORT);
            }
        });

    }

}
