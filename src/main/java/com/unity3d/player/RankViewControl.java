/*
 * Keeps parallel static stacks of popups and their containers; removePopup detaches the newest
 * popup from the newest container and pops both.
 */
package com.unity3d.player;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RankViewControl {
    public static List<FrameLayout> popupList = new ArrayList<>();
    public static List<FrameLayout> contentViewList = new ArrayList<>();

    public static void removePopup() {
        // Entries pair by position, so both lists must grow together.
        if (contentViewList.size() > 0 && popupList.size() > 0) {
            contentViewList.get(contentViewList.size() - 1).removeView(popupList.get(popupList.size() - 1));
            popupList.remove(popupList.size() - 1);
            contentViewList.remove(contentViewList.size() - 1);
        }
    }
}
