// Stand-in for AnyThink's com.anythink.nativead.api.NativeAd: one loaded native ad, holding its event listener.
package com.anythink.nativead.api;

public class NativeAd {

    private ATNativeEventListener eventListener;

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }
}
