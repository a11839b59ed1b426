/*
 * Shows bottom-aligned AnyThink banner ads in a given container through a lazily created singleton
 * that keeps a queue of banner views. showBanner empties the container and attaches the first
 * queued banner, or, with none queued, creates one that starts loading for a later call. Until a
 * load succeeds, a loop reloads that banner every ten seconds on the main thread. A closed banner
 * is detached and re-shown five seconds later if the activity and container still exist; shows and
 * auto-refreshes are reported to Unity.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ADBannerManager {

    /**
     * Set true on any load or auto-refresh; while false, checkBannerLoad keeps retrying.
     */
    private boolean loadSuccess;
    private static ADBannerManager adManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Banners created so far; only the first is ever shown or reloaded, so each extra loadBannerAd
     * call just adds another loading banner.
     */
    private LinkedList<ATBannerView> mBannerViews = new LinkedList<>();

    public static ADBannerManager getInstance() {
        if (adManager == null) adManager = new ADBannerManager();
        return adManager;
    }

    public void loadBannerAd(Activity activity) {
        mBannerViews.add(createBannerView(activity));
    }


    /**
     * Sends a banner_show event to Unity with JSON such as
     * {"source":"-1","ad_type":"banner","sourceid":id}; JSON errors are ignored.
     */
    private void reportBannerShow(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "-1");
            jsonObject.put("ad_type", "banner");
            jsonObject.put("sourceid", id);
            UnityNative.OnEventString("banner_show", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    private ATBannerView createBannerView(final Activity activity) {
        ATBannerView bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(AdID.getAdID(AdID.BANNER_AD));
        bannerView.setBannerAdListener(new BannerListener(bannerView));
        // Full screen width by 58 dp in pixels; the bottom rule only takes effect when the parent
        // is a RelativeLayout.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(width, Utils.dip2px(activity, 58));
        adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Make sure you add the listener before calling loadAd().
        bannerView.setLayoutParams(adParam);
        bannerView.loadAd();

        return bannerView;
    }


    /**
     * The container is always emptied first, so it holds at most one banner; with an empty queue
     * this call only starts a load and shows nothing.
     */
    public void showBanner(int delay, final Activity activity, final ViewGroup parentView) {

        try {
            cleanBannerShow(parentView);
            if (!mBannerViews.isEmpty()) {
                ATBannerView bannerView = mBannerViews.getFirst();
                // A view can have only one parent, so the banner is detached first.
                clearBannerParent(bannerView);
                parentView.addView(bannerView);
                checkBannerLoad();
            } else {
                loadBannerAd(activity);
            }
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_showBanner");
        }
    }

    /**
     * Schedules a reload of the first banner in 10 s and reschedules itself after each attempt,
     * ending once loadSuccess turns true or the queue is empty.
     */
    private void checkBannerLoad() {
        if (loadSuccess) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!loadSuccess) {
                        if (!mBannerViews.isEmpty()) {
                            mBannerViews.getFirst().loadAd();
                            checkBannerLoad();
                        }
                    }
                } catch (Exception e) {
                    XSSDKDebug.onError("ERROR_checkBannerLoad");
                }
            }
        }, 10 * 1000);
    }

    private void clearBannerParent(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Children are cast to ATBannerView, so a container holding other views fails into the catch
     * and keeps its children.
     */
    public void cleanBannerShow(ViewGroup view) {
        try {
            if (view == null) {
                return;
            }
            if (view.getChildCount() <= 0) {
                return;
            }
            List<ATBannerView> tmp = new ArrayList<>();
            for (int i = 0; i < view.getChildCount(); i++) {
                tmp.add((ATBannerView) view.getChildAt(i));
            }
            view.removeAllViews();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_cleanBannerShow");

        }
    }

    private class BannerListener implements ATBannerListener {
        ATBannerView bannerView;


        public BannerListener(ATBannerView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public void onBannerLoaded() {
            loadSuccess = true;
        }

        @Override
        public void onBannerFailed(AdError adError) {
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {

        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            if (atAdInfo != null) {
                reportBannerShow(atAdInfo.getAdsourceId());
            }
        }

        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            try {
                clearBannerParent(bannerView);
                // After 5 s the first queued banner is shown again in the main activity's ad
                // container, provided both weak references still resolve.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && XSAdSdk.adContainer != null && XSAdSdk.adContainer.get() != null) {
                                showBanner(0, AdVideoHelper.mainActivity.get(), XSAdSdk.adContainer.get());
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5000);
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            // An auto-refresh also proves a load worked, so it stops the retry loop too and counts
            // as a new impression.
            loadSuccess = true;
            if (atAdInfo != null) {
                reportBannerShow(atAdInfo.getAdsourceId());
            }
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {

        }
    }

}
