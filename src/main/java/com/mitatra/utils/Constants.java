/*
 * Holds process-wide state behind getInstance. Three maps hold parsed settings strings, string
 * lists and integer config values. Fields carry from one screen to the next the face bitmaps, the
 * current Face, the category, the sticker and the category's sticker list. Favourites are loaded
 * from PreferencesManager into one list on first use. addFavorite and removeFavorite edit that
 * list, then rewrite all of it as JSON strings through getStringFavorites. Entries match only by
 * ID through MitaTra.compare. The static MASK is apart from the instance; PreviewPresenter writes
 * it and PrepareFacePresenter reads it.
 */
package com.mitatra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.models.Face;
import com.mitatra.services.models.MitaTra;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide state: the values of assets/settings.xml and assets/config.xml, and what the screens
 * hand on to each other (face bitmaps, current face, category, sticker and favourites).
 */
public class Constants {
    /**
     * Preferences key under which the favourites are stored as a JSON array of JSON object
     * strings.
     */
    private static final String FAVORITES = "favoritesValue";

    /** Number of the chosen head shape (head_shape_mask_MASK, head_shape_outline_MASK). */
    public static int MASK = 1;

    private static Constants instance;

    private final HashMap<String, String> values = new HashMap<>();
    private final HashMap<String, ArrayList<String>> listValues = new HashMap<>();
    private final HashMap<String, Integer> config = new HashMap<>();

    private Bitmap faceBitmap;
    private Bitmap cropedFaceBitmap;
    private Face currentFace;
    private MitaTra currentCategory;
    private MitaTra currentEmotify;
    private ArrayList<MitaTra> currentCategoryEmotifyMes;
    private ArrayList<MitaTra> favorites;

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public ArrayList<String> getListValue(String key) {
        return listValues.get(key);
    }

    public void putArrayValue(String key, ArrayList<String> value) {
        listValues.put(key, value);
    }

    /**
     * Null for an absent key, so unboxing the result straight into an int would throw.
     */
    public Integer getConfig(String key) {
        return config.get(key);
    }

    public void putConfig(String key, Integer value) {
        config.put(key, value);
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public Bitmap getCropedFaceBitmap() {
        return cropedFaceBitmap;
    }

    public void setCropedFaceBitmap(Bitmap cropedFaceBitmap) {
        this.cropedFaceBitmap = cropedFaceBitmap;
    }

    public Face getCurrentFace() {
        return currentFace;
    }

    public void setCurrentFace(Face currentFace) {
        this.currentFace = currentFace;
    }

    public MitaTra getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(MitaTra currentCategory) {
        this.currentCategory = currentCategory;
    }

    public MitaTra getCurrentEmotify() {
        return currentEmotify;
    }

    public void setCurrentEmotify(MitaTra currentEmotify) {
        this.currentEmotify = currentEmotify;
    }

    public ArrayList<MitaTra> getCurrentCategoryEmotifyMes() {
        return currentCategoryEmotifyMes;
    }

    public void setCurrentCategoryEmotifyMes(ArrayList<MitaTra> currentCategoryEmotifyMes) {
        this.currentCategoryEmotifyMes = currentCategoryEmotifyMes;
    }

    /**
     * One live list, read once from the saved "favoritesValue" strings; callers edit it in place.
     */
    public ArrayList<MitaTra> getFavorites(Context context) {
        // Loaded only once; changes made to the stored preference after that are not read again.
        if (favorites == null) {
            favorites = new ArrayList<>();
            for (String item : PreferencesManager.getInstance(context).getStringList(FAVORITES)) {
                try {
                    JSONObject json = new JSONObject(item);
                    MitaTra mitaTra = new MitaTra();
                    // optString with a null fallback leaves missing keys null rather than an empty
                    // string.
                    mitaTra.setID(json.optString("ID", null));
                    mitaTra.setName(json.optString("name", null));
                    mitaTra.setInApp(json.optString("InApp", null));
                    mitaTra.setIcon(json.optString("icon", null));
                    mitaTra.setImage(json.optString("image", null));
                    mitaTra.setMask(json.optString("mask", null));
                    favorites.add(mitaTra);
                } catch (JSONException e) {
                    // An entry that does not parse is skipped, and the next save drops it from
                    // preferences, since only the loaded list is written.
                    e.printStackTrace();
                }
            }
        }
        return favorites;
    }

    public ArrayList<String> getStringFavorites(Context context) {
        ArrayList<String> strings = new ArrayList<>();
        for (MitaTra mitaTra : getFavorites(context)) {
            try {
                // JSONObject.put with a null value leaves the key out, which the optString
                // fallbacks read back as null, so null fields survive a save and reload.
                strings.add(new JSONObject().put("ID", mitaTra.getID()).put("name", mitaTra.getName())
                        .put("InApp", mitaTra.getInApp()).put("icon", mitaTra.getIcon())
                        .put("image", mitaTra.getImage()).put("mask", mitaTra.getMask()).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strings;
    }

    public boolean isInFavorites(MitaTra mitaTra, Context context) {
        for (MitaTra item : getFavorites(context)) {
            // compare needs the same non-null ID, so a favourite with no ID never matches.
            if (item.compare(mitaTra)) return true;
        }
        return false;
    }

    public void addFavorite(MitaTra mitaTra, Context context) {
        // A null sticker, or one whose ID is already present, changes nothing and writes nothing.
        if (mitaTra == null || isInFavorites(mitaTra, context)) return;
        getFavorites(context).add(mitaTra);
        saveFavorites(context);
    }

    public void removeFavorite(MitaTra mitaTra, Context context) {
        for (MitaTra item : getFavorites(context)) {
            if (item.compare(mitaTra)) {
                // The break is required: going on with the for-each after remove would throw
                // ConcurrentModificationException.
                getFavorites(context).remove(item);
                break;
            }
        }
        // The list is written even when nothing matched.
        saveFavorites(context);
    }

    private void saveFavorites(Context context) {
        PreferencesManager.getInstance(context).setStringList(FAVORITES, getStringFavorites(context));
    }

    public void showFeedbackMail(Activity activity) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email; the subject is the
        // app name followed by " feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedbackMail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, UIApplication.getApplicationName(activity) + " feedback");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
