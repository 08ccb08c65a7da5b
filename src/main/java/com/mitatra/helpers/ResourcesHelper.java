package com.mitatra.helpers;

import android.content.Context;

import com.mitatra.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Looks up the app's drawables by name.
 */
public class ResourcesHelper {

    /** The drawable id for a name, 0 when there is none. */
    public static int getRes(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Drawable names made of the prefix and digits only, e.g. "head_shape_mask_2" for "head_shape_mask_". */
    public static ArrayList<String> getNamesForPrefixWithDigits(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith(prefix) && name.length() > prefix.length() && name.substring(prefix.length()).matches("\\d+")) {
                names.add(name);
            }
        }
        return names;
    }
}
