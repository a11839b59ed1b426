// Stand-in for Kuaishou ad SDK's com.kwad.sdk.core.imageloader.utils.L: a log line.
package com.kwad.sdk.core.imageloader.utils;

import android.util.Log;

public class L {

    public static void i(String msg) {
        Log.i("L", msg);
    }
}
