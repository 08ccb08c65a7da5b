/*
 * Turns the face shown in ImageArea into a saved head-shape cut. onMaskClicked records the shape
 * number through the base class and makes the overlay rebuild and redraw. prepare reads
 * ImageArea's drawing cache and crops the square that headShapeBox computes. It then keeps only
 * the pixels under the mask and writes the result as a PNG to the files directory. Finally it
 * records the face in preferences through storeFace and in Constants, then restarts the task at
 * the categories list. A failure before the Face is built ends in saveFailed and leaves the stored
 * faces unchanged.
 */
package com.mitatra.presenters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mitatra.UIApplication;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.helpers.ResourcesHelper;
import com.mitatra.models.Face;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Cuts the shown face with the chosen head shape and keeps it as a saved face.
 */
public class PrepareFacePresenter extends PreviewPresenter {
    private final PrepareFaceActivity mPrepareFaceActivity;

    public PrepareFacePresenter(PrepareFaceActivity activity) {
        super(activity);
        mPrepareFaceActivity = activity;
    }

    @Override
    public void onMaskClicked(int maskResourceId) {
        // The base call sets Constants.MASK before the overlay rebuilds its bitmaps.
        super.onMaskClicked(maskResourceId);
        mPrepareFaceActivity.overlayView.reInitBitmaps();
        mPrepareFaceActivity.overlayView.invalidate();
    }

    /**
     * Cuts what ImageArea shows inside the overlay's head-shape box with mask
     * head_shape_mask_MASK, saves the cut as a PNG, stores the face in "facesValue" (replacing
     * the entry with the same path), makes it current and opens the categories.
     */
    public void prepare() {
        Bitmap shown = mPrepareFaceActivity.image.getDrawingCache();
        Bitmap mask = BitmapFactory.decodeResource(mPrepareFaceActivity.getResources(),
                ResourcesHelper.getRes("head_shape_mask_" + Constants.MASK, mPrepareFaceActivity));
        // A missing drawing cache, or a mask number with no drawable (getRes then gives 0 and
        // decodeResource yields null), stops the save.
        if (shown == null || mask == null) {
            mPrepareFaceActivity.saveFailed();
            return;
        }
        RectF box = headShapeBox();
        // The cut is square, side by side pixels, rounded from the box width.
        int side = Math.round(box.width());
        Bitmap cut = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Rect src = new Rect();
        // The box is rounded to whole pixels for the source and stretched over the whole cut. For
        // example, a box from 40.4 to 440.4 reads pixels 40 to 440 into a 400-pixel cut.
        box.round(src);
        RectF dst = new RectF(0, 0, side, side);
        canvas.drawBitmap(shown, src, dst, null);
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the photo pixels only where the mask, stretched over the same square, has
        // alpha, and scales their alpha by it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, dst, maskPaint);

        // The time in the name gives each save a new file; storeFace deletes the older cut for the
        // same photo.
        File file = new File(mPrepareFaceActivity.getFilesDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            mPrepareFaceActivity.saveFailed();
            return;
        }
        // The Face keeps the original photo path, the shape number and the path of the new cut.
        Face face = new Face(mPrepareFaceActivity.mFace.getPath(), Constants.MASK, file.getAbsolutePath());
        storeFace(face);
        Constants.getInstance().setCurrentFace(face);
        Constants.getInstance().setCropedFaceBitmap(cut);

        Intent intent = new Intent(mPrepareFaceActivity, CategoriesListActivity.class);
        // Clearing the task means Back from the categories does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mPrepareFaceActivity.startActivity(intent);
    }

    /**
     * The square that OverlayView draws the head shape in, in ImageArea's coordinates: centred
     * in the overlay, inset by 8% of the width on screens wider than 500 px.
     */
    private RectF headShapeBox() {
        int width = mPrepareFaceActivity.overlayView.getWidth();
        int height = mPrepareFaceActivity.overlayView.getHeight();
        // Example: an overlay of 1000 by 800 with UIApplication.WIDTH at 1080 gives an inset of
        // 80, a side of 800 - 160 = 640, and offsets of (1000 - 640) / 2 = 180 and (800 - 640) / 2
        // = 80.
        float inset = UIApplication.WIDTH <= 500 ? 0 : 0.08f * width;
        float side = Math.min(width, height) - 2 * inset;
        // Subtracting the image's position moves the box into ImageArea's own coordinates, which
        // are those of its drawing cache.
        float left = mPrepareFaceActivity.overlayView.getX() - mPrepareFaceActivity.image.getX() + (width - side) / 2f;
        float top = mPrepareFaceActivity.overlayView.getY() - mPrepareFaceActivity.image.getY() + (height - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    /** Replaces the saved entry with the same path (and its old cut), or adds one. */
    private void storeFace(Face face) {
        PreferencesManager preferences = PreferencesManager.getInstance(mPrepareFaceActivity);
        // getStringList returns a fresh list, so each change is written back with setStringList.
        ArrayList<String> faces = preferences.getStringList("facesValue");
        String value;
        try {
            value = new JSONObject().put("path", face.getPath()).put("mask", face.getMask())
                    .put("croppedPath", face.getCroppedPath()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < faces.size(); i++) {
            Face saved = new Face(faces.get(i));
            // The path match ignores case, so "/Pics/A.jpg" and "/pics/a.jpg" count as one photo;
            // saved entries with no path never match.
            if (saved.getPath() != null && saved.getPath().equalsIgnoreCase(face.getPath())) {
                // The replaced cut's file is deleted first, since after the overwrite no entry
                // points to it.
                if (saved.getCroppedPath() != null) new File(saved.getCroppedPath()).delete();
                faces.set(i, value);
                preferences.setStringList("facesValue", faces);
                // Returning here replaces only the first match and skips the append below.
                return;
            }
        }
        faces.add(value);
        preferences.setStringList("facesValue", faces);
    }
}
