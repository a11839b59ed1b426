/*
 * Exposes the SDK's XSWXEntryActivity under this app package unchanged.
 */
package com.valrera.android.hcdgd.wxapi;

import com.valrera.android.sdk.XSWXEntryActivity;

public class WXEntryActivity extends XSWXEntryActivity {

}
