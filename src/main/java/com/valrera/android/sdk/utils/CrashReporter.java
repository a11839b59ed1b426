/*
 * Sets up Bugly crash reporting for the application and tags reports with the channel from
 * ChannelTools. Uploads are enabled in the process whose name equals the package name, and also
 * when the process name cannot be found. The crash callback adds an empty map of extra fields and
 * a fixed "Extra data." byte payload to each report.
 */
package com.valrera.android.sdk.utils;

import android.app.Application;
import android.os.Process;

import com.tencent.bugly.crashreport.CrashReport;
import com.valrera.android.sdk.ValreRaApplication;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReporter {

    public static void init (Application application){
        final String pName = ValreRaApplication.getProcessName(Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // A null process name counts as the main process, so reports still upload when the name
        // lookup fails.
        strategy.setUploadProcess(pName == null || pName.equals(application.getPackageName()));
        strategy.setAppChannel(ChannelTools.getChannel());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    String extraInfo = "Extra data.";
                    // Encoded as UTF-8 bytes; if encoding throws, null is returned and no extra
                    // data is attached.
                    return extraInfo.getBytes("UTF-8");
                } catch (Throwable e) {
                    return null;
                }
            }
        });
        // The strategy must be fully configured before this call, because it is handed to Bugly
        // here.
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false,strategy);
    }
}
