package com.mitatra.helpers.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's cache directory, read-only, under the authority "<package
 * name>.provider". Every matched file is reported as "image/png" whatever its content.
 */
public class CachedFileProvider extends ContentProvider {

    private static final String CLASS_NAME = "CachedFileProvider";

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // "*" matches exactly one path segment, so only URIs with a single segment after the
        // authority get code 1. Deeper paths fall through to the unsupported branch.
        uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {

            // If it returns 1 - then it matches the Uri defined in onCreate
            case 1:
                // The desired file name is specified by the last segment of the
                // path, resolved inside the cache directory
                String fileLocation = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();

                File requestedFile = new File(fileLocation);
                // The canonical path resolves ".." and symbolic links, so a name that ends up
                // outside the cache directory is refused before any file is opened.
                if (!isInsideCacheDir(requestedFile)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }

                // Access is always read-only, whatever mode the caller asked for.
                return ParcelFileDescriptor.open(requestedFile,
                        ParcelFileDescriptor.MODE_READ_ONLY);

            // Otherwise unrecognised Uri
            default:
                Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * The trailing separator on the base keeps a sibling such as "cacheX/a" from passing as a
     * prefix match of "cache", and keeps the cache directory itself from counting. An IOException
     * counts as outside.
     */
    private boolean isInsideCacheDir(File file) {
        try {
            String base = getContext().getCacheDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {

            // Any single-segment URI is typed as PNG; the file is not inspected.
            case 1:

                return "image/png";
            default:
                return null;
        }
    }

    /**
     * Writes are not supported: delete and update report 0 rows and insert returns null.
     */
    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A caller that passes no projection gets these four columns.
        if (projection == null) {
            projection = new String[]{
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.MIME_TYPE
            };
        }

        // One timestamp is shared by all date columns, so they agree within the row.
        long now = System.currentTimeMillis();

        MatrixCursor cursor = new MatrixCursor(projection);

        // The matcher is not consulted here; only the containment check below limits which file is
        // described.
        File file = new File(getContext().getCacheDir() + File.separator + uri.getLastPathSegment());

        if (!isInsideCacheDir(file)) {
            // Outside the cache directory the result is null, not an empty cursor.
            return null;
        }

        // Columns not recognised below stay null in the row.
        Object[] values = new Object[projection.length];

        for (int i = 0; i < projection.length; i++) {

            if (projection[i].compareToIgnoreCase(
                    MediaStore.Images.Media.DISPLAY_NAME) == 0) {

                /**
                 * The display name of the media you are sharing
                 */

                values[i] = uri.getLastPathSegment();

            }
            else if (projection[i].compareToIgnoreCase(
                    MediaStore.Images.Media.SIZE) == 0) {

                /**
                 * The size of the media you are sharing
                 */

                values[i] = file.length();

            }
            else if (projection[i].compareToIgnoreCase(
                    MediaStore.Images.Media.DATA) == 0) {

                /**
                 * The full file name of the media you are sharing
                 */

                values[i] = file;

            }
            else if (projection[i].compareToIgnoreCase(
                    MediaStore.Images.Media.MIME_TYPE) == 0) {

                /**
                 * The media mime type
                 */

                values[i] = "image/png";

            }
            else if (
                    projection[i].compareToIgnoreCase(
                            MediaStore.Images.Media.DATE_ADDED) == 0 ||
                            projection[i].compareToIgnoreCase(
                                    MediaStore.Images.Media.DATE_MODIFIED) == 0 ||
                            projection[i].compareToIgnoreCase(
                                    MediaStore.Images.Media.DATE_TAKEN) == 0
                    ) {

                /**
                 * The date added, modified or taken of the media you are sharing: taken in
                 * milliseconds, added and modified in seconds
                 */

                values[i] = projection[i].equalsIgnoreCase(MediaStore.Images.Media.DATE_TAKEN) ? now : now / 1000;

            }
            else if (
                    projection[i].compareToIgnoreCase(
                            MediaStore.Images.Media._ID) == 0
                    ) {

                /**
                 * ID won't matter in our case but we have to provide
                 * a column for it
                 *
                 * The image being shared is not saved into the Media Store database
                 */

                values[i] = 0;

            }
            else if (
                    projection[i].compareToIgnoreCase(
                            MediaStore.Images.Media.ORIENTATION) == 0
                    ) {

                /**
                 * The orientation for the media your are sharing, in degrees
                 */

                values[i] = 0;

            }
        }

        // Exactly one row is returned. A missing file still gets a row, with a size of 0 from
        // File.length().
        cursor.addRow(values);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
