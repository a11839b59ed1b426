// Stand-in for AnyThink's com.anythink.nativead.api.ATNativeNetworkListener (native ad load callbacks).
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {

    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
