package cn.zenbedex.android.identifier.service;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import cn.zenbedex.android.identifier.client.BaseIdentifierClient;
import cn.zenbedex.android.identifier.client.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * This is an entity that communicates with the bundle provider.
 */
public class BundleProviderClient extends BaseIdentifierClient {

    private static final Uri providerUri = Uri.parse(StringDecoder.decode("DBYGUitPX2xAVgtIYE9eNAYYRk8qREUiBg0RCSdFTjgbEBxf",
            "oyh&N!+V",
            "FcFel**q"));

    private boolean supported;


    public BundleProviderClient(Context context, ClientCallback callback) {
        super(context, callback);
        supported = checkSupported();
        callback.onClientCreated(this);
    }

    private Bundle callBundle(String method, String arg) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ContentProviderClient client = appContext.getContentResolver()
                    .acquireUnstableContentProviderClient(providerUri);
            try {
                return client.call(method, arg, null);
            } finally {
                if (client != null) {
                    // close() is available from API 24, release() before that
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                }
            }
        }
        return appContext.getContentResolver().call(providerUri, method, arg, null);
    }

    private String callProvider(String method, String key, String arg) {
        try {
            Bundle bundle = callBundle(method, arg);
            int retCode = bundle.getInt(StringDecoder.decode("DiULPA==","mJoY-vob","XyquUxs-"), -1);
            if (retCode == 0) {
                return bundle.getString(key);
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    private boolean checkSupported() {
        String method = StringDecoder.decode("QiMYECYwABBf", "+PKeV@ob","CyJ!VU+k");
        String key = StringDecoder.decode("I14jMDU4KSE+", "J-PEEHFS","Ht$YmkRU");
        try {
            Bundle bundle = callBundle(method, null);
            int retCode = bundle.getInt(StringDecoder.decode("EQYvNg==", "riKS#LoF","InnWEbq+"), -1);
            if (retCode == 0) {
                return bundle.getBoolean(key, true);
            }
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    private String resolvePackageName() {
        ApplicationInfo appInfo = appContext.getApplicationInfo();
        if (appInfo != null && !TextUtils.isEmpty(appInfo.packageName)) {
            return appInfo.packageName;
        }
        return appContext.getPackageName();
    }

    @Override
    public String fetchPrimaryId() {
        if (!supported) {
            logError(StringDecoder.decode("GkkVYT4BGzA7VBUkKQ==",
                    "T&aAMtk@",
                    "#MqM#uMe"));
            return null;
        }
        return callProvider(StringDecoder.decode("TTY0LDIbFg==",
                        "*S@zsRRU",
                        "hBP+BV-l"),
                StringDecoder.decode("GCs=", "qOhdgLsl","GWXRYoKh"),
                resolvePackageName());
    }

    @Override
    public String fetchSecondaryId() {
        if (!supported) {
            logError(StringDecoder.decode("N0QyUVUxNTIWWTIUQg==",
                    "y+Fq&DEB",
                    "$x&Uk$QB"));
            return null;
        }
        return callProvider(StringDecoder.decode("JhU7C2pvZw==",
                        "ApOJ+&#k",
                        "BZHGndoo"),
                StringDecoder.decode("Tyk=", "&MYoFdbt","crbUEjzx"),
                resolvePackageName());
    }

    @Override
    public String fetchTertiaryId() {
        if (!supported) {
            logError(StringDecoder.decode("CxYyTlIfGB0qCzILRQ==",
                    "EyFn!jhm",
                    "GKOJwZBU"));
            return null;
        }
        return callProvider(StringDecoder.decode("JAMXZQgqMw==",
                        "Cfc*Icww",
                        "QqeH*wVt"),
                StringDecoder.decode("LjE=", "GUXGFsw$","APHA!jeu"),
                null);
    }
}
