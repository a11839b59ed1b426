package cn.zenbedex.android.bugly.upload;

import android.os.Build;
import android.text.TextUtils;
import android.util.StringBuilderPrinter;

import cn.zenbedex.android.bugly.AppContext;
import cn.zenbedex.android.bugly.config.BuglyConfig;
import cn.zenbedex.android.bugly.util.Base64Coder;
import cn.zenbedex.android.bugly.util.FileCleaner;
import cn.zenbedex.android.bugly.util.NetworkUtils;
import cn.zenbedex.android.shell.util.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>程序崩溃日志上传实现类</p>
 * <p>上传有两种方式</p>
 * <p>第一种：直接上传文件内容 {@link #uploadFile(String, File)}</p>
 * <p>第二种：附加设备信息后上传日志文件内容 {@link #uploadLogFile(String, String)}</p>
 */
public class LogUploader {
    private static String requestMethod = StringDecoder.decode("dG40Bg==", "$!gR-Xgx", "bzjA&akC");
    private static int successCode = 200;

    public static boolean uploadFile(String url, File file) {
        FileInputStream inputStream = null;
        BufferedInputStream reader = null;

        try {
            inputStream = new FileInputStream(file);
            reader = new BufferedInputStream(inputStream);
            ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
            int len;
            byte[] data = new byte[1024];
            while (true) {
                len = reader.read(data);
                if (len == -1) {
                    break;
                }
                fileBytes.write(data, 0, len);
            }
            String selfPackage = AppContext.getContext().getPackageName();
            String versionName = AppContext.getContext().getPackageManager().getPackageInfo(selfPackage, 0).versionName;
            Map<String, String> param = new HashMap<>(6);
            param.put(StringDecoder.decode("BzY7DgQ/Nis=", "wZZzbPDF", "BoXUEFaj"), StringDecoder.decode("eA==", "JxAe@AgQ", "TWhU-p$m"));
            param.put(StringDecoder.decode("QBclPQ==", "&eJPO@#i", "xGRxem+M"), BuglyConfig.prefix);
            param.put(StringDecoder.decode("Ujc0Pk0pIA==", "$RFM$FNa", "zDwETTSs"), BuglyConfig.productKey);
            param.put(StringDecoder.decode("OVMT", "X#cmHhTU", "AwdfsvqK"), selfPackage);
            param.put(StringDecoder.decode("RT8eGCcTMS1LIQ==", "$OnNBaBD", "P!GmbMtA"), versionName);
            param.put(StringDecoder.decode("HydTFypnERQ=", "zU!xX*bs", "uGhwMmGg"), new String(Base64Coder.encode(fileBytes.toByteArray()), StringDecoder.decode("GBdASH4=", "mc&eF&SW", "hldlUByi")));
            return postForm(url, param);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public static boolean uploadLogFile(String url, String logFilePath) {
        if (!FileCleaner.isLogFileValid(logFilePath)) {
            return true;
        }
        StringBuilder content = new StringBuilder();
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(logFilePath);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append(StringDecoder.decode("Xw==", "UO&waXMK", "iHixE@Rk"));
                if (content.length() > 1024 * 60) {
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        StringBuilder report = new StringBuilder();
        StringBuilderPrinter printer = new StringBuilderPrinter(report);
        long curTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("Gw8LAAwCH1UGElIxaXU/FVgFAQ==", "bvry!ORx", "sAT!riAg"));
        printer.println(simpleDateFormat.format(new Date(curTime)));
        printer.println(StringDecoder.decode("HS05EDcZEwMKOiYcOQRM", "oHUuVjvU", "gFOAX!Qs") + Build.VERSION.RELEASE);
        printer.println(StringDecoder.decode("ODIlDwMb", "Z@Dag!vd", "kjO+SHpb") + Build.MANUFACTURER);
        printer.println(StringDecoder.decode("PxkyHTlP", "RvVxUuoe", "mPWzunGh") + Build.MODEL);
        printer.println(StringDecoder.decode("BCo5ORk+Jy0GKClL", "gZLqxLCZ", "KfbPOPMF") + Build.CPU_ABI);
        printer.println(StringDecoder.decode("CAsxLg0hPS0fHiBj", "fnEYbSVy", "dSpblFcJ") + NetworkUtils.getNetworkKey());

        printer.println(content.toString());
        try {
            String selfPackage = AppContext.getContext().getPackageName();
            String versionName = AppContext.getContext().getPackageManager().getPackageInfo(selfPackage, 0).versionName;
            Map<String, String> param = new HashMap<>(6);
            param.put(StringDecoder.decode("Mz80JggbND8=", "CSURntFR", "vOuYKmeB"), StringDecoder.decode("WQ==", "kxQV+HlB", "erFIPksp"));
            param.put(StringDecoder.decode("FVYNBw==", "s$bjwRle", "yURA#MjZ"), BuglyConfig.prefix);
            param.put(StringDecoder.decode("Mh0BJxwVPA==", "DxsTuzRR", "ZGBcVcx-"), BuglyConfig.productKey);
            param.put(StringDecoder.decode("BAIA", "erpTbd$d", "SD+mBBhv"), selfPackage);
            param.put(StringDecoder.decode("MB4eGiQ5JR4+AA==", "QnnLAKVw", "!tFUstSg"), versionName);
            param.put(StringDecoder.decode("SBkxJ18kUCM=", "-kCH-i#D", "kBPDgLwE"), new String(Base64Coder.encode(report.toString().getBytes(StringDecoder.decode("Fz4FaHw=", "bJcEDOJP", "qk&QScwi"))), StringDecoder.decode("BDotSHs=", "qNKeC@xM", "lMHtPNj&")));
            return postForm(url, param);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean postForm(String url, Map params) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                value = URLEncoder.encode(value, StringDecoder.decode("BxZHY1Y=", "rb!NnqDo", "ZQBKQAkc"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            stringBuilder.append((String) entry.getKey());
            stringBuilder.append(StringDecoder.decode("bQ==", "PopCuLkD", "DMNq!epH"));
            stringBuilder.append(value);
            stringBuilder.append(StringDecoder.decode("Qg==", "dzVZRnLi", "aYiDnnde"));
        }
        if (stringBuilder.length() > 0) stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return postBody(url, stringBuilder.toString());
    }

    private static boolean sendRequest(URL url, String method, byte[] data) {
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            int res = conn.getResponseCode();
            if (res == successCode) {
                conn.disconnect();
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    public static boolean postBody(String url, String body) {
        try {
            URL reportUrl = new URL(url);
            return sendRequest(reportUrl, requestMethod, body.getBytes());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

}
