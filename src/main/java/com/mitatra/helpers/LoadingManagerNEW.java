package com.mitatra.helpers;

import android.app.Activity;
import android.view.View;

import com.cms.CMSMain;
import com.mitatra.R;

/**
 * The loading screen shown while the app starts: it waits for the CMS to say whether the app-start
 * interstitial is available, then hides and tells the listener, or hands over to the interstitial,
 * whose hiding the launch screen hears itself.
 */
public class LoadingManagerNEW {
    private static LoadingManagerNEW instance;

    private ILoadingManagerCallback mListener;
    private View loadingView;
    private String appStartActionId;

    public interface ILoadingManagerCallback {
        void onLoadingHidden();
    }

    public static LoadingManagerNEW getInstance() {
        if (instance == null) {
            instance = new LoadingManagerNEW();
        }
        return instance;
    }

    public void setListener(ILoadingManagerCallback listener) {
        mListener = listener;
    }

    /** Shows the launch screen's loading. */
    public void onCreate(Activity activity) {
        show(activity);
    }

    /**
     * While the loading shows, waits for the app-start interstitial; with showAgain the loading
     * is shown again over the screen when the CMS restarts.
     */
    public void cmsStarted(Activity activity, boolean showAgain, String appStartActionId) {
        if (!isShowing() && showAgain) {
            show(activity);
        }
        if (isShowing()) {
            this.appStartActionId = appStartActionId;
        }
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
        if (!isShowing()) return;
        boolean shown = CMSMain.showInterstitialForActionID(activity, appStartActionId);
        hide(!shown);
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        if (!isShowing()) return;
        hide(true);
    }

    private boolean isShowing() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    private void show(Activity activity) {
        loadingView = activity.findViewById(R.id.progressBar);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    private void hide(boolean tellListener) {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView = null;
        if (tellListener && mListener != null) {
            mListener.onLoadingHidden();
        }
    }
}
