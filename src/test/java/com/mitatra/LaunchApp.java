package com.mitatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher as the phone would, and prints each screen it reaches.
 * Named so that the plain test run skips it: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    @Test
    public void run() throws Exception {
        phone.withCamera();
        System.out.println("Catalog server stand-in at " + phone.startServer());
        Activity screen = phone.launch(MainActivity.class);
        while (screen != null) {
            System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            if (shadowOf(screen).getLastRequestedPermission() != null) {
                System.out.println("  asks for " + shadowOf(screen).getLastRequestedPermission().requestedPermissions[0] + ": granted");
                phone.answerPermission(screen, true);
            }
            screen = phone.next();
        }
    }
}
