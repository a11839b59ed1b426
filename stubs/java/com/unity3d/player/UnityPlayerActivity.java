// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: the game's main Activity (the launcher),
// here a plain Activity whose content is an empty FrameLayout.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
