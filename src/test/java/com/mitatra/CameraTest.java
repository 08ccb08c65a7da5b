/*
 * Robolectric tests of the camera screen, each run on a fresh Phone that tearDown shuts down. One
 * test picks the second head shape and takes a red 640x480 picture. It confirms the prepare screen
 * and then checks the stored face: its mask, its files, a cut-out with clear corners and a red
 * centre, and the move to the categories. Another narrows the camera's supported flash modes and
 * walks the flash icon cycle. The last denies the camera permission and closes the screen from the
 * dialog.
 */
package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.models.Face;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    /**
     * Grants the camera permission, since the preview and controls checked below appear only after
     * it.
     */
    private CameraActivity openCamera() {
        phone.withCamera();
        CameraActivity camera = phone.launch(CameraActivity.class);
        phone.answerPermission(camera, true);
        return camera;
    }

    @Test
    public void photoIsCutWithTheChosenHeadShapeAndSaved() throws Exception {
        CameraActivity camera = openCamera();
        FrameLayout preview = camera.findViewById(R.id.camera_preview);
        // Exactly one child means the camera preview view was added once after the grant.
        assertEquals(1, preview.getChildCount());

        RecyclerView strip = camera.findViewById(R.id.headShape);
        // Snapshot of the overlay before the shape change, compared pixel by pixel below.
        Bitmap overlayBefore = drawn(camera.overlayView);
        strip.getChildAt(1).findViewById(R.id.shapeImg).performClick();
        // The strip item at index 1 sets the global mask to 2.
        assertEquals(2, Constants.MASK);
        // A pixel at the top centre, row 10, must change when a different head outline is drawn.
        assertNotEquals(overlayBefore.getPixel(overlayBefore.getWidth() / 2, 10), drawn(camera.overlayView).getPixel(overlayBefore.getWidth() / 2, 10));

        // A solid red picture lets the cut-out's centre be checked by colour below.
        phone.takePicture(camera, 640, 480, Color.RED);
        PrepareFaceActivity prepare = (PrepareFaceActivity) phone.next();
        assertTrue(prepare.getIntent().hasExtra("save"));
        phone.done(prepare);

        // Faces are stored as strings under facesValue, and each is parsed back by the Face
        // constructor.
        ArrayList<String> faces = PreferencesManager.getInstance(phone.app()).getStringList("facesValue");
        assertEquals(1, faces.size());
        Face face = new Face(faces.get(0));
        assertEquals(2, face.getMask());
        assertTrue(new File(face.getPath()).exists());
        Bitmap cut = BitmapFactory.decodeFile(face.getCroppedPath());
        // Transparent corners show the mask cleared everything outside the head shape; the cut
        // file keeps an alpha channel, since a JPEG would decode opaque.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1)));
        int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // Thresholds rather than exact red allow for losses from compression and scaling.
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 20 && Color.blue(centre) < 20);
        assertEquals(face.getPath(), Constants.getInstance().getCurrentFace().getPath());
        assertEquals(CategoriesListActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
    }

    /**
     * Renders a view into an ARGB bitmap of its current size, so the view must already be laid out
     * with a non-zero size.
     */
    private static Bitmap drawn(android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void flashSkipsTheModesTheCameraLacks() throws Exception {
        CameraActivity camera = openCamera();
        // Reaches the private presenter and its Camera by reflection, so the test can change what
        // the shadow camera reports.
        Object presenter = Phone.field(CameraActivity.class, "mCameraPresenters").get(camera);
        Camera device = (Camera) Phone.field(presenter.getClass(), "mCamera").get(presenter);
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO);
        // The parameters must be set back before the device reports the narrowed flash list.
        device.setParameters(parameters);

        // the camera starts in auto; "on" is not supported, so off goes straight back to auto
        assertEquals(R.drawable.flash_auto, shadowOf(camera.flashBtn.getDrawable()).getCreatedFromResId());
        // Expected icons after each of three clicks from auto: off, then auto, skipping on, then
        // off again.
        int[] expected = {R.drawable.flash_off, R.drawable.flash_auto, R.drawable.flash_off};
        for (int icon : expected) {
            // Advances the clock 600 ms before each click, as the other tests do between repeated
            // taps.
            phone.idleFor(600);
            camera.flashBtn.performClick();
            assertEquals(icon, shadowOf(camera.flashBtn.getDrawable()).getCreatedFromResId());
        }
        // After the three clicks, the device itself, not only the icon, is left in off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());
    }

    @Test
    public void deniedCameraPermissionClosesTheScreen() {
        phone.withCamera();
        CameraActivity camera = phone.launch(CameraActivity.class);
        phone.answerPermission(camera, false);
        // The denial shows an alert dialog, and its negative button is the path that ends the
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so the finish triggered by the click takes effect.
        phone.idle();
        assertTrue(camera.isFinishing());
    }
}
