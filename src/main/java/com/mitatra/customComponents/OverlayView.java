/*
 * Draws a head-shaped guide over a tinted backdrop. The mask and outline bitmaps are decoded from
 * resources whose names end in Constants.MASK, and reInitBitmaps rereads them for the current
 * value. onDraw places both in a centered square box. Between them it paints a full-view rect
 * whose transfer mode cuts the mask's shape out of the tint.
 */
package com.mitatra.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.mitatra.UIApplication;
import com.mitatra.helpers.ResourcesHelper;
import com.mitatra.utils.Constants;

public class OverlayView extends View {
    Bitmap mask;
    Bitmap overlay;
    Paint mPaint = new Paint();

    public OverlayView(Context context) {
        super(context);
        init();
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint.setColor(Color.WHITE);
        // By default the tint is half-transparent white.
        mPaint.setAlpha(127);
        mPaint.setDither(false);
        // SRC_OUT keeps the source only where the destination is transparent and clears it where
        // the destination is opaque, so the mask's shape becomes a hole.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        reInitBitmaps();
    }

    public void setMaskAlpha(int alpha) {
        if (mPaint != null) {
            mPaint.setAlpha(alpha);
        }
        invalidate();
    }

    /**
     * Paint.setColor also sets alpha from the colour, replacing any alpha given through
     * setMaskAlpha.
     */
    public void setPaintColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
        invalidate();
    }

    public void reInitBitmaps() {
        // The resource ids come from ResourcesHelper.getRes, with names built from the
        // Constants.MASK suffix.
        int maskImageId = ResourcesHelper.getRes("head_shape_mask_" + Constants.MASK, getContext());
        int overlayImageId = ResourcesHelper.getRes("head_shape_outline_" + Constants.MASK, getContext());
        mask = BitmapFactory.decodeResource(getContext().getResources(), maskImageId);
        overlay = BitmapFactory.decodeResource(getContext().getResources(), overlayImageId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is 8% of the canvas width, or none when UIApplication.WIDTH is 500 or less.
        // For a 1080x1920 canvas it is 86.4 and the distance is 420, so the box is (86.4, 506.4,
        // 993.6, 1413.6).
        float addition = 0.08f * canvas.getWidth();
        if (UIApplication.WIDTH <= 500) {
            addition = 0;
        }
        if (canvas.getWidth() > canvas.getHeight()) {
            int distance = (canvas.getWidth() - canvas.getHeight()) / 2;
            RectF box = new RectF(distance + addition, 0f + addition, canvas.getWidth() - distance - addition, canvas.getHeight() - addition);
            canvas.drawBitmap(mask, null, box, null);
            // The tint survives only outside the mask, and the outline drawn next is laid over the
            // hole.
            canvas.drawRect(new RectF(0, 0, canvas.getWidth(), getHeight()), mPaint);
            canvas.drawBitmap(overlay, null, box, null);
        } else {
            int distance = (canvas.getHeight() - canvas.getWidth()) / 2;
            RectF box = new RectF(0f + addition, distance + addition, canvas.getWidth() - addition, canvas.getHeight() - distance - addition);
            canvas.drawBitmap(mask, null, box, null);
            canvas.drawRect(new RectF(0, 0, canvas.getWidth(), getHeight()), mPaint);
            canvas.drawBitmap(overlay, null, box, null);
        }
    }
}
