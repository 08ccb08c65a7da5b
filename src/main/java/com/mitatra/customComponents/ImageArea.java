package com.mitatra.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the face picture under the head-shape overlay, fitted and centred in the area set with
 * setWidth and setHeight.
 */
public class ImageArea extends View {
    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mWidth;
    private int mHeight;

    public ImageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Shows the bitmap: with no matrix it is fitted inside the area and centred, then scaled by
     * scale about the centre; with a matrix, placed by it.
     */
    public void addImage(Bitmap bitmap, float scale, Matrix matrix) {
        mBitmap = bitmap;
        if (matrix != null) {
            mMatrix = matrix;
        } else if (bitmap != null) {
            float fit = Math.min((float) mWidth / bitmap.getWidth(), (float) mHeight / bitmap.getHeight()) * scale;
            mMatrix = new Matrix();
            mMatrix.setScale(fit, fit);
            mMatrix.postTranslate((mWidth - bitmap.getWidth() * fit) / 2f, (mHeight - bitmap.getHeight() * fit) / 2f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }
}
