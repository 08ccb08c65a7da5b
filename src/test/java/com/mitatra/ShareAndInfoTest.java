package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.dialogs.RSSMDialog;
import com.mitatra.dialogs.RaterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareAndInfoTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Phone and
     * server.
     */
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        phone.startServer();
        // The green face is what the pixel check in the share test looks for in the rendered
        // sticker.
        phone.withCroppedFace(Color.GREEN);
    }

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    @Test
    public void shareSendsTheRenderedStickerThroughTheProvider() throws Exception {
        AddToFavoritesActivity screen = phone.openStickerScreen();
        screen.findViewById(R.id.shareBtn).performClick();
        // The share button starts a chooser, and the real send intent rides inside it as
        // EXTRA_INTENT.
        Intent chooser = phone.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mitatra"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mitatra.provider", stream.getAuthority());
        // Opening the stream through the app's own content resolver proves the provider really
        // serves the file under that authority, not just that the URI is well-formed.
        InputStream in = phone.app().getContentResolver().openInputStream(stream);
        Bitmap shared = BitmapFactory.decodeStream(in);
        in.close();
        // The shared image has the width of the on-screen sticker view, not the width of the
        // downloaded sticker file.
        assertEquals(screen.emotifyView.getWidth(), shared.getWidth());
        // Samples the horizontal centre at 35% of the height. For example, a 400-pixel-high image
        // is read at y 140, where the test expects the green face.
        assertEquals(Color.GREEN, shared.getPixel(shared.getWidth() / 2, shared.getHeight() * 35 / 100));
        // The provider must answer an orientation query with a row whose value is 0, meaning no
        // rotation.
        Cursor row = phone.app().getContentResolver().query(stream, new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0));
        row.close();
    }

    private RSSMDialog openInfo() {
        CategoriesListActivity list = phone.launch(CategoriesListActivity.class);
        list.findViewById(R.id.infoBtn).performClick();
        return (RSSMDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the middle of star number stars on a five-star bar: x = width × (stars − 0.5) / 5. For
     * example, with width 500 and stars 2, x is 150, the centre of the second star (100–200).
     */
    private RaterDialog rate(RSSMDialog info, int stars) {
        info.findViewById(R.id.rate_app).performClick();
        RaterDialog rater = (RaterDialog) ShadowDialog.getLatestDialog();
        // Runs pending work so the bar is laid out first; with width 0, every star count would map
        // to x 0.
        phone.idle();
        View bar = rater.findViewById(R.id.ratingBar);
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        // Down and up share one timestamp and position, so the bar sees a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        return rater;
    }

    @Test
    public void fiveStarsOpenTheStore() {
        rate(openInfo(), 5);
        // Five stars start the store page directly, with no question in between.
        Intent store = phone.nextIntent();
        assertEquals("market://details?id=com.mitatra", store.getDataString());
    }

    @Test
    public void twoStarsOfferTheFeedbackMail() {
        RaterDialog rater = rate(openInfo(), 2);
        // A low rating starts nothing by itself; the dialog waits for the Yes button.
        assertNull(phone.nextIntent());
        rater.findViewById(R.id.btnYes).performClick();
        Intent mail = phone.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
    }

    @Test
    public void infoMenuSharesTheAppAndSendsFeedback() {
        RSSMDialog info = openInfo();
        info.findViewById(R.id.share_app).performClick();
        Intent text = phone.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.mitatra", text.getStringExtra(Intent.EXTRA_TEXT));

        // Lets a second of clock pass before the next tap, as Phone.launch does for the screens'
        // double-tap guards.
        phone.idleFor(1000);
        info.findViewById(R.id.send_feedback).performClick();
        Intent mail = phone.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("MitaTra"));
    }

    @Test
    public void moreAppsOpensTheMarketOnlyWhenSomethingCanShowIt() {
        RSSMDialog info = openInfo();
        info.findViewById(R.id.more_apps).performClick();
        // With no activity able to handle market links, the tap starts nothing.
        assertNull(phone.nextIntent());

        // Registers an activity for ACTION_VIEW on the market scheme. It also needs
        // CATEGORY_DEFAULT, because implicit intents sent with startActivity only resolve to
        // activities that declare it.
        ComponentName market = new ComponentName("com.example.market", "Market");
        shadowOf(phone.app().getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(phone.app().getPackageManager()).addIntentFilterForActivity(market, filter);
        phone.idleFor(1000);
        info.findViewById(R.id.more_apps).performClick();
        Intent search = phone.nextIntent();
        assertNotNull(search);
        assertEquals("market://search?q=pub:MitaTra", search.getDataString());
    }
}
