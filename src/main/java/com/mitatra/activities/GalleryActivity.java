/*
 * Shows a grid of device photos once storage permission is granted, and returns the path of the
 * photo the user taps to whoever started it. onCreate wires the close button to back navigation
 * and asks for write-storage permission. The grant callback sets up the grid for single pick and
 * styles its native ad slots from config values; a denial finishes the activity. Overridden ad
 * callbacks refresh those native slots or put a banner into the adView container. A single tap on
 * an item sets RESULT_OK with a "path" extra and closes the screen.
 */
package com.mitatra.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cms.CMSMain;
import com.mitatra.MasterAppCombatActivity;
import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.utils.Constants;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;

public class GalleryActivity extends MasterAppCombatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    private CustomPickPhotoView gridGallery;

    private RelativeLayout root;
    private RelativeLayout adView;
    private RelativeLayout container;

    /**
     * Must run after setContentView; before that, findViewById has no layout to search and returns
     * null.
     */
    private void findViews()
    {
        root = findViewById(R.id.root);
        adView = findViewById(R.id.adView);
        container = findViewById(R.id.container);
        gridGallery = findViewById(R.id.gridGallery);
    }

    /**
     * Explicit intent for this activity; the result set in itemSingleClicked reaches the caller
     * only if it started the activity for a result.
     */
    public static Intent getIntent(Context context){
        return new Intent(context, GalleryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViews();
        final ImageView closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // All grid setup happens inside the grant callback, so the grid stays unconfigured until
        // permission is granted; on denial the screen closes without setting a result.
        checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage), getString(R.string.no_storage_permission),
                new IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        if(gridGallery!=null) {
                            gridGallery.setProgressSetter(GalleryActivity.this);
                        }

                        UIApplication.getColor("nativeADtextColorGallery");
                        // Configures the grid as a device gallery in single-pick mode; the numeric
                        // arguments are passed through unchanged.
                        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, -1, 4,
                                PickConfig.MODE_SINGLE_PICK, 1, true,
                                -1, 0, 0,
                                7, 2);

                        NativeSettings nativeSettings = new NativeSettings(GalleryActivity.this);
                        nativeSettings.setNativeBgdColor(UIApplication.getColor("nativesGalleryBgdColor"));
                        nativeSettings.setNativeTitleColor(UIApplication.getColor("nativesGalleryTitleColor"));
                        nativeSettings.setNativeCtaTextColor(UIApplication.getColor("nativesGalleryCtaTextColor"));
                        nativeSettings.setNativeCtaBgdColor(UIApplication.getColor("nativesGalleryCtaBgdColor"));
                        nativeSettings.setNativeCtaStrokeColor(UIApplication.getColor("nativesGalleryCtaStrokeColor"));

                        // Each flag is true only when the config value equals "YES", ignoring
                        // case; any other value, null included, gives false.
                        nativeSettings.setNativeCtaRadius("YES".equalsIgnoreCase(Constants.getInstance().getValue("nativesGalleryCtaRadius")));
                        nativeSettings.setNativeCtaStroke("YES".equalsIgnoreCase(Constants.getInstance().getValue("nativesGalleryCtaStroke")));

                        gridGallery.setNativeSettings(nativeSettings);

                        setBackButtonId(getString(R.string.cms_interstitial));
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });

        // Runs whether or not the permission callback has fired yet, so the background colour is
        // applied even when setup is still pending.
        gridGallery.setBackgroundColor(UIApplication.getColor("backgroundColor"));

    }

    // "\\A" matches only the start of input, so the whole stream is read as one token
    static String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        // An empty stream has no token, so "" is returned instead of letting next() throw.
        return s.hasNext() ? s.next() : "";
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void cmsStarted() {
        // Uses the same false flag as nativeUnavaiableForActionID, but with no action id.
        gridGallery.refreshNativeAds(false, null);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Only the action whose id matches the cms_native string, compared ignoring case, triggers
        // a refresh, and only while online with "nativesGallery" set to YES; any other case
        // changes nothing.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native)) ) {
            if(UIApplication.isOnline(getApplicationContext()) && UIApplication.checkIfYES("nativesGallery"))
                gridGallery.refreshNativeAds(true, actionID);
        }
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        // Unlike the available path, this has no online check and no action id filter.
        if(gridGallery!=null && UIApplication.checkIfYES("nativesGallery")) {
            gridGallery.refreshNativeAds(false, actionID);
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is always requested for cms_banner, whatever action was passed in.
        ViewGroup banner = CMSMain.bannerViewForActionID(GalleryActivity.this, getString(R.string.cms_banner));
        // A null banner leaves the current contents and visibility of adView unchanged.
        if(banner!=null){
            this.adView.removeAllViews();
            this.adView.addView(banner);
            this.adView.requestFocus();
            this.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        if(adView!=null) {
            this.adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        gridGallery.onNativeClick(actionID);
    }

    @Override
    public void itemSingleClicked(Object item) {
        // If the item is not a Photo, RESULT_OK is still returned, but the intent has no "path"
        // extra.
        Intent returnIntent = new Intent();
        if(item instanceof Photo) {
            returnIntent.putExtra("path", ((Photo) item).getPath());
        }
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void itemClick(Object item) {

    }

    @Override
    public void itemMaxReached(Object item) {

    }

    @Override
    public void itemNumOverflow(Object item) {

    }

    @Override
    public void itemSelected(Object item) {

    }

    @Override
    public void itemDeselected(Object item) {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
