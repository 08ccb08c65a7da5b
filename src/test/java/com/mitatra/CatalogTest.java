/*
 * Robolectric tests of the category and sticker screens, run against a local catalog server that
 * setUp starts, with a green cropped face already stored. They cover the list and grid layouts of
 * categories, drawing a sticker with the face inside its mask, and starring a sticker so it is
 * still a favorite after a restart. They also cover wrapping through stickers on the sticker
 * screen. The last three show the connection dialog when the network is off, when the download
 * fails and when the category id is unknown. Counts such as four rows, and ids 11, 13 and 32,
 * depend on the catalog the server serves.
 */
package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.CategoryEmotifyActivity;
import com.mitatra.customComponents.EmotifyView;
import com.mitatra.dialogs.ConnectionProblemDialog;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        phone.startServer();
        // A green face lets pixels drawn from it be told apart from the sticker's own artwork.
        phone.withCroppedFace(Color.GREEN);
    }

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    /**
     * Waits until the adapter is set, meaning the catalog has loaded, then idles so the rows are
     * laid out before the test reads children.
     */
    private RecyclerView loadedList(android.app.Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.categoriesList);
        assertTrue(phone.waitFor(() -> list.getAdapter() != null));
        phone.idle();
        return list;
    }

    /**
     * Row is an adapter position and counts the placeholder row, so with two categories before it,
     * position 3 is the third category.
     */
    private CategoryEmotifyActivity openCategory(int row) throws Exception {
        RecyclerView rows = loadedList(phone.launch(CategoriesListActivity.class));
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return (CategoryEmotifyActivity) phone.next();
    }

    @Test
    public void categoriesShowAsRowsWithAPlaceholderRow() throws Exception {
        RecyclerView rows = loadedList(phone.launch(CategoriesListActivity.class));
        // The default home style lists the categories in a single column.
        assertTrue(rows.getLayoutManager() instanceof LinearLayoutManager);
        // three categories, the ad placeholder after the first two
        assertEquals(4, rows.getAdapter().getItemCount());
        // The placeholder row exists in the adapter but takes zero height.
        assertEquals(0, rows.findViewHolderForAdapterPosition(2).itemView.getHeight());
        assertNotNull(rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.categoryText));
    }

    @Test
    public void categoriesShowAsAGridInOtherStyles() throws Exception {
        // With homeStyle 2 the categories form a two-column grid without the placeholder, so the
        // three categories give three items.
        Constants.getInstance().putConfig("homeStyle", 2);
        RecyclerView grid = loadedList(phone.launch(CategoriesListActivity.class));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void stickersShowTheFaceInTheMaskBox() throws Exception {
        CategoryEmotifyActivity stickers = openCategory(0);
        RecyclerView grid = loadedList(stickers);
        assertEquals(3, grid.getAdapter().getItemCount());
        View cell = grid.getChildAt(0);
        // The progress bar hides once the sticker artwork has loaded; drawing before that would
        // miss the artwork.
        assertTrue(phone.waitFor(() -> cell.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        EmotifyView sticker = cell.findViewById(R.id.emotifyView);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        // drawOnCanvas paints the sticker with the face, so the checks below can compare a point
        // inside the face hole with one lower down.
        sticker.drawOnCanvas(new Canvas(drawn));
        // sticker 11's face hole is an oval around (100, 70) of 200x200
        assertEquals(Color.GREEN, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() * 35 / 100));
        // At 90% of the height the point lies outside the face hole and shows the sticker's own
        // colour.
        assertEquals(0xFFE53935, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() * 90 / 100));

        // a mask whose content starts at row 10 and reaches the last row
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Only two opaque pixels: (30, 10) gives the left and top edges, (70, 99) the right and
        // bottom.
        mask.setPixel(30, 10, Color.BLACK);
        mask.setPixel(70, 99, Color.BLACK);
        sticker.crop(mask);
        // crop keeps the content bounds as fractions of the mask size: 30/100, 10/100, 70/100 and
        // 99/100, so the last row gives 0.99, not 1.0.
        assertEquals(new RectF(0.3f, 0.1f, 0.7f, 0.99f), Phone.field(EmotifyView.class, "mRect").get(sticker));
    }

    @Test
    public void starredStickerIsAFavoriteAfterARestart() throws Exception {
        RecyclerView grid = loadedList(openCategory(3)); // Party, behind the placeholder row
        // The star on the second cell makes sticker 32 a favorite.
        grid.getChildAt(1).findViewById(R.id.clickableImage).performClick();
        // The favorite must still be found after the restart, so it has to be kept in persistent
        // storage.
        phone.restart();

        CategoriesListActivity list = phone.launch(CategoriesListActivity.class);
        list.findViewById(R.id.favoriteBtn).performClick();
        CategoryEmotifyActivity favorites = (CategoryEmotifyActivity) phone.next();
        // The favorites screen is the same CategoryEmotifyActivity, told apart by the favorite
        // extra.
        assertTrue(favorites.getIntent().getBooleanExtra("favorite", false));
        RecyclerView favoriteGrid = loadedList(favorites);
        assertEquals(1, favoriteGrid.getAdapter().getItemCount());
        View cell = favoriteGrid.getChildAt(0);
        assertEquals("32", ((EmotifyView) cell.findViewById(R.id.emotifyView)).getMitaTra().getID());

        // un-starring the only favorite while browsing the favorites, then stepping back
        assertTrue(phone.waitFor(() -> cell.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        cell.findViewById(R.id.emotifyView).performClick();
        AddToFavoritesActivity screen = (AddToFavoritesActivity) phone.next();
        screen.starBtn.performClick();
        // Un-starring removes the only favorite at once, while its screen is still open.
        assertEquals(0, Constants.getInstance().getFavorites(phone.app()).size());
        phone.idleFor(600);
        screen.findViewById(R.id.prevBtn).performClick();
        // Stepping back in the now empty favorites list leaves the screen on sticker 32.
        assertEquals("32", screen.emotifyView.getMitaTra().getID());
    }

    @Test
    public void stickerScreenWrapsAroundAndTogglesTheFavorite() throws Exception {
        // openStickerScreen starts on sticker 11, the first of the category.
        AddToFavoritesActivity screen = phone.openStickerScreen();
        assertEquals("11", screen.emotifyView.getMitaTra().getID());

        View prev = screen.findViewById(R.id.prevBtn);
        View next = screen.findViewById(R.id.nextBtn);
        // Going back from the first sticker wraps round to the last, 13.
        prev.performClick();
        assertEquals("13", screen.emotifyView.getMitaTra().getID());
        // 600 ms pass between taps, as in the other tests.
        phone.idleFor(600);
        next.performClick();
        assertEquals("11", screen.emotifyView.getMitaTra().getID());

        Context context = phone.app();
        screen.starBtn.performClick();
        assertTrue(Constants.getInstance().isInFavorites(screen.emotifyView.getMitaTra(), context));
        // The star toggles on each tap: the second tap removes the favorite and the third adds it
        // once more, so exactly one stored entry remains.
        screen.starBtn.performClick();
        assertEquals(0, Constants.getInstance().getFavorites(context).size());
        screen.starBtn.performClick();
        assertEquals(1, Constants.getInstance().getStringFavorites(context).size());
    }

    @Test
    public void offlineShowsTheConnectionDialogAndRetryLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the list screen shows ConnectionProblemDialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoriesListActivity list = phone.launch(CategoriesListActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectionProblemDialog && dialog.isShowing());

        // The saved network is restored before the retry, so the retry can load.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.retryImg).performClick();
        // Retry loads the same four items as a normal launch.
        assertEquals(4, loadedList(list).getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadShowsTheConnectionDialog() throws Exception {
        // With the server stopped, the network still looks online but the request fails.
        phone.server.stop();
        CategoriesListActivity list = phone.launch(CategoriesListActivity.class);
        assertTrue(phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConnectionProblemDialog));
        // The progress bar is hidden, not left spinning, once the dialog appears.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressBar).getVisibility());

        // Kept so that the wait below can tell a new dialog from this one.
        Dialog first = ShadowDialog.getLatestDialog();
        MitaTra category = new MitaTra();
        category.setID("1");
        // Category 1 is set directly, since the list never loaded.
        Constants.getInstance().setCurrentCategory(category);
        CategoryEmotifyActivity stickers = phone.launch(CategoryEmotifyActivity.class);
        assertTrue(phone.waitFor(() -> ShadowDialog.getLatestDialog() != first));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectionProblemDialog);
        assertEquals(View.INVISIBLE, stickers.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void unknownCategoryShowsTheConnectionDialog() throws Exception {
        MitaTra unknown = new MitaTra();
        unknown.setID("99");
        // An id the catalog does not have ends in the same dialog as a failed download.
        Constants.getInstance().setCurrentCategory(unknown);
        phone.launch(CategoryEmotifyActivity.class);
        assertTrue(phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConnectionProblemDialog));
    }
}
