/*
 * WebView subclass whose constructors all pass their context through getFixedContext before
 * calling super. On API 21 and 22 the context is swapped for one created from a new, empty
 * Configuration, and on other versions the given context is used unchanged.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixWebView extends WebView {
    public FixWebView(Context context) {

        super(getFixedContext(context));
    }

    public FixWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public FixWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public FixWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public FixWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The returned object is a new Context and not the caller's Activity, so on these
            // versions getContext() on the view does not return the Activity that was passed in.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

}
