package com.mitatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import catalogserver.CatalogServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part of a run, as the phone would do it: starts the screens the app asks for, grants
 * or denies permissions when asked, runs the main looper, and gives the app a camera and the
 * catalog server stand-in. Between tests it drops what a new process would not have.
 */
public class Phone {
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    public CatalogServer server;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void withCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, info);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    public String startServer() throws Exception {
        server = new CatalogServer(new File("stubs/catalog"), 0);
        server.start();
        Constants.getInstance().putValue("serverURL", server.getUrl());
        return server.getUrl();
    }

    /** A face as the app keeps it once cut: a square of one colour. */
    public void withCroppedFace(int color) {
        Bitmap face = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        face.eraseColor(color);
        Constants.getInstance().setCropedFaceBitmap(face);
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // a phone that has been on for a while: the screens' double-tap guards count from boot
        if (SystemClock.elapsedRealtime() < 60_000) idleFor(60_000);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** Starts the screen the app asked for last, as the system would; null when none was asked. */
    @SuppressWarnings("unchecked")
    public Activity next() throws ClassNotFoundException {
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null) return null;
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The last screen the app asked for; the permission dialogs the system shows are answered apart. */
    public Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && PERMISSION_REQUEST.equals(intent.getAction()));
        return intent;
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    public void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** What the camera hands the app when the shutter fires: a real JPEG of one colour. */
    public void takePicture(Activity cameraActivity, int width, int height, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Object presenter = field(cameraActivity.getClass(), "mCameraPresenters").get(cameraActivity);
        Camera.PictureCallback callback = (Camera.PictureCallback) field(presenter.getClass(), "mPicture").get(presenter);
        callback.onPictureTaken(jpeg.toByteArray(), null);
        idle();
    }

    /**
     * The whole photo flow: the camera screen, its permission, a photo of one colour, then Done
     * on the prepare screen; returns the prepare screen once the categories were asked for.
     */
    public PrepareFaceActivity takeFace(int color) throws Exception {
        withCamera();
        CameraActivity camera = launch(CameraActivity.class);
        if (shadowOf(camera).getLastRequestedPermission() != null) answerPermission(camera, true);
        takePicture(camera, 640, 480, color);
        PrepareFaceActivity prepare = (PrepareFaceActivity) next();
        done(prepare);
        return prepare;
    }

    /** Done on the prepare screen, once it shows the face; waits until the face is cut. */
    public void done(PrepareFaceActivity prepare) throws Exception {
        idleFor(2000);
        Bitmap before = Constants.getInstance().getCropedFaceBitmap();
        prepare.findViewById(R.id.shooterBtn).performClick();
        if (!waitFor(() -> Constants.getInstance().getCropedFaceBitmap() != before)) throw new AssertionError("no face was cut");
    }

    /**
     * From the categories to the first category's first sticker on the sticker screen, once that
     * sticker is loaded. The grid cell's own load of the sticker is let finish first: the image
     * loader would cancel one of two loads of one address.
     */
    public AddToFavoritesActivity openStickerScreen() throws Exception {
        RecyclerView rows = launch(CategoriesListActivity.class).findViewById(R.id.categoriesList);
        if (!waitFor(() -> rows.getChildCount() > 0)) throw new AssertionError("no categories");
        rows.getChildAt(0).performClick();
        RecyclerView grid = next().findViewById(R.id.categoriesList);
        if (!waitFor(() -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.progressBar).getVisibility() != View.VISIBLE)) {
            throw new AssertionError("no stickers");
        }
        grid.getChildAt(0).findViewById(R.id.emotifyView).performClick();
        AddToFavoritesActivity screen = (AddToFavoritesActivity) next();
        if (!waitFor(() -> screen.avi.getVisibility() != View.VISIBLE)) throw new AssertionError("sticker not loaded");
        return screen;
    }

    /** Answers the screen's last permission request, as the user would. */
    public void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The app started again in a new process: its stored data stays, its memory does not. */
    public void restart() throws Exception {
        clearMemory();
        app().onCreate();
        if (server != null) Constants.getInstance().putValue("serverURL", server.getUrl());
    }

    public void shutDown() throws Exception {
        if (server != null) server.stop();
        clearMemory();
    }

    /** What a new process would not have: the app's singletons and the libraries' ones. */
    private void clearMemory() throws Exception {
        ImageLoader.getInstance().destroy();
        clear("com.mitatra.utils.Constants", "instance");
        clear("com.mitatra.utils.PreferencesManager", "instance");
        clear("com.mitatra.helpers.LoadingManagerNEW", "instance");
        clear("com.mitatra.helpers.share.ShareManager", "instance");
        clear("com.bumptech.glide.Glide", "glide");
        Constants.MASK = 1;
        com.mitatra.presenters.CameraPresenters.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private static void clear(String type, String name) throws Exception {
        field(Class.forName(type), name).set(null, null);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
