// Stand-in for AnyThink's com.anythink.nativead.api.ATNativeAdView: the view a native ad is shown in
// (only named by the event listener here).
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {

    public ATNativeAdView(Context context) {
        super(context);
    }
}
