// Stand-in for ByteDance's com.bytedance.hume.readapk.HumeSDK: reads the channel written into the installed APK
// (zip entry META-INF/hume_channel); null when the APK has none.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {

    public static String getChannel(Context context) {
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                ZipEntry entry = apk.getEntry("META-INF/hume_channel");
                if (entry == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), "UTF-8"));
                return reader.readLine();
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
