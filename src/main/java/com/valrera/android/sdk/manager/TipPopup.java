/*
 * Overlay view that inflates the tip layout into itself and shows the given message. Its close
 * button removes it from the content container it was given.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;

/**
 * 广告怪提示，盖在游戏上，点关闭后移除自己。
 */
public class TipPopup extends FrameLayout {

    /**
     * The constructor does not attach the view. The caller must add it to content, because the
     * close handler only removes it from there.
     */
    public TipPopup(Activity activity, final FrameLayout content, String message) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_tip, this);
        TextView tvMessage = view.findViewById(R.id.tv_tip_message);
        tvMessage.setText(message);
        view.findViewById(R.id.bt_tip_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(TipPopup.this);
            }
        });
    }
}
