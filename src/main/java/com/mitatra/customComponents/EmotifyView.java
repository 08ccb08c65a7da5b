/*
 * Draws a square composite of a face bitmap shared through the Constants singleton, and an image
 * and a mask loaded from the two URIs of a MitaTra. setMitaTra recycles the old bitmaps, loads the
 * image and then the mask with Universal Image Loader, and reports the result to an optional
 * listener. The mask itself is never drawn. crop turns its non-empty area into a fractional face
 * rectangle, and checkIsWhite samples it for a flag. In onDraw the view is filled white, and the
 * face is drawn into that rectangle under or over the image, depending on the flag.
 */
package com.mitatra.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Arrays;

/**
 * Square view that draws the face bitmap held in Constants together with an image and a mask
 * loaded from an MitaTra.
 */
public class EmotifyView extends RelativeLayout {
    /**
     * Mutable copy of the loaded mask; it is read only for the isWhite sample.
     */
    private Bitmap mask;
    private Bitmap image;
    private MitaTra mMitaTra;
    IEmotifyListener mListener;
    /**
     * Bounds of the mask's non-empty pixels as fractions of its size, set by crop and scaled to
     * the canvas in drawOnCanvas.
     */
    RectF mRect;

    public interface IEmotifyListener {
        void onLoadFinish();

        void onError();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller measured side, so a 600x400 measure becomes 400x400.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(min, min);
    }

    public IEmotifyListener getListener() {
        return mListener;
    }

    public void setListener(IEmotifyListener mListener) {
        this.mListener = mListener;
    }

    Paint paint = new Paint();

    public EmotifyView(Context context) {
        super(context);
        init();
    }

    public EmotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        // A hardware layer gives the SRC_ATOP paint this view's own layer to blend against.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        paint.setDither(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public MitaTra getMitaTra() {
        return mMitaTra;
    }

    public void setMitaTra(final MitaTra mitaTra) {
        // The old bitmaps are recycled and dropped first, so drawOnCanvas skips drawing until a
        // new image arrives.
        if (image != null)
            image.recycle();
        image = null;
        if (mask != null)
            mask.recycle();
        mask = null;
        invalidate();
        this.mMitaTra = mitaTra;
        // Both URIs are needed, otherwise the view is only redrawn empty. The mask load starts
        // only after the image has loaded, and a failure or cancel of either load reports onError.
        if (mitaTra != null && mitaTra.getImage() != null && mitaTra.getMask() != null) {
            ImageLoader.getInstance().loadImage(mitaTra.getImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (mListener != null)
                        mListener.onError();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The mutable copy belongs to this view, so recycling it in setMitaTra
                    // leaves the loader's bitmap untouched.
                    image = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                    ImageLoader.getInstance().loadImage(mitaTra.getMask(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (mListener != null)
                                mListener.onError();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // crop reads the loader's bitmap, while the isWhite sample reads this
                            // copy.
                            mask = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                            crop(loadedImage);
                            int[] bitmapArray = new int[mask.getWidth() * mask.getHeight()];
                            mask.getPixels(bitmapArray, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
                            isWhite = checkIsWhite(bitmapArray);
                            // An immutable shared face bitmap is replaced in Constants by a
                            // mutable ARGB_8888 copy.
                            if (Constants.getInstance().getCropedFaceBitmap() != null && !Constants.getInstance().getCropedFaceBitmap().isMutable()) {
                                Constants.getInstance().setCropedFaceBitmap(Constants.getInstance().getCropedFaceBitmap().copy(Bitmap.Config.ARGB_8888, true));
                            }
                            // Everything drawOnCanvas needs is now set, so the view is redrawn
                            // before the listener hears onLoadFinish.
                            invalidate();
                            if (mListener != null)
                                mListener.onLoadFinish();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (mListener != null) {
                                mListener.onError();
                            }
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (mListener != null) {
                        mListener.onError();
                    }
                }
            });
        } else {
            invalidate();
        }
    }

    /**
     * Trims all-zero rows and columns from each edge and keeps the rest as fractions. For a
     * 100x100 mask with content in rows 20 to 79 and columns 10 to 89, it finds top 20, bottom 79,
     * left 10 and right 89. That gives mRect (0.10, 0.20, 0.89, 0.79).
     */
    public void crop(Bitmap bitmap) {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int[] topRow = new int[width];
        int[] bottomRow = new int[width];
        Arrays.fill(topRow, 0);
        int[] rowPixels = new int[width];
        int top = 0;
        int left = 0;
        int right = width;
        int bottom = height;
        //Check for empty top rows
        for (top = 0; top < height; top++) {
            // A row counts as empty only when every pixel is 0, that is, fully transparent black.
            bitmap.getPixels(rowPixels, 0, width, 0, top, width, 1);
            if (!Arrays.equals(topRow, rowPixels))
                break;

        }
        // all rows empty: start from the first row
        if (top >= height)
            top = 0;
        //Check for empty bottom rows
        for (bottom = height - 1; bottom > top; bottom--) {
            bitmap.getPixels(rowPixels, 0, width, 0, bottom, width, 1);
            if (!Arrays.equals(bottomRow, rowPixels))
                break;

        }
        // When the bottom scan reaches top, the bottom edge becomes the full height.
        if (bottom <= top)
            bottom = height;
        //Check for empty left/right columns, over rows top..bottom that lie inside the bitmap
        int rows = Math.min(bottom, height - 1) - top + 1;
        // rows counts top to bottom inclusive, clamped so a bottom of height doesn't read past the
        // last row; with top 0 and bottom 100 in a 100-row bitmap, rows is 100.
        int[] colPixels = new int[rows];
        int[] colBottom = new int[rows];
        Arrays.fill(colBottom, 0);
        for (left = 0; left < width; left++) {
            bitmap.getPixels(colPixels, 0, 1, left, top, 1, rows);
            if (!Arrays.equals(colBottom, colPixels))
                break;
        }
        if (left >= width)
            left = 0;
        for (right = width - 1; right > left; right--) {
            bitmap.getPixels(colPixels, 0, 1, right, top, 1, rows);
            if (!Arrays.equals(colBottom, colPixels))
                break;
        }
        if (right <= left)
            right = width;
        // The right and bottom values are the indices of the last non-empty column and row,
        // divided by the full width and height.
        mRect = new RectF((float) left / width, (float) top / height, (float) right / width, (float) bottom / height);
    }

    boolean isWhite;

    /**
     * Checks every tenth pixel, and the first one with nonzero alpha decides: a blue value above
     * 127 gives true, anything else false. If every sampled pixel is transparent, the result is
     * false.
     */
    private boolean checkIsWhite(int[] pixels) {
        int alpha = 0;
        for (int i = 0; i < pixels.length; i += 10) {
            alpha = Color.alpha(pixels[i]);
            if (alpha != 0) {
                int blueValue = Color.blue(pixels[i]);
                if (blueValue > 127) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOnCanvas(canvas);
    }

    public void drawOnCanvas(Canvas canvas) {
        // Nothing is drawn until the image, mRect and a live face bitmap all exist.
        if (image == null || image.isRecycled())
            return;
        if (mRect == null)
            return;
        if (Constants.getInstance().getCropedFaceBitmap() == null || Constants.getInstance().getCropedFaceBitmap().isRecycled())
            return;
        // For mRect (0.1, 0.2, 0.89, 0.79) on a 500x500 canvas this gives (50, 100, 445, 395).
        RectF dstRect = new RectF(mRect.left * canvas.getWidth(), mRect.top * canvas.getHeight(), mRect.right * canvas.getWidth(), mRect.bottom * canvas.getHeight());

        // clearing the bitmap
        canvas.drawColor(Color.WHITE);
        // isWhite sets the stacking: false puts the face under the image, true draws it over the
        // image.
        if (!isWhite) {
            canvas.drawBitmap(Constants.getInstance().getCropedFaceBitmap(), null, dstRect, paint);
            Log.i("EmotifyDraw", "");
        }
        // The image fills sizeRect, which covers the full view unless setSizeRect supplied another
        // rect.
        canvas.drawBitmap(image, null, getSizeRect(canvas.getWidth(), canvas.getHeight()), null);
        if (isWhite)
            canvas.drawBitmap(Constants.getInstance().getCropedFaceBitmap(), null, dstRect, paint);
        Log.i("EmotifyDraw", "");
    }

    RectF sizeRect;

    public RectF getSizeRect(int width, int height) {
        // The rect is created only on first use; onSizeChanged replaces it whenever the view's
        // size changes.
        if (sizeRect == null) {
            sizeRect = new RectF(0, 0, width, height);
        }
        return sizeRect;
    }
    public void setSizeRect(RectF mEmotifyRect) {
        this.sizeRect = mEmotifyRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSizeRect(new RectF(0, 0, w, h));
    }
}
