/*
 * Decides when a withdrawal must first collect a real name, and shows the dialog that collects it.
 * needRN combines a config switch from InitConfigService with a withdrawal counter that is
 * persisted in DataCenter and incremented by onWithdrawResult. showRealNameDialog builds the
 * dialog on the activity's UI thread. The dialog's submit button checks the typed name against a
 * pattern and posts it to the server, and a flag that every outcome clears blocks repeated
 * submissions.
 */
package com.valrera.android.xsbusi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RealNameHelper {
    public static final String RN_TIP = "本次提现需要微信实名认证信息";
    /**
     * DataCenter key for the persisted count of completed withdrawals, shared by onWithdrawResult
     * and getWithdrawCount.
     */
    private static final String KEY_WITHDRAW_COUNT = "rn_withdraw_count";

    public static boolean needRN() {
        boolean needRCheck = ServiceManager.getService(InitConfigService.class).needRNCheck();
        if (!needRCheck) {
            return false;
        }
        int rnCount = getWithdrawCount();
        // With a threshold of 2 from getWithOutRN, counts 0 and 1 give false and count 2 gives
        // true; a threshold of 0 gives true from the start whenever the check is enabled.
        return rnCount >= ServiceManager.getService(InitConfigService.class).getWithOutRN();
    }

    public static void onWithdrawResult() {
        // Starts from 0 when the key is absent, so the first call stores 1.
        int rnCount = DataCenter.getInt(KEY_WITHDRAW_COUNT, 0);
        DataCenter.putInt(KEY_WITHDRAW_COUNT, rnCount + 1);
    }

    private static int getWithdrawCount() {
        return DataCenter.getInt(KEY_WITHDRAW_COUNT, 0);
    }

    public static void showRealNameDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing between posting this
                // runnable and its run on the UI thread.
                if (activity.isFinishing()) {
                    return;
                }
                RealNameDialog realNameDialog = new RealNameDialog(activity);
                realNameDialog.show();
            }
        });

    }

    /**
     * Top-aligned dialog with one name field and submit and cancel buttons; dismissing or
     * cancelling it also closes the soft keyboard.
     */
    private static class RealNameDialog extends Dialog {
        private EditText etRealName;
        /**
         * Accepts one or more characters in U+4E00 to U+9FA5, optionally followed by groups that
         * each start with a middle dot and hold more such characters; a leading or trailing dot, a
         * space or Latin letters fail.
         */
        private static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$";
        /**
         * True while a request is in flight; volatile so that a clear made in the network callback
         * is seen by later clicks.
         */
        private volatile boolean submitDoing = false;

        public RealNameDialog(Context context) {
            super(context, R.style.CustomDialog);
            this.setContentView(R.layout.dialog_realname);
            this.getWindow().setGravity(Gravity.TOP);
            this.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            etRealName = findViewById(R.id.etRealName);
            findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitRealName();
                }
            });

            findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        private void submitRealName() {
            try {
                // The toast appears on every tap, including taps that are ignored because a
                // submission is already running.
                SafeToast.show(ValreRaApplication.mApplication, "正在提交实名信息，请耐心等待。", Toast.LENGTH_SHORT);
                if (submitDoing) {
                    return;
                }
                submitDoing = true;
                // The name is trimmed first, so spaces around it do not fail the pattern.
                String realName = etRealName.getText().toString().trim();
                if (Pattern.matches(NAME_PATTERN, realName)) {
                    JSONObject postData = new JSONObject();
                    postData.put("phoneId", UnityNative.getPhoneID());
                    postData.put("flag", UnityNative.GetRandomId());
                    postData.put("ab", UnityNative.GetUAParam());
                    postData.put("realName", realName);
                    HttpRequestHelper.post("vx/real", postData.toString(), new HttpRequestHelper.RequestCallback() {
                        @Override
                        public void onRequestOk(final String response) {
                            submitDoing = false;
                            // The callback thread is not assumed to be the UI thread, so the
                            // parsing and the toasts are posted through the field's view.
                            etRealName.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String code = jsonObject.optString("code");
                                        // Only code "0" counts as success and closes the dialog;
                                        // any other code shows the server's msg, or a fixed retry
                                        // message when msg is empty.
                                        if ("0".equals(code)) {
                                            SafeToast.show(ValreRaApplication.mApplication, "实名信息已提交审核，请再次发起提现。", Toast.LENGTH_SHORT);
                                            dismiss();
                                        } else {
                                            String msg = jsonObject.optString("msg");
                                            if (!TextUtils.isEmpty(msg)) {
                                                SafeToast.show(ValreRaApplication.mApplication, msg, Toast.LENGTH_SHORT);
                                            } else {
                                                SafeToast.show(ValreRaApplication.mApplication, "实名信息验证失败，请重试。", Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A body that is not valid JSON lands here and gets the
                                        // same retry message.
                                        SafeToast.show(ValreRaApplication.mApplication, "实名信息验证失败，请重试。", Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRequestError() {
                            submitDoing = false;
                            etRealName.post(new Runnable() {
                                @Override
                                public void run() {
                                    SafeToast.show(ValreRaApplication.mApplication, "实名信息提交失败，请检查您的网络环境。", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                } else {
                    // The flag is cleared at once because no request was made, so the user can
                    // correct the name and submit again.
                    submitDoing = false;
                    SafeToast.show(ValreRaApplication.mApplication, "请填写正确的微信实名姓名", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                // An exception while building the request also releases the flag, so the button
                // does not stay locked.
                submitDoing = false;
            }
        }

        private void hideSoftInput(View editText) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        @Override
        public void dismiss() {
            // Hides the keyboard before the window goes away, while the field still has its window
            // token.
            hideSoftInput(etRealName);
            super.dismiss();
        }

        @Override
        public void cancel() {
            hideSoftInput(etRealName);
            super.cancel();
        }
    }
}
