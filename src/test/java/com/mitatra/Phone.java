package com.mitatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.mitatra.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import catalogserver.CatalogServer;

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

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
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

    public Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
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

    /** What a new process would not have: the app's singletons and the libraries' ones. */
    public void shutDown() throws Exception {
        if (server != null) server.stop();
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
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
