package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawService;

import org.junit.Test;

public class AppStartTest extends SdkTestBase {

    @Test
    public void manifestApplicationStartsTheSdk() {
        assertTrue(ValreRaApplication.mApplication instanceof GameApplication);
        assertTrue(commonPrefs().getString("udid", "").contains("-00-"));
        assertNotNull(ServiceManager.getService(RedPacketService.class));
        assertNotNull(ServiceManager.getService(WithdrawService.class));
        assertNotNull(WxHandler.getInstance().getIWXAPI());
        assertEquals("com.unity3d.player.UnityPlayerActivity", XSBusi.getGameMainCls());
    }
}
