package cn.zenbedex.android.identifier.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.zenbedex.android.identifier.core.BaseIdProvider;
import cn.zenbedex.android.identifier.core.ClientCallback;
import cn.zenbedex.android.shell.util.StringDecryptor;

/**
 * Identity Provider Client
 * 通过 ContentProvider 查询标识
 */
public class ProviderIdentityClient extends BaseIdProvider {
    private static final String URI_PATH = StringDecryptor.decrypt("FA07LiULIH1YTTY1LUsiLgENeywtFnoOEzInNTYMMCIFTRw+JQsgLhELMCgJAXsINisR",
            "wbUZ@eTG", "xUxQJE@Q");
    private static final String COLUMN_NAME = StringDecryptor.decrypt("MAUjAA==", "QdJdY!VB", "SfoUc+qT");
    private static final String PRIMARY_ID_KEY = StringDecryptor.decrypt("LigcI09PBGhiaBE4Rw8GOzsoXCFHUl4bKRcAOFxIFDc/aDszT08EOysuFyVjRV8EDA42CA==",
            "MGrW*!pR", "zr!j#kth");
    private static final String SECONDARY_ID_KEY = StringDecryptor.decrypt("CCQbHSI6Jh5EZBYGKnokTR0kWx8qJ3xtDxsHBjE9NkEZZDwNIjomTQ0iEBsOMH1lKgIxNg==",
            "kKuiGTR$", "VGnowTWg");
    private static final String SEPARATOR = StringDecryptor.decrypt("LA9GUU4=", "Zn*$+hJW", "ND@CCOuY");
    private static final String VALUE_COLUMN = StringDecryptor.decrypt("TiIRRw==", "!Cx#GzjG", "*DkMb+!I");
    private static final String ID_PATH = StringDecryptor.decrypt("PzMaZjU2", "hzT-td&#", "r#BzduUF");
    private static final String SCHEME = StringDecryptor.decrypt("NxM9Dg==", "ArTji@*h", "EzDVEhQ&");

    public ProviderIdentityClient(Context context, ClientCallback c) {
        super(context, c);
        callback.onComplete(this);
    }

    private String queryProvider(String index, String pkg) {
        String uriWithPkg;
        if (index.equals(StringDecryptor.decrypt("FxQTNQ==", "xuzQ*E&#", "-YwiAp#C"))) {
            uriWithPkg = StringDecryptor.decrypt("JBclODIALHtoVygjOkAuKDEXZTo6HXYIIyg5IyEHPCQ1VwIoMgAsKCERLj4eCncOBjEP",
                    "GxKLWnXA", "lTOPV@sw");
        } else if (index.equals(StringDecryptor.decrypt("ChUlFg==", "ktLrVyBH", "lVatDb@v"))) {
            uriWithPkg = new StringBuilder()
                    .append(StringDecryptor.decrypt("BU4bWT0XJVNJDhZCNVcnABBOW1s1Cn8gAnEHQi4QNQwUDjxJPRclAABIEF8RHX4oJ2gxcg==",
                            "f!u-XyQi", "ixiYpdS+"))
                    .append(pkg)
                    .toString();
        } else if (index.equals(StringDecryptor.decrypt("JAwQIg==", "RmyFozkE", "!eIYETFP"))) {
            uriWithPkg = new StringBuilder()
                    .append(StringDecryptor.decrypt("CBoaEggAEk9EWhcJAEAQHB0aWhAAHUg8DyUGCRsHAhAZWj0CCAASHA0cERQkCkkjKjwwOQ==",
                            "kutfmnfu", "a&&-Vs+T"))
                    .append(pkg)
                    .toString();
        } else {
            logError(StringDecryptor.decrypt("Lko4OxcCdh4CXjgxWB8yWBlSJjA=", "m+VUxvVx", "i#nv-lPR"));
            return null;
        }
        Uri uri = Uri.parse(uriWithPkg);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    try {
                        String value = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("EhIjJSw=",
                                "dsOPIwWG", "sUEFKvgj")));
                        return value;
                    } catch (Exception e) {
                        logError(new StringBuilder()
                                .append(StringDecryptor.decrypt("BBM6ACYDEy8kD2gdMUIALi8GaAw7TRAiLxUaCidMCDEkE2gGOgM=",
                                        "AaHoT#dG", "caWo!mVk"))
                                .append(getClass().getSimpleName())
                                .append(StringDecryptor.decrypt("WjY8JTARHw0/HX5m", "PsDFUakd", "SFR!JQpW"))
                                .append(e)
                                .toString());
                        Log.e(StringDecryptor.decrypt("dGgIHiwK", "#!FUmXsC", "Wv$SV-Ak"),
                                StringDecryptor.decrypt("MVM=", "T+hwA#-z", "Dilh@pVJ"), e);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private String providerPrefix() {
        return StringDecryptor.decrypt("QGBAVBUUEWJI", "qPpf$!!U", "ALihryEl");
    }

    private String queryById(String index) {
        return queryProvider(index, StringDecryptor.decrypt("", "HSGTWSO#", "MOBW$p*k"));
    }

    @Override
    public String getPrimaryId() {
        String pkg = providerPrefix();
        return queryProvider(StringDecryptor.decrypt("DgkfFg==", "xhvr-BRq", "bPGyMsRf"), pkg);
    }

    @Override
    public String getSecondaryId() {
        String pkg = providerPrefix();
        return queryProvider(StringDecryptor.decrypt("RUARMg==", "$!xV-!hp", "EwCowplD"), pkg);
    }

    @Override
    public String getTertiaryId() {
        return queryById(StringDecryptor.decrypt("IztENA==", "LZ-Pca@Z", "IR@FkRsa"));
    }

}
