/*
 * Checks deep conversion in cpm mode. The setup makes the server answer deepmode "2" and waits for
 * both the deep and check/conf configs to sync before starting the game. The tests then play
 * rewarded videos and count KEY_EVENT and DEEP_CPM events reported for each video count and eCPM.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;

import com.anythink.core.api.ATAdInfo;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Deep conversion in cpm mode (gate/num/v3 deepmode "2", ltv0 3 videos, cpm 30; check/conf deepCPMHour 2), fetched once a process. */
public class DeepConversionCpmTest extends AdTestBase {

    @Before
    public void syncDeepConfig() {
        // The deep mode must be set before the sync, because the config is fetched only once per
        // process.
        server.deepConfig.put("deepmode", "2");
        syncConfig(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(ServiceManager.getService(DeepService.class).getDeepMode())
                        && ServiceManager.getService(InitConfigService.class).getDeepHours() == 2;
            }
        });
        startGame();
    }

    @Test
    public void videoEcpmReportsTheKeyEventOnce() {
        playReward();
        playReward();
        playReward();
        awaitEvent("[action=KEY_EVENT:3]");
        // After the key event, a fourth video reports only DEEP_CPM, as count_ecpm.
        playReward();
        awaitEvent("[action=DEEP_CPM:4_500.0]");
        settle();
        // The key event is sent only once, however many videos follow.
        assertEquals(1, events("action=KEY_EVENT"));
    }

    @Test
    public void aLowEcpmReportsNothing() {
        // An eCPM of 20 is below the cpm threshold of 30, so three videos are not enough.
        ATAdInfo.ecpm = 20.0;
        playReward();
        playReward();
        playReward();
        awaitEvent("[action=DEEP_CPM:3_20.0]");
        settle();
        assertEquals(0, events("action=KEY_EVENT"));
    }

    @Test
    public void noKeyEventAfterTheDeepCpmHours() {
        // An activation 3 hours ago is past the 2-hour cpm window.
        DeepConversionTest.activatedHoursAgo(commonPrefs(), 3);
        playReward();
        playReward();
        playReward();
        awaitEvent("[action=DEEP_CPM:3_500.0]");
        settle();
        assertEquals(0, events("action=KEY_EVENT"));
    }
}
