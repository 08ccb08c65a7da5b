/*
 * Shows a dialog of app actions: close, rate, share, send feedback and browse the publisher's
 * other apps. onCreate inflates the layout, looks up the views and routes every button to the
 * single onClick. onClick drops taps that come within one second of the last accepted tap and then
 * calls the matching action method. The share and feedback actions cast the stored context to
 * Activity, so the dialog must be built with an Activity context.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;

import com.mitatra.R;
import com.mitatra.helpers.share.ShareManager;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

public class RSSMDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    private Guideline guidelineLeft;
    private Guideline guidelineRight;
    private Guideline guidelineTop;
    private Guideline guidelineBottom;
    private ImageView background;
    private ImageView closeBtn;
    private ImageView rateApp;
    private ImageView shareApp;
    private ImageView sendFeedback;
    private ImageView moreApps;
    private Guideline guideline2;
    /**
     * Elapsed-realtime timestamp of the last accepted tap; zero means no tap has been accepted
     * yet.
     */
    private long mLastClickTime = 0;

    private void findViews() {
        guidelineLeft = findViewById(R.id.guideline_left);
        guidelineRight = findViewById(R.id.guideline_right);
        guidelineTop = findViewById(R.id.guideline_top);
        guidelineBottom = findViewById(R.id.guideline_bottom);
        background = findViewById(R.id.background);
        closeBtn = findViewById(R.id.close_btn);
        rateApp = findViewById(R.id.rate_app);
        shareApp = findViewById(R.id.share_app);
        sendFeedback = findViewById(R.id.send_feedback);
        moreApps = findViewById(R.id.more_apps);
        guideline2 = findViewById(R.id.guideline2);
    }

    /**
     * Builds a RaterDialog with the shared preferences from PreferencesManager, zero hours between
     * prompts, one action per prompt, a four-star threshold and the feedback address from
     * resources. RaterDialog.show applies its own gating, so the rater may stay hidden, for
     * example once it has been disabled.
     */
    public void onRateClick() {
        RaterDialog dialog = new RaterDialog(getContext(), PreferencesManager.getInstance(getContext()).getPref(), 0, 1, 4, getContext().getString(R.string.feedbackMail));
        dialog.show();
        // The listener is set after show() and its body is empty, so dismissing the rater triggers
        // nothing here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void onShareClick() {
        // Shares a store link built from this app's package name, passing empty strings for the
        // remaining two arguments. A context that is not an Activity makes the cast throw.
        ShareManager.getInstance().initShareManagerForSharingText((Activity) mContext, String.valueOf(Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())), "", "");
        ShareManager.getInstance().shareViaSocialNetworks();
    }

    public void onSendFeedbackClick() {
        Constants.getInstance().showFeedbackMail((Activity) mContext);
    }

    public void onMoreAppsClick() {
        // Searches the market by the publisher ID read from Constants under "moreAppsDeveloperID".
        Uri uri = Uri.parse("market://search?q=pub:" + Constants.getInstance().getValue("moreAppsDeveloperID"));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The activity is started only if some app can handle the market URI; otherwise the tap
        // does nothing.
        if (goToMarket.resolveActivity(mContext.getPackageManager()) != null)
            mContext.startActivity(goToMarket);
    }

    public RSSMDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rssm);
        findViews();
        closeBtn.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        moreApps.setOnClickListener(this);
    }

    private Context getApplicationContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // One-second debounce. For example, after an accepted tap at 5000 ms, a tap at 5600 ms is
        // dropped and mLastClickTime stays at 5000, while a tap at 6100 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The time is recorded before dispatch, so even a tap whose action fails still starts a
        // new one-second window.
        mLastClickTime = SystemClock.elapsedRealtime();
        // IDs not listed here fall through with no action, but they still consume the debounce
        // window.
        switch (v.getId()) {
            case R.id.close_btn:
                this.dismiss();
                break;
            case R.id.rate_app:
                onRateClick();
                break;
            case R.id.share_app:
                onShareClick();
                break;
            case R.id.send_feedback:
                onSendFeedbackClick();
                break;
            case R.id.more_apps:
                onMoreAppsClick();
                break;
        }
    }

}
