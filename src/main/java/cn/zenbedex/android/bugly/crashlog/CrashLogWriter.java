package cn.zenbedex.android.bugly.crashlog;

import android.os.Build;
import android.text.TextUtils;

import cn.zenbedex.android.bugly.AppContext;
import cn.zenbedex.android.bugly.config.BuglyConfig;
import cn.zenbedex.android.bugly.util.NetworkUtils;
import cn.zenbedex.android.shell.util.StringDecoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>将程序崩溃日志写入缓存目录</p>
 */
public class CrashLogWriter {
    private static final String LOG_FILE_PREFIX = StringDecoder.decode("HAtlVkpXAg==", "HO&$+$jm", "Sk#IVbx#");
    private static final String LOG_FILE_SUFFIX = StringDecoder.decode("bi4EOg==", "@JeNUmx!", "SYtUcnac");
    private static final String LOG_FILE_EXT = StringDecoder.decode("ATUKBQw=", "bGkvd&wb", "eSfjuVLX");

    /**
     * <p>获取Bugly日志存放目录</p>
     *
     * @return String 程序日志缓存目录
     */
    public static String getLogDirPath() {
        return AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator + StringDecoder.decode("JDUTICskJw==", "pqPRJWOe", "P*kK!MoK");
    }

    /**
     * <p>
     * 保存错误信息日志到文件中
     * </p>
     */
    public static void writeCrashLog(Throwable ex) {
        if (!shouldRecord(ex)) {
            return;
        }
        String logDirPath = getLogDirPath();
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        long currentTime = System.currentTimeMillis();
        String time = new SimpleDateFormat(StringDecoder.decode("Gz0fHgYKC3UGIEYvY30rNVg3FQ==", "bDfg+GFX", "gzWOqwfE")).format(new Date(currentTime));
        String fileName = StringDecoder.decode("QABHIh0=", "#r&Que-z", "BVoOKskk") + StringDecoder.decode("Cg==", "UoMgJPON", "ii!fcwSZ") + currentTime + StringDecoder.decode("dDclOw==", "ZSDOaZmD", "tvnR+uft");

        PrintWriter writer = null;
        try {
            File file = new File(logDirPath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();

            }
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != writer) {
            writer.println(time);
            writer.println(StringDecoder.decode("VEEqHRZeAx9DVjURGENc", "&$Fxw-fI", "@!j-nmao") + Build.VERSION.RELEASE);
            writer.println(StringDecoder.decode("MCQtLiN/", "RVL@GEo+", "Am#eQH*N") + Build.MANUFACTURER);
            writer.println(StringDecoder.decode("Cj4DLwAQ", "gQgJl*Su", "!nTkoLzQ") + Build.MODEL);
            writer.println(StringDecoder.decode("FREDKSdYKTQXExNb", "vavaF*MC", "AJVcqCpJ") + Build.CPU_ABI);
            writer.println(StringDecoder.decode("FgkyAwwBSDoBHCNO", "xlFtcs#n", "bjMeFDMB") + NetworkUtils.getNetworkKey());
            ex.printStackTrace(writer);
            writer.flush();
            writer.close();
        }
    }

    /**
     * <p>根据配置包名判断是否需要记录崩溃日志</p>
     * <p>自身包名是否和配置包名一致</p>
     * <p>查看异常栈中是否包含配置包名</p>
     * <p>查看异常信息中是否包含配置包名</p>
     */
    private static boolean shouldRecord(Throwable throwable) {
        String throwableMessage = throwable.getMessage();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        String selfPackage = AppContext.getContext().getPackageName();
        String preFix = BuglyConfig.prefix;
        if (!TextUtils.isEmpty(selfPackage) && selfPackage.equals(preFix)) {
            return true;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < stackTrace.length; i++) {
            stringBuilder.append(stackTrace[i].toString());
        }
        String stackInfo = stringBuilder.toString();
        if (stackInfo.contains(preFix)) {
            return true;
        }

        if (!TextUtils.isEmpty(throwableMessage) && throwableMessage.contains(preFix)) {
            return true;
        }
        return false;
    }
}
