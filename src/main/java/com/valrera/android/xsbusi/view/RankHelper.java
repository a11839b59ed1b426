/*
 * Stacks full-screen rank popups over the main activity's content frame and removes them with the
 * back key. Each show method creates its popup on the UI thread, adds it to android.R.id.content
 * and calls registerOnKey. registerOnKey pushes the frame and the popup onto two lists shared with
 * RankViewControl, and removePopup pops both lists together. The file also formats money text and
 * starts a WxHandler login whose success is broadcast through WXBindObservable.
 */
package com.valrera.android.xsbusi.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.RankViewControl;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.WxHandler;

import java.util.List;
import java.util.Observable;

public class RankHelper {
    //记录主界面和弹窗的集合
    private static final List<FrameLayout> contentViewList = RankViewControl.contentViewList;
    /**
     * These are the same list objects as RankViewControl's, so pushes and pops here are seen there
     * too; index i in each list belongs to the same popup, so both lists must stay the same
     * length.
     */
    private static final List<FrameLayout> popupList = RankViewControl.popupList;
    //判断是否可以删除
    private static boolean isRemove = false;

    public static boolean isCanWithdraw = false;
    public static boolean isWithdrawed = false;

    public static void showRankPopup() {
        // get() returns null once the referenced activity is gone, and in that case no popup is
        // shown.
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                RankPopup popup = new RankPopup(AdVideoHelper.mainActivity.get(), content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT params make the popup cover the whole content frame, on top of its
                // earlier children.
                content.addView(popup, params);
                registerOnKey(content, popup);
            }
        });
    }

    private static void registerOnKey(final FrameLayout content, final FrameLayout popup) {
        contentViewList.add(content);
        popupList.add(popup);
        // Making the frame focusable in touch mode and giving it focus lets it receive key events,
        // which the back handling needs. Each call sets a new listener, replacing the one set for
        // an earlier popup.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // An OnKeyListener gets both the down and the up event of a key press, and this
                // one does not check the action, so isRemove alternates. The first event of a
                // press removes one popup and the second only resets the flag, so each press
                // removes exactly one popup.
                if (!isRemove) {
                    isRemove = true;
                    removePopup(content);

                } else {
                    isRemove = false;
                }

                // Back is always consumed here, so it never reaches the activity while this
                // listener is set.
                return true;
            }

        });
    }

    /**
     * Removes the most recently added popup from its own frame, whatever frame is passed in;
     * content is used only to drop focus once both lists are empty. With two popups shown, the
     * first call leaves one and the second empties the lists and releases touch-mode focus.
     */
    public static void removePopup(FrameLayout content){
        if (contentViewList.size() > 0 && popupList.size() > 0) {
            contentViewList.get(contentViewList.size() - 1).removeView(popupList.get(popupList.size() - 1));
            contentViewList.remove(contentViewList.size() - 1);
            popupList.remove(popupList.size() - 1);
        }
        //弹窗全部移除后取消触摸聚焦
        if (contentViewList.size() <= 0 && popupList.size() <= 0) {
            content.setFocusableInTouchMode(false);
            content.requestFocus();
        }
    }

    public static void showRankYdPopup() {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                RankYdPopup popup = new RankYdPopup(AdVideoHelper.mainActivity.get(), content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                content.addView(popup, params);
                registerOnKey(content, popup);
            }
        });
    }

    public static void showRankWithdrawPopup() {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                RankWithdrawPopup popup = new RankWithdrawPopup(AdVideoHelper.mainActivity.get(), content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                content.addView(popup, params);
                registerOnKey(content, popup);
            }
        });

    }

    public static void showRankTipPopup() {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout content = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                RankTipPopup popup = new RankTipPopup(AdVideoHelper.mainActivity.get(),content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                content.addView(popup, params);
                registerOnKey(content, popup);
            }
        });

    }

    /**
     * Shrinks the text from the first 元 to the end to half size; for "12.5元" the span covers index
     * 4 to 5. money must contain 元, because otherwise indexOf returns -1 and setSpan rejects a
     * negative start.
     */
    public static SpannableString changTvSize(String money) {
        // 创建一个 SpannableString对象
        SpannableString sp = new SpannableString(money);
        // 设置字体大小（相对值），参数表示为默认字体大小的多少倍
        sp.setSpan(new RelativeSizeSpan(0.5f), money.indexOf("元"), money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;

    }

    public static void bindWX() {
        WxHandler.getInstance().wxLogin(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                // Observers are told only of success; a failure shows a toast with the handler's
                // message, or a fixed fallback when the message is null.
                WXBindObservable.getInstance().notifyStepChange();
            }

            @Override
            public void onWxBindError(String msg) {
                SafeToast.show(AdVideoHelper.mainActivity.get(),(msg == null ? "绑定失败" : msg),Toast.LENGTH_LONG);
            }
        });
    }

    public static class WXBindObservable extends Observable {
        private static WXBindObservable instance;

        /**
         * Created lazily on the first call and reused after that.
         */
        public static WXBindObservable getInstance() {
            if (instance == null) {
                instance = new WXBindObservable();
            }
            return instance;
        }

        public void notifyStepChange() {
            // java.util.Observable skips notifyObservers unless setChanged was called first, and
            // it clears the changed flag after notifying.
            setChanged();
            notifyObservers();
        }
    }
}
