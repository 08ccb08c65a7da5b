/*
 * One SharedPreferences file serves the whole app, opened by the first getInstance call through
 * the application context. getStringList parses the stored JSON array string into a fresh list,
 * and setStringList turns a list back into that string. A caller therefore reads a list, edits its
 * copy and writes it back.
 */
package com.mitatra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's shared preferences; a string list is kept in order as one JSON array.
 */
public class PreferencesManager {
    private static PreferencesManager instance;
    private final SharedPreferences pref;

    private PreferencesManager(Context context) {
        // The application context lets the singleton outlive the activity it was first created
        // from.
        pref = context.getApplicationContext().getSharedPreferences("MitaTraPreferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    /** A new list each call; empty when nothing is stored. */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // The "[]" default gives an empty list for a missing key; text that is not an array is
            // caught, returning whatever was read so far.
            JSONArray array = new JSONArray(pref.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setStringList(String key, ArrayList<String> list) {
        // apply writes to disk in the background, but getStringList sees the new value at once.
        pref.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
