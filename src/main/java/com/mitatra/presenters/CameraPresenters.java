/*
 * Runs the camera screen on top of the preview presenter. startCamera asks for the camera
 * permission, opens the camera chosen by the static cameraId, attaches a CameraPreview to the
 * camera_preview layout and syncs the flash icon. mCamera stays null until that succeeds, and
 * shooterBtn, setFlashMode and getFlashMode each check it first. A shot goes through mPicture,
 * which rotates and mirrors the frame before handing it to the activity's bitmapTaken.
 * switchCamera releases the camera, flips cameraId and reopens it through startCamera, while
 * onFlashClick cycles a cached flashMode through the modes the camera supports.
 */
package com.mitatra.presenters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.activities.CameraActivity;
import com.mitatra.camera.CameraPreview;
import com.mitatra.helpers.ResourcesHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraPresenters extends PreviewPresenter {
    /**
     * Replaced with a new view on each successful startCamera.
     */
    public CameraPreview mCameraPreview;
    /**
     * Static, so the chosen camera is shared by every instance. switchCamera toggles it between
     * back and front, and front is the value that gets front-facing rotation and mirroring.
     */
    public static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    CameraActivity mCameraActivity;
    boolean enabled=true;

    public CameraPresenters(CameraActivity mActivity) {
        super(mActivity);
        mCameraActivity = mActivity;
    }

    @Override
    public void onMaskClicked(int maskResourceId) {
        // After the base handling, the overlay rebuilds its bitmaps and redraws so the chosen mask
        // shows over the preview.
        super.onMaskClicked(maskResourceId);
        if (mCameraActivity != null) {
mCameraActivity.overlayView.reInitBitmaps();
            mCameraActivity.overlayView.invalidate();
        }
    }

    /**
     * The open camera, or null before startCamera succeeds and after releaseCamera.
     */
    private Camera mCamera;

    /**
     * Passed to takePicture as the JPEG callback, so data holds the encoded shot.
     */
    Camera.PictureCallback mPicture =new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // decodeByteArray returns null for bytes it cannot decode, and the shot is then
            // dropped without calling the activity.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // A landscape-shaped frame is turned upright: 270 degrees for the front camera, 90
                // otherwise. For example, 1920x1080 becomes 1080x1920. A frame that is already
                // portrait is not rotated.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        matrix.setRotate(270);
                    else
                        matrix.setRotate(90);
                }
                // postConcat applies the mirror after the rotation, so a front shot is first
                // turned upright and then flipped left to right.
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // mirror horizontally for the front camera
                    Matrix m = new Matrix();
                    m.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                    matrix.postConcat(m);
                }
                // createBitmap sizes the result to the transformed bounds, so the negative x scale
                // needs no extra translation; filtering smooths the rotated pixels.
                Bitmap outputBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                 mCameraActivity.bitmapTaken(outputBmp, camera);

            }
        }
    };

    /**
     * Calling this again with no camera open does nothing.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }
    /**
     * Does nothing until a camera is open; the result arrives later through mPicture.
     */
    public void shooterBtn(){
        if (mCamera != null &&mPicture!=null)
            mCamera.takePicture(null, null,mPicture);
    }

    /**
     * Returns a new bitmap turned by the given degrees and sized to the turned bounds: 90 degrees
     * turns 1920x1080 into 1080x1920.
     */
    public static Bitmap rotateBitmap(Bitmap b, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * Builds a timestamped JPEG path in a folder under the shared Pictures directory, creating the
     * folder first, and returns null if the folder cannot be made. Only the path is built here; no
     * file is written.
     */
    private static File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");
    }
    /**
     * The camera opens only in permissionAllowed. A denied permission, a device without a camera
     * or a camera that fails to open each finish the activity.
     */
    public void startCamera(){
        mCameraActivity.checkPermision(Manifest.permission.CAMERA, 121, mCameraActivity.getString(R.string.permission_camera_rationale), mCameraActivity.getString(R.string.no_camera_permission), new MasterActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                if (checkCameraHardware(mCameraActivity)){
                    // A camera still held by this presenter is released first, because Camera.open
                    // fails on a camera that is already open.
                    if (mCamera != null) {
                        mCamera.release(); // release the camera for other applications
                        mCamera = null;
                    }
                    mCamera = getCameraInstance();

                    if (mCamera == null) {
                        mActivity.finish();
                        return;
                    }
                    mCameraPreview = new CameraPreview(mCameraActivity, mCamera);
                    FrameLayout preview = mCameraActivity.findViewById(R.id.camera_preview);
                    // Clearing the container first keeps a single preview in it when startCamera
                    // runs again.
                    preview.removeAllViews();
                    preview.addView(mCameraPreview);
                    Camera.Parameters params = mCamera.getParameters();
                    // Autofocus is set only when listed as supported, since setParameters rejects
                    // unsupported values.
                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(params);
                    }
                    mCameraActivity.adView.bringToFront();
                    // Reads the mode from the newly opened camera. Null, which Camera.Parameters
                    // returns without flash support, shows the off icon just as off does, and any
                    // mode other than off or auto shows on.
                    flashMode=getFlashMode();
                    if (mCameraActivity.flashBtn!=null){
                        if(flashMode==null)
                            mCameraActivity.flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
                       else if(flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
                            mCameraActivity.flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
                        else if(flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
                            mCameraActivity.flashBtn.setImageResource(ResourcesHelper.getRes("flash_auto", mCameraActivity));
                        else
                            mCameraActivity.flashBtn.setImageResource(ResourcesHelper.getRes("flash_on", mCameraActivity));
                    }

                    // shift the preview up so it is centred above the footer
                    int heightOfBgd=mCameraPreview.getHeight()-(int)mCameraActivity.footerBgd.getY();
                    Log.i("CAMERA_GRESKA"," mCameraPreview.getHeight(): "+mCameraPreview.getHeight());
                    Log.i("CAMERA_GRESKA","mCameraActivity.footerBgd.getY() "+mCameraActivity.footerBgd.getY());

                    // Height is 0 before layout, so the offset is applied only once measured. For
                    // example, height 1600 with footer at y 1200 gives heightOfBgd = 400 and
                    // setY(-200).
                    if(mCameraPreview.getHeight()>0)
                        mCameraPreview.setY(-heightOfBgd/2);
                    Log.i("mCameraPreview",""+mCameraPreview.getY() );
                    mCameraActivity.resetOverlay();

                }else{
                    mCameraActivity.finish();

                }
            }

            @Override
            public void permissionDenied() {
                mCameraActivity.finish();
            }
        });
    }
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    /**
     * Opens the camera selected by cameraId. Any failure to open is printed and turned into a null
     * result, which startCamera handles by finishing the activity.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(CameraPresenters.cameraId); // attempt to get a Camera instance
        }
        catch (Exception e){
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }
    /**
     * Stops the preview and releases the camera before cameraId flips, then startCamera reopens
     * the other camera and the flash icon is refreshed from it. Any exception is printed and
     * swallowed, and the icon is left unchanged.
     */
    public void switchCamera(ImageView flashBtn){
        try {
            mCamera.stopPreview();
            releaseCamera();
            if(cameraId==Camera.CameraInfo.CAMERA_FACING_BACK)
                cameraId=Camera.CameraInfo.CAMERA_FACING_FRONT;
            else
                cameraId=Camera.CameraInfo.CAMERA_FACING_BACK;
            startCamera();
            mCamera.startPreview();
            flashMode=getFlashMode();
            if(flashMode==null)
                flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
            else if(flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
                flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
            else if(flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
                flashBtn.setImageResource(ResourcesHelper.getRes("flash_auto", mCameraActivity));
            else
                flashBtn.setImageResource(ResourcesHelper.getRes("flash_on", mCameraActivity));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Cached flash mode that onFlashClick cycles from; only startCamera and switchCamera refresh
     * it from the camera.
     */
    String flashMode="off";
    /**
     * Returns the camera's current mode, which may be null without flash support. It returns off
     * when no camera is open or reading the parameters throws.
     */
    private String getFlashMode() {
        try {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                return params.getFlashMode();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return Camera.Parameters.FLASH_MODE_OFF;
    }
    /**
     * Cycles off, on, auto, off, and tries the next mode when one is refused. From off it tries
     * on, then auto, and otherwise stays off; from on it tries auto, then off; from auto it tries
     * off. If no try succeeds from on or auto, or the cached mode is another value such as torch,
     * the click changes nothing.
     */
    public void onFlashClick(ImageView flashBtn) {


            if (flashMode == null)
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                if (setFlashMode(Camera.Parameters.FLASH_MODE_ON)) {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_on", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_ON;
                }
                else if (setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_auto", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                }
                else {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                if (setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_auto", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                }
                else if (setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }

            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {

                if (setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                    flashBtn.setImageResource(ResourcesHelper.getRes("flash_off", mCameraActivity));
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }


            }

    }
    /**
     * Applies the mode only when the camera lists it as supported and returns true on success. It
     * returns false with no camera, no listed flash modes, an unlisted mode or a thrown exception.
     * The parameter shadows the field, so callers update the cached flashMode themselves.
     */
    private boolean setFlashMode(String flashMode) {
        try {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                List<String> list = params.getSupportedFlashModes();
                if (list != null) {
                    for (String mode : list) {
                        if (mode.equals(flashMode)) {
                            params.setFlashMode(flashMode);
                            mCamera.setParameters(params);
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

}
