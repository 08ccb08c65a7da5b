/*
 * Shows a camera preview where the user either takes a photo or picks one through GalleryActivity,
 * then hands the resulting bitmap to PrepareFaceActivity. The bitmap travels through the Constants
 * singleton's face bitmap, and the intent carries the "save" extra. onCreate wires the buttons to
 * a CameraPresenters instance and starts the camera; onPause releases it and onResume starts it
 * again unless requestInProgress is set. When onFirstInit or bannerSizeChanged run, the preview is
 * shifted up and the overlay is re-laid out between the banner and either the head-shape list or
 * the shooter button, depending on the "takePictureStyle" config.
 */
package com.mitatra.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cms.CMSMain;
import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.customComponents.OverlayView;
import com.mitatra.presenters.CameraPresenters;
import com.mitatra.utils.Constants;
import com.mitatra.utils.ExifUtil;
import com.mitatra.utils.ImageHelper;
import com.mitatra.utils.async.AsyncHelper;
import com.mitatra.utils.async.IOnAsyncTaskListener;

public class CameraActivity extends MasterActivity implements View.OnClickListener {

    /**
     * Request code for GalleryActivity, matched again in onActivityResult.
     */
    private static final int GALLERY = 12;
    public static int NUM;
    public ImageView flashBtn, footerBgd;
    private ImageView closeBtn, shooterBtn, categoryBgd, galleryBtn, switchBtn;
    CameraPresenters mCameraPresenters;
    /**
     * One timestamp is shared by the flash, shooter, gallery and switch buttons, so a tap on one
     * blocks the others for the window. For example, shooter at t=0 ms and switch at t=700 ms: 700
     * < 1000, so the switch tap is ignored.
     */
    private long mLastClickTime = 0;

    private Guideline guideline;
    public OverlayView overlayView;


    private RecyclerView headShape;

    private void findViews() {
        adView = findViewById(R.id.adView);
        overlayView = findViewById(R.id.overlayView);
        flashBtn = findViewById(R.id.flashBtn);
        closeBtn = findViewById(R.id.closeBtn);
        guideline = findViewById(R.id.guideline);
        footerBgd = findViewById(R.id.footerBgd);
        shooterBtn = findViewById(R.id.shooterBtn);
        galleryBtn = findViewById(R.id.galleryBtn);
        switchBtn = findViewById(R.id.switchBtn);
        categoryBgd = findViewById(R.id.categoryBgd);
        headShape = findViewById(R.id.headShape);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewIndex("activity_camera", "takePictureStyle"));
        findViews();
        setBackButtonId(getString(R.string.cms_app_exit));
        mCameraPresenters = new CameraPresenters(this);
        mCameraPresenters.setHeadShapeAdapter(headShape);
        flashBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        shooterBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);

        mCameraPresenters.startCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                onBackPressed();
                break;
            case R.id.flashBtn:
                // Flash uses a shorter 500 ms window than the other buttons' 1000 ms.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mCameraPresenters.onFlashClick(flashBtn);
                break;
            case R.id.shooterBtn:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // With the flag false, resetOverlay leaves the overlay as it is until onResume
                // sets the flag back to true.
                resizeOverlay = false;
                mCameraPresenters.shooterBtn();

                break;
            case R.id.galleryBtn:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Request code 123 is for the storage permission prompt; on denial nothing happens
                // and the gallery is not opened.
                checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage),
                        getString(R.string.no_storage_permission), new IPermissionInterface() {
                            @Override
                            public void permissionAllowed() {
                                startActivityForResult(new Intent(CameraActivity.this, GalleryActivity.class), GALLERY);
                            }

                            @Override
                            public void permissionDenied() {

                            }
                        });

                break;
            case R.id.switchBtn:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mCameraPresenters.switchCamera(flashBtn);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        if (mCameraPresenters != null && mCameraPresenters.mCameraPreview != null) {
            // The preview is moved up by half the part of it that lies below the footer's top
            // edge. For example, preview height 1920 and footer Y 1500 give heightOfBgd 420, so
            // the preview Y becomes -210 (integer division). The height check skips the move
            // before the preview is measured, when heightOfBgd would be negative and would push
            // the preview down.
            int heightOfBgd = mCameraPresenters.mCameraPreview.getHeight() - (int) (footerBgd.getY());
            if (mCameraPresenters.mCameraPreview.getHeight() > 0) {
                mCameraPresenters.mCameraPreview.setY(-heightOfBgd / 2);
            }
            Log.i("mCameraPreview", mCameraPresenters.mCameraPreview.getY() + "");
            resetOverlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCameraPresenters != null){
            mCameraPresenters.releaseCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeOverlay = true;
        // The camera released in onPause is restarted here, except while requestInProgress is set.
        if (mCameraPresenters != null && !requestInProgress) {
            mCameraPresenters.startCamera();
        }
    }


    @Override
    public void onBackPressed() {
        // The activity finishes only when no exit interstitial is shown for the exit action ID.
        if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_app_exit)))
            finish();
    }

    public void bitmapTaken(Bitmap bitmap, Camera camera) {
        // Crop the picture to the part of the preview that is visible between the banner and the footer
        float topOffset = Math.abs(mCameraPresenters.mCameraPreview.getY()) + adView.getHeight();
        // Both crop rates are fractions of the preview's larger side and are applied to the bitmap
        // height, so the bitmap height is taken to match that side.
        float bigger = Math.max(mCameraPresenters.mCameraPreview.getWidth(), mCameraPresenters.mCameraPreview.getHeight());
        float cropTopRate = topOffset / bigger;
        float bottomOffsetRate = Math.abs(mCameraPresenters.mCameraPreview.getY()) / bigger;
        // Worked example: preview Y -210, banner height 150, larger side 1920. topOffset is 360,
        // so cropTopRate is 0.1875; bottomOffsetRate is 0.109, so cropBottomRate is 0.297. A 1000
        // px tall bitmap then keeps rows 187 to 890, dropping at the bottom the same fraction the
        // preview was shifted up.
        float cropBottomRate = bottomOffsetRate + cropTopRate;
        Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, 0, (int) (bitmap.getHeight() * cropTopRate), bitmap.getWidth(), (int) (bitmap.getHeight() * (1 - cropBottomRate)));
        // PrepareFaceActivity is expected to read the cropped image from the Constants singleton;
        // the intent itself carries only the "save" flag.
        Constants.getInstance().setFaceBitmap(cropedBitmap);
        Intent intent = new Intent(CameraActivity.this, PrepareFaceActivity.class);
        intent.putExtra("save", true);
        startActivity(intent);
        Log.i("", "");
    }

    /**
     * Gates resetOverlay: cleared when the shutter is pressed, set again in onResume.
     */
    boolean resizeOverlay = true;

    @Override
    protected void bannerSizeChanged() {
        super.bannerSizeChanged();
        if (mCameraPresenters != null && mCameraPresenters.mCameraPreview != null && footerBgd != null) {
            // Same repositioning as onFirstInit, with an extra null check on footerBgd.
            int heightOfBgd = mCameraPresenters.mCameraPreview.getHeight() - (int) (footerBgd.getY());
            if (mCameraPresenters.mCameraPreview.getHeight() > 0) {
                mCameraPresenters.mCameraPreview.setY(-heightOfBgd / 2);
            }
            Log.i("mCameraPreview", mCameraPresenters.mCameraPreview.getY() + "");
            resetOverlay();
        }
    }

    public void resetOverlay() {
        if (resizeOverlay) {
            // Posted so that it runs after the pending layout pass, when getY and getHeight of the
            // banner, the head-shape list and the shooter button hold laid-out values.
            overlayView.post(new Runnable() {
                @Override
                public void run() {
                    // The height runs from the banner's bottom to the head-shape list's top; other
                    // styles stop at the shooter button instead. For example, headShape Y 1400
                    // with a 150 px banner gives 1250.
                    int sizeWH = (int) (headShape.getY() - adView.getHeight());
                    if (Constants.getInstance().getConfig("takePictureStyle")!=1){
                        sizeWH = (int) (shooterBtn.getY() - adView.getHeight());
                    }

                    // Width 0 with left and right tied to the parent stretches the overlay across
                    // the parent.
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, sizeWH);
                    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.topToBottom = adView.getId();
                    // The bottom constraint uses the same view that bounded sizeWH above, so the
                    // height and the constraints agree.
                    if (Constants.getInstance().getConfig("takePictureStyle")==1){
                        params.bottomToTop = headShape.getId();
                    }else {
                        params.bottomToTop = shooterBtn.getId();
                    }

                    overlayView.setLayoutParams(params);
                    overlayView.invalidate();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY) {
            if (resultCode == RESULT_OK) {
                // A result without a "path" extra is ignored.
                if (data.hasExtra("path")) {
                    new AsyncHelper(new IOnAsyncTaskListener() {

                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void inProgress() {
                            String picturePath = data.getStringExtra("path");


                            // The image is decoded sampled down toward the preview size, then
                            // rotated by its EXIF data, then halved. For example, 1080x1440 after
                            // rotation becomes 540x720.
                            Bitmap preview_bitmap = ImageHelper.decodeSampledBitmapFromResource(picturePath, mCameraPresenters.mCameraPreview.getWidth(), mCameraPresenters.mCameraPreview.getHeight());
                            preview_bitmap = ExifUtil.rotateBitmap(picturePath, preview_bitmap);
                            // If decoding gives null, the face bitmap is cleared and onFinish opens
                            // no PrepareFaceActivity.
                            if (preview_bitmap != null) {
                                preview_bitmap = Bitmap.createScaledBitmap(preview_bitmap, (int) (preview_bitmap.getWidth() * .5f), (int) (preview_bitmap.getHeight() * .5f), true);
                            }
                            Constants.getInstance().setFaceBitmap(preview_bitmap);
                        }

                        @Override
                        public void onFinish() {
                            Intent intent = new Intent(CameraActivity.this, PrepareFaceActivity.class);
                            intent.putExtra("save", true);
                            // A null face bitmap means the decode failed; the progress is still
                            // hidden, but no screen is opened.
                            if (Constants.getInstance().getFaceBitmap() != null)
                                startActivity(intent);
                            Log.i("", "");
                            hideProgress();
                        }
                    });
                }
            }
        }
    }

}
