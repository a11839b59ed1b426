/*
 * A static tip view inflated from popup_rank_tip, whose close button removes the current popup
 * through RankViewControl.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.RankViewControl;
import com.valrera.android.sdk.R;

public class RankTipPopup extends FrameLayout {

    public RankTipPopup(Context context, FrameLayout content) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_rank_tip, this);
        ImageView imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RankViewControl.removePopup();
            }
        });
    }
}
