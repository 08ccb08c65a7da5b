/*
 * Robolectric tests of picking a photo from the gallery. The photo helper writes solid-colour
 * JPEGs into public Pictures with a chosen EXIF orientation and modified time. One test places a
 * rotated 200x100 photo and a plain one, opens the gallery from the camera screen, picks the first
 * cell and passes the result back to the camera. The camera must then open the prepare screen with
 * an upright face bitmap at half size. The other test denies storage and expects the gallery to
 * close without a result.
 */
package com.mitatra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.GalleryActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    /**
     * The orientation tag is written into the file after compress; the modified time decides which
     * photo the gallery lists first in the test below.
     */
    static File photo(String name, int width, int height, int color, int orientation, long modified) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void pickedPhotoIsTurnedUprightAndHalved() throws Exception {
        // The newer modified time, 2,000,000 ms against 1,000,000 ms, puts this photo in the first
        // cell.
        File rotated = photo("rotated.jpg", 200, 100, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90, 2_000_000L);
        photo("plain.jpg", 120, 80, Color.RED, ExifInterface.ORIENTATION_NORMAL, 1_000_000L);
        phone.withCamera();
        CameraActivity camera = phone.launch(CameraActivity.class);
        phone.answerPermission(camera, true);
        camera.findViewById(R.id.galleryBtn).performClick();
        // Pressing the gallery button asks the camera screen for one more permission before the
        // gallery opens.
        phone.answerPermission(camera, true);
        GalleryActivity gallery = (GalleryActivity) phone.next();
        // The grid is the first child of the gridGallery container.
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
        assertTrue(phone.waitFor(() -> grid.getAdapter() != null));
        phone.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(rotated.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
        // Passes the gallery's result back to the camera screen.
        phone.returnResult(camera, gallery);
        Intent[] prepare = new Intent[1];
        // The next screen starts only after the photo is read, so the test waits for it; the array
        // lets the lambda hand the intent out.
        assertTrue(phone.waitFor(() -> (prepare[0] = phone.nextIntent()) != null));
        assertEquals(PrepareFaceActivity.class.getName(), prepare[0].getComponent().getClassName());
        assertTrue(prepare[0].hasExtra("save"));
        Bitmap face = Constants.getInstance().getFaceBitmap();
        // Turning by 90 degrees makes 200x100 into 100x200, and halving gives 50x100.
        assertEquals(50, face.getWidth());
        assertEquals(100, face.getHeight());
    }

    @Test
    public void deniedStorageClosesTheGalleryUnanswered() {
        GalleryActivity gallery = phone.launch(GalleryActivity.class);
        phone.answerPermission(gallery, false);
        // The negative button on the dialog shown after the denial gives up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.idle();
        assertTrue(gallery.isFinishing());
        // RESULT_CANCELED means the caller receives no path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }
}
