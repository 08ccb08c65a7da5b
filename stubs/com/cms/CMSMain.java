package com.cms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the CMS / ad service, which can't be had here. It serves no ad: a resumed screen is
 * told that the CMS started and that no start interstitial and no banner are available, every
 * show call answers false (nothing shown) and there is no banner view.
 */
public class CMSMain {

    /** Action ids this stand-in reports, the same ids the app's cms_* strings name. */
    private static final String ACTION_APP_START = "app_start";
    private static final String ACTION_BANNER = "banner";

    public interface CMSMainInterface {
        void onNeedConsent();

        void cmsStarted();

        void optionsReady();

        void startInterstitialAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);

        void nativeDidClick(String actionID);

        void videoRewardedForActionID(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void takeoverADdisplayedForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
    }

    /** Answers on the main looper, as the service would after the screen resumed. */
    public static void resume(final Activity activity, final CMSMainInterface listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cmsStarted();
                listener.startInterstitialUnavaiableForActionID(ACTION_APP_START);
                listener.bannerUnavaibleForActionID(ACTION_BANNER);
            }
        });
    }

    public static void pause(Activity activity) {
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }
}
