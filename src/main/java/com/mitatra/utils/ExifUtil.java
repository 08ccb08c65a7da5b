/*
 * Reads the orientation tag from the file at path and builds a matrix that undoes it. It then
 * draws a new bitmap through that matrix. Orientations that need no change return the input as it
 * is. The input bitmap is not recycled here.
 */
package com.mitatra.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded photo upright as its file's EXIF orientation says.
 */
public class ExifUtil {

    /** The bitmap itself when the orientation is normal, missing or unreadable. */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        // A null bitmap returns null before the file is read.
        if (bitmap == null) return null;
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90-degree turn followed by a horizontal mirror. With any 90- or
                // 270-degree case, a 300 by 200 bitmap comes back 200 by 300.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // createBitmap places the transformed pixels in a new bitmap, so mirrors and rotations
        // need no added translation; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
