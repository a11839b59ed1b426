/*
 * Checks deep conversion in level mode. The setup waits until DeepService holds deepmode "1" and
 * check/conf holds 48 deep hours, then starts the game. Reported levels go to gate/num/v3; the
 * tests count KEY_EVENT and DEEP_LEVEL events on the event server, inside and outside the
 * deep-hours window set through active_ttl.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Deep conversion in level mode (gate/num/v3 deepmode "1", level 5; check/conf deepHours 48). */
public class DeepConversionTest extends AdTestBase {

    @Before
    public void syncDeepConfig() {
        syncConfig(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(ServiceManager.getService(DeepService.class).getDeepMode())
                        && ServiceManager.getService(InitConfigService.class).getDeepHours() == 48;
            }
        });
        startGame();
    }

    @Test
    public void theKeyLevelReportsTheKeyEventOnce() {
        // Level 4 is below the key level of 5 but is still sent to gate/num/v3.
        XSBusiSdk.reportUserLevel(4);
        assertEquals(4, awaitRequest("gate/num/v3").getIntValue("gateNumber"));
        XSBusiSdk.reportUserLevel(5);
        awaitEvent("[action=KEY_EVENT:5]");
        // Past the key level, only DEEP_LEVEL is reported.
        XSBusiSdk.reportUserLevel(6);
        awaitEvent("[action=DEEP_LEVEL:6]");
        settle();
        // Three levels are reported, but only two reach gate/num/v3.
        assertEquals(2, server.requests("gate/num/v3").size());
        assertEquals(1, events("action=KEY_EVENT"));
    }

    @Test
    public void noKeyEventAfterTheDeepHours() {
        // An activation 49 hours ago is beyond the 48-hour window, so no level goes to the server.
        activatedHoursAgo(commonPrefs(), 49);
        XSBusiSdk.reportUserLevel(10);
        awaitEvent("[action=DEEP_LEVEL:10]");
        settle();
        assertEquals(0, server.requests("gate/num/v3").size());
        assertEquals(0, events("action=KEY_EVENT"));
    }

    /** The activation time UnityNative keeps (active_ttl). */
    static void activatedHoursAgo(android.content.SharedPreferences prefs, int hours) {
        // The L suffix keeps the product a long (for example 49 h = 176,400,000 ms), and the
        // string uses the yy-MM-dd HH:mm:ss pattern.
        String ttl = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
        // commit() writes synchronously, so the stored time is in place before the next report.
        prefs.edit().putString("active_ttl", ttl).commit();
    }
}
