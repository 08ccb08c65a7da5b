/*
 * Shows a face image under an overlay mask and, on Done, either saves the face bitmap first or
 * goes straight to the presenter's prepare step. onCreate reads the optional "save" and "face"
 * extras, hides the camera-related controls and gives the head-shape list to the presenter.
 * onFirstInit waits two seconds, decodes the face into the bitmap held by Constants, shows it in
 * the image area and sizes the overlay. Banner size changes re-run that overlay layout until Done
 * is tapped; onResume re-enables it. In save mode, the SaveHelper callbacks continue the flow:
 * saveFinish stores the saved path on the face and calls prepare, and saveFailed re-enables Done.
 */
package com.mitatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.customComponents.ImageArea;
import com.mitatra.customComponents.OverlayView;
import com.mitatra.models.Face;
import com.mitatra.presenters.PrepareFacePresenter;
import com.mitatra.utils.Constants;
import com.mitatra.utils.ImageHelper;
import com.mitatra.utils.SaveHelper;

public class PrepareFaceActivity extends MasterActivity implements View.OnClickListener, SaveHelper.ISaveHelperInterface {

    private RecyclerView headShape;
    private ImageView switchBtn;
    private ImageView flashBtn;
    private ImageView footerBgd;
    private ImageView closeBtn;
    private ImageView shooterBtn;
    private ImageView galleryBtn;
    private ImageView categoryBgd;
    private FrameLayout cameraPreview;
    public OverlayView overlayView;
    public ImageArea image;

    PrepareFacePresenter mPresenter;
    /**
     * Comes from the "face" extra or is a new Face; its path is replaced after a successful save.
     */
    public Face mFace;
    SaveHelper saveHelper;

    /**
     * Set when the intent has a "save" extra at all, whatever its value.
     */
    boolean save = false;
    /**
     * Gates resetOverlay; a Done tap clears it and onResume sets it again.
     */
    boolean resizeOverlay = true;

    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not affect the one-second tap
     * guard.
     */
    private long mLastClickTime = 0;

    private void findViews() {
        image = findViewById(R.id.image);
        cameraPreview = findViewById(R.id.camera_preview);
        overlayView = findViewById(R.id.overlayView);
        flashBtn = findViewById(R.id.flashBtn);
        // Only flashBtn is null-checked; every other view is used without a check.
        if(flashBtn!=null) flashBtn.setVisibility(View.GONE);
        closeBtn = findViewById(R.id.closeBtn);
        footerBgd = findViewById(R.id.footerBgd);
        shooterBtn = findViewById(R.id.shooterBtn);
        galleryBtn = findViewById(R.id.galleryBtn);
        switchBtn = findViewById(R.id.switchBtn);
        categoryBgd = findViewById(R.id.categoryBgd);
        headShape = findViewById(R.id.headShape);
        // These two fields are not declared here, so they belong to the superclass.
        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewIndex("activity_camera", "takePictureStyle"));

        findViews();

        mPresenter = new PrepareFacePresenter(this);


        final Intent intent = getIntent();
        // Presence alone counts: an extra of false still turns save mode on.
        if(intent.hasExtra("save")) {
            save = true;
        }
        if (intent.hasExtra("face")) {
            // The cast throws ClassCastException if the serialized extra is not a Face.
            mFace = (Face) intent.getSerializableExtra("face");
        } else {
            mFace = new Face();
        }

        image.setDrawingCacheEnabled(true);
        mPresenter.setHeadShapeAdapter(headShape);

        overlayView.setMaskAlpha(0);
        overlayView.setPaintColor(getResources().getColor(R.color.backgroundColor));

        closeBtn.setImageResource(getRes("back_btn"));

        // No camera is used here; the image comes from a stored bitmap.
        cameraPreview.setVisibility(View.GONE);

        closeBtn.setOnClickListener(this);

        // The shutter button is reused as a Done button.
        shooterBtn.setImageResource(getRes("done_btn"));
        shooterBtn.setOnClickListener(this);
        galleryBtn.setVisibility(View.GONE);
        switchBtn.setVisibility(View.GONE);

    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // The progress indicator stays up until the delayed runnable below hides it.
        showProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a face path, the bitmap already in Constants is shown as is; with one,
                // it is replaced by a decode sampled down to the image area's current size.
                if(mFace!=null && mFace.getPath()!= null) {
                    Constants.getInstance().setFaceBitmap(ImageHelper.decodeSampledBitmapFromResource(mFace.getPath(), image.getWidth(), image.getHeight()));
                }
                image.setWidth(image.getWidth());
                image.setHeight(image.getHeight());
                image.addImage(Constants.getInstance().getFaceBitmap(), 1, null);
                hideProgress();
                // The overlay is sized only after the image has been added.
                resetOverlay();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeOverlay = true;
    }

    private void resetOverlay() {
        if (resizeOverlay) {
            // post runs after the pending layout pass, so the positions and heights read below are
            // measured values.
            overlayView.post(new Runnable() {
                @Override
                public void run() {
                    // Subtracting the banner height gives the space from the banner's bottom to
                    // the target view. For example, with headShape at y 1350 and a 150 px banner,
                    // the height is 1200.
                    int headShapeY = (int) (headShape.getY() - adView.getHeight());
                    int shooterBtnY = (int) (shooterBtn.getY() - adView.getHeight());
                    // Style 1 stops the overlay above the head-shape list; any other style stops
                    // it above the Done button.
                    int overlayHeight = Constants.getInstance().getConfig("takePictureStyle")!=1?shooterBtnY:headShapeY;
                    // A width of 0, with both side constraints set to the parent, makes the
                    // overlay span the full parent width.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, overlayHeight);
                    layoutParams.leftToLeft = ConstraintSet.PARENT_ID;
                    layoutParams.rightToRight = ConstraintSet.PARENT_ID;
                    layoutParams.topToBottom = adView.getId();
                    if (Constants.getInstance().getConfig("takePictureStyle") == 1)
                        layoutParams.bottomToTop = headShape.getId();
                    else layoutParams.bottomToTop = shooterBtn.getId();
                    overlayView.setLayoutParams(layoutParams);
                    overlayView.invalidate();
                }
            });
        }
    }

    @Override
    protected void bannerSizeChanged() {
        super.bannerSizeChanged();
        // After 250 ms, the image's top margin is set to the banner height, so it starts below the
        // banner, and the overlay is recomputed to match.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
                layoutParams.setMargins(0, adView.getHeight(),0,0);
                image.setLayoutParams(layoutParams);
                resetOverlay();
                overlayView.invalidate();
            }
        }, 250);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shooterBtn:
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The button stays disabled unless saveFailed re-enables it.
                view.setEnabled(false);
                mLastClickTime = SystemClock.elapsedRealtime();
                // Freezes the overlay layout from this tap until the next onResume.
                resizeOverlay = false;
                if(save) {
                    // A new helper is created for each accepted tap; prepare then runs from
                    // saveFinish, not here.
                    saveHelper = new SaveHelper(this);
                    saveHelper.setInternal(true);
                    saveHelper.save(Constants.getInstance().getFaceBitmap());
                }
                else
                    mPresenter.prepare();
                break;
            case R.id.closeBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // saveHelper exists only after a Done tap in save mode, so permission results that arrive
        // before then are not forwarded.
        if(saveHelper !=null){
            saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void saveStart() {
        showProgress();
    }

    @Override
    public void saveFinish() {
        hideProgress();
        // The face takes the path the helper just saved to, so prepare works with the saved file.
        mFace.setPath(saveHelper.path);
        mPresenter.prepare();
    }

    @Override
    public void saveFailed() {
        hideProgress();
        // Lets the user tap Done again.
        shooterBtn.setEnabled(true);
    }

}
