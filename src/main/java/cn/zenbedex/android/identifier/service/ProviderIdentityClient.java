package cn.zenbedex.android.identifier.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.zenbedex.android.identifier.core.BaseIdProvider;
import cn.zenbedex.android.identifier.core.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecoder;

/**
 * Identity Provider Client
 * 通过 ContentProvider 查询标识
 */
public class ProviderIdentityClient extends BaseIdProvider {
    private static final String URI_PATH = StringDecoder.decode("FA07LiULIH1YTTY1LUsiLgENeywtFnoOEzInNTYMMCIFTRw+JQsgLhELMCgJAXsINisR",
            "wbUZ@eTG", "xUxQJE@Q");
    private static final String COLUMN_NAME = StringDecoder.decode("MAUjAA==", "QdJdY!VB", "SfoUc+qT");
    private static final String PRIMARY_ID_KEY = StringDecoder.decode("LigcI09PBGhiaBE4Rw8GOzsoXCFHUl4bKRcAOFxIFDc/aDszT08EOysuFyVjRV8EDA42CA==",
            "MGrW*!pR", "zr!j#kth");
    private static final String SECONDARY_ID_KEY = StringDecoder.decode("CCQbHSI6Jh5EZBYGKnokTR0kWx8qJ3xtDxsHBjE9NkEZZDwNIjomTQ0iEBsOMH1lKgIxNg==",
            "kKuiGTR$", "VGnowTWg");
    private static final String SEPARATOR = StringDecoder.decode("LA9GUU4=", "Zn*$+hJW", "ND@CCOuY");
    private static final String VALUE_COLUMN = StringDecoder.decode("TiIRRw==", "!Cx#GzjG", "*DkMb+!I");
    private static final String ID_PATH = StringDecoder.decode("PzMaZjU2", "hzT-td&#", "r#BzduUF");
    private static final String SCHEME = StringDecoder.decode("NxM9Dg==", "ArTji@*h", "EzDVEhQ&");

    public ProviderIdentityClient(Context context, ClientCallback callback) {
        super(context, callback);
        callback.onComplete(this);
    }

    private String queryProvider(String index, String pkg) {
        String uriWithPkg;
        if (index.equals(StringDecoder.decode("FxQTNQ==", "xuzQ*E&#", "-YwiAp#C"))) {
            uriWithPkg = StringDecoder.decode("JBclODIALHtoVygjOkAuKDEXZTo6HXYIIyg5IyEHPCQ1VwIoMgAsKCERLj4eCncOBjEP",
                    "GxKLWnXA", "lTOPV@sw");
        } else if (index.equals(StringDecoder.decode("ChUlFg==", "ktLrVyBH", "lVatDb@v"))) {
            uriWithPkg = new StringBuilder()
                    .append(StringDecoder.decode("BU4bWT0XJVNJDhZCNVcnABBOW1s1Cn8gAnEHQi4QNQwUDjxJPRclAABIEF8RHX4oJ2gxcg==",
                            "f!u-XyQi", "ixiYpdS+"))
                    .append(pkg)
                    .toString();
        } else if (index.equals(StringDecoder.decode("JAwQIg==", "RmyFozkE", "!eIYETFP"))) {
            uriWithPkg = new StringBuilder()
                    .append(StringDecoder.decode("CBoaEggAEk9EWhcJAEAQHB0aWhAAHUg8DyUGCRsHAhAZWj0CCAASHA0cERQkCkkjKjwwOQ==",
                            "kutfmnfu", "a&&-Vs+T"))
                    .append(pkg)
                    .toString();
        } else {
            logError(StringDecoder.decode("Lko4OxcCdh4CXjgxWB8yWBlSJjA=", "m+VUxvVx", "i#nv-lPR"));
            return null;
        }
        Uri uri = Uri.parse(uriWithPkg);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    try {
                        return cursor.getString(cursor.getColumnIndex(StringDecoder.decode("EhIjJSw=",
                                "dsOPIwWG", "sUEFKvgj")));
                    } catch (Exception e) {
                        logError(new StringBuilder()
                                .append(StringDecoder.decode("BBM6ACYDEy8kD2gdMUIALi8GaAw7TRAiLxUaCidMCDEkE2gGOgM=",
                                        "AaHoT#dG", "caWo!mVk"))
                                .append(getClass().getSimpleName())
                                .append(StringDecoder.decode("WjY8JTARHw0/HX5m", "PsDFUakd", "SFR!JQpW"))
                                .append(e)
                                .toString());
                        Log.e(StringDecoder.decode("dGgIHiwK", "#!FUmXsC", "Wv$SV-Ak"),
                                StringDecoder.decode("MVM=", "T+hwA#-z", "Dilh@pVJ"), e);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private String providerPrefix() {
        return StringDecoder.decode("QGBAVBUUEWJI", "qPpf$!!U", "ALihryEl");
    }

    private String queryById(String index) {
        return queryProvider(index, StringDecoder.decode("", "HSGTWSO#", "MOBW$p*k"));
    }

    @Override
    public String getPrimaryId() {
        String pkg = providerPrefix();
        return queryProvider(StringDecoder.decode("DgkfFg==", "xhvr-BRq", "bPGyMsRf"), pkg);
    }

    @Override
    public String getSecondaryId() {
        String pkg = providerPrefix();
        return queryProvider(StringDecoder.decode("RUARMg==", "$!xV-!hp", "EwCowplD"), pkg);
    }

    @Override
    public String getTertiaryId() {
        return queryById(StringDecoder.decode("IztENA==", "LZ-Pca@Z", "IR@FkRsa"));
    }

}
