/*
 * Robolectric tests of the saved faces: the faces grid reached from the categories screen, the
 * face strip on the sticker screen, and deleting faces. Each test takes a red face and then a blue
 * one, so facesValue holds the older red face at index 0 and the newer blue one at index 1. The
 * grid shows a first tile that opens the camera, then the faces newest first, with the current
 * face marked. The tests check tile sizes, the colour drawn in each tile, re-cutting a face with
 * its own mask, switching the current face and the return to the camera once no face is left.
 */
package com.mitatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.activities.CameraActivity;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.FacesActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.models.Face;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FacesTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.shutDown();
    }

    private ArrayList<String> savedFaces() {
        return PreferencesManager.getInstance(phone.app()).getStringList("facesValue");
    }

    /**
     * The server is started here, since the categories screen loads the catalog before its head
     * button leads to the faces screen.
     */
    private RecyclerView facesScreen() throws Exception {
        phone.startServer();
        CategoriesListActivity categories = phone.launch(CategoriesListActivity.class);
        categories.findViewById(R.id.headBtn).performClick();
        FacesActivity faces = (FacesActivity) phone.next();
        RecyclerView list = faces.findViewById(R.id.categoriesList);
        phone.idle();
        return list;
    }

    /**
     * Checks that a child ends within the tile's width and height, not clipped at the right or
     * bottom.
     */
    private static void assertInside(View tile, int id) {
        View part = tile.findViewById(id);
        assertTrue(part.getRight() <= tile.getWidth() && part.getBottom() <= tile.getHeight());
    }

    /**
     * Draws the whole tile and returns its centre pixel, where the face image shows.
     */
    private static int drawnCentre(View tile) {
        Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        return drawn.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
    }

    @Test
    public void facesAreListedNewestFirstAndReCutInPlace() throws Exception {
        phone.takeFace(Color.RED);
        phone.takeFace(Color.BLUE);
        // Index 1 is the blue face, the last one taken.
        Face newest = new Face(savedFaces().get(1));
        RecyclerView list = facesScreen();
        // Three tiles: the camera tile plus the two faces.
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView current = list.getChildAt(1).findViewById(R.id.imageBgd);
        // Tile 1 holds the newest face, which is current after it is taken, so it has the selected
        // background.
        assertEquals(R.drawable.selected_sticker_bg, shadowOf(current.getDrawable()).getCreatedFromResId());
        ImageView older = list.getChildAt(2).findViewById(R.id.imageBgd);
        assertEquals(R.drawable.sticker_bg, shadowOf(older.getDrawable()).getCreatedFromResId());
        ImageView cut = list.getChildAt(2).findViewById(R.id.imageNewFace);
        ImageView newestCut = list.getChildAt(1).findViewById(R.id.imageNewFace);
        // Face images load off the main thread, so both tiles must have them before they are
        // drawn.
        assertTrue(phone.waitFor(() -> cut.getDrawable() != null && newestCut.getDrawable() != null));
        for (int i = 0; i < 3; i++) {
            View tile = list.getChildAt(i);
            // Each tile is a square half the list width, two to a row.
            assertEquals(list.getWidth() / 2, tile.getWidth());
            assertEquals(tile.getWidth(), tile.getHeight());
            // Tile 0 is the camera tile, with no delete button, so its image is checked instead.
            assertInside(tile, i == 0 ? R.id.imageNewFace : R.id.deleteBtn);
        }
        int newestCentre = drawnCentre(list.getChildAt(1));
        // Tile 1 shows blue and tile 2 shows red, so the faces are listed newest first.
        assertTrue(Color.blue(newestCentre) > 240 && Color.red(newestCentre) < 20);
        int olderCentre = drawnCentre(list.getChildAt(2));
        assertTrue(Color.red(olderCentre) > 240 && Color.blue(olderCentre) < 20);
        // offered a wider area, a tile stays square with its parts inside
        View tile = list.getChildAt(2);
        int side = tile.getWidth();
        // Offered exactly twice the side in width, the tile still lays out at side by side.
        tile.measure(View.MeasureSpec.makeMeasureSpec(2 * side, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
        tile.layout(0, 0, tile.getMeasuredWidth(), tile.getMeasuredHeight());
        assertEquals(side, tile.getWidth());
        assertInside(tile, R.id.deleteBtn);

        // The first tile opens the camera for a new face.
        list.getChildAt(0).findViewById(R.id.imageNewFace).performClick();
        assertEquals(CameraActivity.class.getName(), phone.nextIntent().getComponent().getClassName());

        // The global mask is set to 1 first, so the next check shows that opening a face restores
        // the face's own mask.
        Constants.MASK = 1;
        current.performClick();
        PrepareFaceActivity prepare = (PrepareFaceActivity) phone.next();
        assertEquals(newest.getPath(), prepare.mFace.getPath());
        assertEquals(newest.getMask(), Constants.MASK);
        // Re-cutting keeps two faces, with the same photo path at the same index, and replaces the
        // old cropped file with a new one.
        phone.done(prepare);
        assertEquals(2, savedFaces().size());
        Face recut = new Face(savedFaces().get(1));
        assertEquals(newest.getPath(), recut.getPath());
        assertFalse(new File(newest.getCroppedPath()).exists());
        assertTrue(new File(recut.getCroppedPath()).exists());
    }

    @Test
    public void stickerScreenFaceStripSwitchesTheCurrentFace() throws Exception {
        phone.takeFace(Color.RED);
        phone.takeFace(Color.BLUE);
        // Index 0 is the red face, the first one taken.
        Face older = new Face(savedFaces().get(0));
        phone.startServer();
        AddToFavoritesActivity screen = phone.openStickerScreen();
        RecyclerView strip = screen.findViewById(R.id.headShape);
        ImageView stripFace = strip.getChildAt(0).findViewById(R.id.imageNewFace);
        // Waits for the strip's first face image before checking that it fits its item.
        assertTrue(phone.waitFor(() -> stripFace.getDrawable() != null));
        assertInside(strip.getChildAt(0), R.id.imageNewFace);
        // Tapping strip item 1 makes the older red face current and loads its cropped bitmap.
        strip.getChildAt(1).performClick();
        assertEquals(older.getPath(), Constants.getInstance().getCurrentFace().getPath());
        Bitmap face = Constants.getInstance().getCropedFaceBitmap();
        int centre = face.getPixel(face.getWidth() / 2, face.getHeight() / 2);
        assertTrue(Color.red(centre) > 240 && Color.blue(centre) < 20);

        phone.idleFor(600);
        // The plus button opens the camera to add a face.
        screen.findViewById(R.id.plusBtn).performClick();
        assertEquals(CameraActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
    }

    @Test
    public void deletingTheLastFaceRestartsAtTheCamera() throws Exception {
        phone.takeFace(Color.RED);
        phone.takeFace(Color.BLUE);
        // The newer blue face, which is the one left after the first delete.
        Face face = new Face(savedFaces().get(1));
        // the older face, last in the list, is current: deleting it makes the first face current
        Constants.getInstance().setCurrentFace(new Face(savedFaces().get(0)));
        RecyclerView list = facesScreen();
        // In the grid the older face sits at tile 2, after the camera tile and the newest face.
        list.getChildAt(2).findViewById(R.id.deleteBtn).performClick();
        assertEquals(face.getPath(), Constants.getInstance().getCurrentFace().getPath());
        // Idling lets the grid update after the first delete, so tile 1 then holds the remaining
        // face.
        phone.idle();
        list.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        // Deleting the remaining face empties the list, removes both its files and opens the
        // camera.
        assertEquals(0, savedFaces().size());
        assertFalse(new File(face.getPath()).exists());
        assertFalse(new File(face.getCroppedPath()).exists());
        assertEquals(CameraActivity.class.getName(), phone.nextIntent().getComponent().getClassName());
    }
}
