/*
 * Shows a live camera preview on its own surface and keeps it sized to cover the view. The
 * constructor takes an already opened camera, registers the view as its own surface callback and
 * reads the supported preview and picture sizes. surfaceCreated starts the preview and
 * surfaceDestroyed stops and releases the camera. surfaceChanged chooses a preview size and a
 * picture size into shared fields and applies them through configureCameraParameters. It then
 * restarts the preview and, unless the sizes already match or differ in orientation, enlarges and
 * shifts the view so the preview fills it centered. Exceptions are swallowed or logged, never
 * rethrown.
 */
package com.mitatra.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private static final String CAMERA_PARAM_ORIENTATION = "orientation";
    private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
    private static final String CAMERA_PARAM_PORTRAIT = "portrait";
    /**
     * Gates the size listings and the size logs; the angle log in configureCameraParameters is
     * written regardless.
     */
    private static boolean DEBUGGING = true;


    /**
     * Filled once in the constructor from the camera's supported lists; determinePreviewSize and
     * determinePictureSize only search these lists.
     */
    protected List<Camera.Size> mPreviewSizeList;
    protected List<Camera.Size> mPictureSizeList;
    /**
     * Chosen in surfaceChanged and read by configureCameraParameters, so they must be set before
     * that method runs.
     */
    protected Camera.Size mPreviewSize;
    protected Camera.Size mPictureSize;


    /**
     * When true, surfaceChanged keeps the sizes already chosen and only reapplies them; it is
     * reset to false after each configuration.
     */
    protected boolean mSurfaceConfiguring = false;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mContext = context;
        mCamera = camera;

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers were required for camera preview surfaces on early Android versions; newer
        // versions ignore this setting.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Supported preview and picture sizes
        Camera.Parameters cameraParams = mCamera.getParameters();
        mPreviewSizeList = cameraParams.getSupportedPreviewSizes();
        mPictureSizeList = cameraParams.getSupportedPictureSizes();
        // SurfaceView skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Binds the camera output to the new surface and starts it; a failure is swallowed,
            // and surfaceChanged starts the preview again once the sizes are applied.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            mCamera.stopPreview();
            // A released Camera can't be used again, so a new preview needs a new camera.
            mCamera.release();
        } catch (Exception e) {
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // There is nothing to render into yet.
        if (holder.getSurface() == null) {
            return;
        }

        try {
            Camera.Parameters cParams = mCamera.getParameters();

            if (!mSurfaceConfiguring) {
                Camera.Size previewSize = determinePreviewSize(true, w, h);
                Camera.Size pictureSize = determinePictureSize(previewSize);
                if (DEBUGGING) {
                    Log.v("MitaTra", "Desired Preview Size - w: " + w + ", h: " + h);
                }
                mPreviewSize = previewSize;
                mPictureSize = pictureSize;
            }

            configureCameraParameters(cParams, true);
            // Runs after configureCameraParameters, so this fixed 90 replaces the angle chosen
            // there from the display rotation.
            mCamera.setDisplayOrientation(90);
            mSurfaceConfiguring = false;

            // Bound again after the new parameters, so the preview restarts at the chosen size.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();

            //when images size is optimal not to resize layout
            if (getWidth() == mCamera.getParameters().getPreviewSize().width && getHeight() == mCamera.getParameters().getPreviewSize().height) {
                return;
            }

            //when images size is optimal not to resize layout
            if (getHeight() == mCamera.getParameters().getPreviewSize().width && getWidth() == mCamera.getParameters().getPreviewSize().height) {
                return;
            }

            //when the view and the preview differ in orientation, not to resize layout
            if (((float) getWidth() / (float) getHeight()) > 1 && (float) mCamera.getParameters().getPreviewSize().width / mCamera.getParameters().getPreviewSize().height < 1) {
                return;
            }

            if (((float) getWidth() / (float) getHeight()) < 1 && (float) mCamera.getParameters().getPreviewSize().width / mCamera.getParameters().getPreviewSize().height > 1) {
                return;
            }


            //resize to optimal size of camera
            if (getWidth() != mCamera.getParameters().getPreviewSize().width || getHeight() != mCamera.getParameters().getPreviewSize().height) {
                // Each scale is the view size over the preview size, and the larger one is applied
                // to both sides so the preview covers the view in both directions. For a 1000x1200
                // view and a 960x960 preview, scaleX is about 1.04 and scaleY is 1.25, so the new
                // size is 1200x1200.
                float scaleX = ((float) getWidth() / (float) mCamera.getParameters().getPreviewSize().width);
                float scaleY = ((float) getHeight() / (float) mCamera.getParameters().getPreviewSize().height);

                int widthWithScale = 0;
                int heightWithScale = 0;

                if (getWidth() > getHeight()) {
                    widthWithScale = getWidth();
                } else {
                    heightWithScale = getHeight();
                }

                if (scaleX > scaleY) {
                    widthWithScale = getWidth();
                    heightWithScale = (int) (mCamera.getParameters().getPreviewSize().height * scaleX);
                } else {
                    widthWithScale = (int) (mCamera.getParameters().getPreviewSize().width * scaleY);
                    heightWithScale = getHeight();
                }

                // The scaled size already equals the view, so the layout is left as it is.
                if (widthWithScale == getWidth() && heightWithScale == getHeight()) {
                    return;
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthWithScale, heightWithScale);
                // Moving left and up by half the overflow keeps the enlarged view centered over
                // its old area; in the example X becomes -100 and Y 0, cropping 100 pixels on each
                // side.
                this.setX(-(widthWithScale - getWidth()) * .5f);
                this.setY(-(heightWithScale - getHeight()) * .5f);
                this.setLayoutParams(lp);
            }
        } catch (Exception e) {
            Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Applies the chosen preview and picture sizes to the parameters, sets the
     * display orientation from the current rotation and hands the parameters to the camera.
     *
     * @param cParams      the camera parameters to configure
     * @param startPreview unused
     */
    protected void configureCameraParameters(Camera.Parameters cParams,
                                             boolean startPreview) {
        //configure parameters
        cParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        cParams.setPictureSize(mPictureSize.width, mPictureSize.height);
        if (DEBUGGING) {
            Log.v("MitaTra", "Preview Actual Size - w: " + mPreviewSize.width
                    + ", h: " + mPreviewSize.height);
            Log.v("MitaTra", "Picture Actual Size - w: " + mPictureSize.width
                    + ", h: " + mPictureSize.height);
        }
        // The cast requires the context given to the constructor to be an Activity.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int angle = 90;

        // ROTATION_0 keeps the default 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and
        // ROTATION_270 gives 180.
        switch (display.getRotation()) {
            case Surface.ROTATION_90: {
                angle = 0;
                break;
            }
            case Surface.ROTATION_180: {
                angle = 270;
                break;
            }
            case Surface.ROTATION_270: {
                angle = 180;
                break;
            }
        }
        Log.v("MitaTra", "angle: " + angle);
        mCamera.setDisplayOrientation(angle);
        // The sizes take effect only here; surfaceChanged starts the preview after this returns.
        mCamera.setParameters(cParams);
    }

    /**
     * Determine the preview size from the available resolutions: the largest square size if there is one,
     * otherwise the largest size.
     *
     * @param portrait  unused
     * @param reqWidth  the desired width
     * @param reqHeight the desired height
     * @return the chosen size, or null if no preview sizes are available
     */
    protected Camera.Size determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {
        if (DEBUGGING) {
            Log.v("MitaTra", "Listing all supported preview sizes");
            for (Camera.Size size : mPreviewSizeList) {
                Log.v("MitaTra", "  w: " + size.width + ", h: " + size.height);
            }
            Log.v("MitaTra", "Listing all supported picture sizes");
            for (Camera.Size size : mPictureSizeList) {
                Log.v("MitaTra", "  w: " + size.width + ", h: " + size.height);
            }
        }
        Camera.Size result = null;
        float parentRatio = (float) reqWidth / (float) reqHeight;
        float ratio = 1;

        // With a null or empty list the result stays null.
        if (mPreviewSizeList != null && mPreviewSizeList.size() > 0) {
            result = mPreviewSizeList.get(0);

            boolean maxSizeFound = false;

            // Only sizes with width equal to height count here, and each must be wider than the
            // current pick. For [640x480, 720x720, 1080x1080] the result moves to 720x720, then to
            // 1080x1080. If the first entry is already the widest square, the flag stays false and
            // the second scan runs.
            for (Camera.Size size : mPreviewSizeList) {
                ratio = (float) size.width / (float) size.height;
                float diffRatio = Math.abs(parentRatio - ratio);

                if (ratio == 1 && result.width < size.width) {
                    result = size;
                    maxSizeFound = true;
                }
            }

            if (maxSizeFound) {
                return result;
            }

            // The fallback takes a size only when it is larger on both sides than the current
            // pick, so the outcome depends on order. For [1280x720, 640x480, 1920x1080] it ends at
            // 1920x1080, but a size larger on just one side is passed over.
            for (Camera.Size size : mPreviewSizeList) {
                if (result.width < size.width && result.height < size.height) {
                    result = size;
                }
            }
        }

        return result;
    }

    protected Camera.Size determinePictureSize(Camera.Size previewSize) {
        Camera.Size retSize = null;
        for (Camera.Size size : mPictureSizeList) {
            // Camera.Size equality compares width and height, so a picture size equal to the
            // preview size is used directly.
            if (size.equals(previewSize)) {
                return size;
            }
        }

        if (DEBUGGING) {
            Log.v("MitaTra", "Same picture size not found.");
        }

        // With no exact match, the picture size is chosen by the same two scans as in
        // determinePreviewSize.
        float parentRatio = (float) previewSize.width / (float) previewSize.height;
        float ratio = 1;

        if (mPictureSizeList != null && mPictureSizeList.size() > 0) {
            retSize = mPictureSizeList.get(0);

            boolean maxSizeFound = false;

            for (Camera.Size size : mPictureSizeList) {
                ratio = (float) size.width / (float) size.height;
                float diffRatio = Math.abs(parentRatio - ratio);

                if (ratio == 1 && retSize.width < size.width) {
                    retSize = size;
                    maxSizeFound = true;
                }
            }

            if (maxSizeFound) {
                return retSize;
            }

            for (Camera.Size size : mPictureSizeList) {
                if (retSize.width < size.width && retSize.height < size.height) {
                    retSize = size;
                }
            }
        }

        return retSize;
    }

    /**
     * Redraws after each vertical move, such as the centering offset set in surfaceChanged.
     */
    public void setY(float f) {
        super.setY(f);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
