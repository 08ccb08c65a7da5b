/*
 * Saves a bitmap as a JPEG named face_ plus the current milliseconds, either in the activity's
 * files directory or in the public Pictures directory. save checks the write-storage permission
 * only for the public case. When the permission is missing, the bitmap is parked in pending until
 * the activity forwards onRequestPermissionsResult. write hands the file work to AsyncHelper,
 * whose three listener steps report start, then finish or failure, back to the activity.
 */
package com.mitatra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mitatra.utils.async.AsyncHelper;
import com.mitatra.utils.async.IOnAsyncTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as a new JPEG file off the main thread, in the app's own storage (internal) or
 * in the public Pictures folder, which needs the storage permission first. The activity hears
 * saveStart, then saveFinish with {@link #path} set, or saveFailed.
 */
public class SaveHelper {
    /**
     * Used both when asking for storage permission and to recognise the answer in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int PERMISSION_CODE = 124;

    /**
     * A denied permission gives saveFailed alone, with no saveStart before it.
     */
    public interface ISaveHelperInterface {
        void saveStart();

        void saveFinish();

        void saveFailed();
    }

    /**
     * Absolute path of the last successful save, set in the background step before saveFinish
     * runs; a failed save leaves the previous value.
     */
    public String path;
    private final Activity mActivity;
    private final ISaveHelperInterface mListener;
    /**
     * False by default, so unless setInternal(true) is called, saves go to public Pictures and
     * need the permission. It is read again in write, so changing it while a permission request is
     * pending changes where that bitmap goes.
     */
    private boolean internal;
    /**
     * Only one bitmap waits for the permission answer; a second save during the request replaces
     * the first.
     */
    private Bitmap pending;

    /** The activity must implement ISaveHelperInterface. */
    public SaveHelper(Activity activity) {
        mActivity = activity;
        // The cast happens at construction, so an activity without the interface fails here with
        // ClassCastException rather than at save time.
        mListener = (ISaveHelperInterface) activity;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public void save(Bitmap bitmap) {
        // Internal storage needs no permission, so the check is skipped then.
        if (!internal && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pending = bitmap;
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            // Nothing is written yet; the save resumes only if the activity passes the permission
            // result on to onRequestPermissionsResult.
            return;
        }
        write(bitmap);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null pending means no save is waiting, so a repeated or unrelated answer does nothing.
        if (requestCode != PERMISSION_CODE || pending == null) return;
        Bitmap bitmap = pending;
        // Cleared before writing, so a second delivery of the same result cannot save the bitmap
        // twice.
        pending = null;
        // An empty grantResults, as on a cancelled request, counts as denied; only the first entry
        // is checked, matching the single permission requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            write(bitmap);
        } else {
            mListener.saveFailed();
        }
    }

    private void write(final Bitmap bitmap) {
        // The directory is chosen on the calling thread, from internal as it is at this moment.
        final File dir = internal ? mActivity.getFilesDir()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        new AsyncHelper(new IOnAsyncTaskListener() {
            // Result of the background step, read by onFinish once that runs on the main thread.
            boolean saved;

            @Override
            public void onStart() {
                mListener.saveStart();
            }

            @Override
            public void inProgress() {
                File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
                // The Pictures directory may not exist yet; mkdirs' return value is ignored, and
                // an existing directory is fine.
                dir.mkdirs();
                try {
                    OutputStream out = new FileOutputStream(file);
                    // A null bitmap still opens the file but leaves saved false; compress returns
                    // false when encoding fails. Quality is 95 of 100.
                    saved = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                } catch (IOException e) {
                    // The error is only logged; an exception from the constructor or from compress
                    // leaves saved false, so the save ends in saveFailed.
                    e.printStackTrace();
                }
                if (saved) path = file.getAbsolutePath();
            }

            @Override
            public void onFinish() {
                // Runs on the main thread, so the activity may update its views in either
                // callback.
                if (saved) mListener.saveFinish();
                else mListener.saveFailed();
            }
        });
    }
}
