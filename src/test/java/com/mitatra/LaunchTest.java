/*
 * Robolectric tests of app start-up. MainActivity opens the camera when no face is saved and the
 * categories when one is. The start interstitial reported as available still ends the loading and
 * moves on. Settings and config values load, and back on the camera finishes it.
 */
package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    @Test
    public void freshInstallOpensTheCamera() throws Exception {
        MainActivity main = phone.launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(CameraActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
        // the app-start takeover hiding late opens no second screen
        main.takeoverADhiddenForActionID(main.getString(R.string.cms_app_start));
        // A null next intent means hiding the takeover started no further screen.
        assertNull(phone.nextIntent());
    }

    @Test
    public void savedFaceOpensTheCategories() throws Exception {
        // One saved face, stored as a JSON string, is enough for this routing; the files it names
        // are never opened in this test.
        PreferencesManager.getInstance(phone.app()).setStringList("facesValue",
                new ArrayList<>(Arrays.asList("{\"path\":\"/a.jpg\",\"mask\":1,\"croppedPath\":\"/b.png\"}")));
        MainActivity main = phone.launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(CategoriesListActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
    }

    @Test
    public void startInterstitialThatIsNotShownStillEndsTheLoading() throws Exception {
        // Only created, not started or resumed, so the screen stays in its loading state while the
        // test makes the interstitial calls itself.
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // Reports the app_start action to the loading manager first, then marks its interstitial
        // available; the screen must still finish and open the camera.
        com.mitatra.helpers.LoadingManagerNEW.getInstance().cmsStarted(main, false, "app_start");
        main.startInterstitialAvaiableForActionID("app_start");
        assertTrue(main.isFinishing());
        assertEquals(CameraActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
    }

    @Test
    public void settingsAndConfigAreLoaded() {
        assertEquals("NO", Constants.getInstance().getValue("showLoadingAfterCMSRestart"));
        // getConfig returns typed values, here an Integer, while getValue returns strings.
        assertEquals(Integer.valueOf(2), Constants.getInstance().getConfig("numberOfItemsInList"));
        // SettingsParser reads config.xml too, as string values
        assertEquals("1", Constants.getInstance().getValue("homeStyle"));
    }

    @Test
    public void backOnTheCameraFinishesIt() throws Exception {
        phone.withCamera();
        Activity camera = phone.launch(CameraActivity.class);
        // Back with no picture taken finishes the camera screen.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }
}
