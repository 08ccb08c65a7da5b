/*
 * Keeps one pending share in a process-wide singleton. An init method records the activity, text
 * and title; for an image it also writes the bitmap to the cache directory. shareViaSocialNetworks
 * then builds an ACTION_SEND intent from that state, and does nothing until an init has set the
 * activity. After a chooser starts, the sharing flag blocks further shares until onResume clears
 * it. Write and start failures go to the activity, but only when it implements IShareTaskStatus.
 */
package com.mitatra.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a rendered image (as a PNG in the cache directory, served by CachedFileProvider) or a
 * text through the system's share chooser.
 */
public class ShareManager {
    /**
     * A fixed name, so each image share overwrites the file from the one before.
     */
    private static final String IMAGE_NAME = "sticker.png";
    private static ShareManager instance;

    private Activity mActivity;
    private File imageFile;
    private String text;
    private String title;
    private boolean sharing;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean succeed, String message);
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** Writes the bitmap now; the text sent with it is the message and the link. */
    public void initShareManagerForSharingImage(Activity activity, Bitmap bitmap, String link, String message, String title) {
        mActivity = activity;
        // For example, the message "Look" and the link "x" give the text "Look x".
        this.text = message + " " + link;
        this.title = title;
        imageFile = new File(activity.getCacheDir(), IMAGE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) throw new IOException("PNG not written");
        } catch (IOException e) {
            // With the file cleared, a later shareViaSocialNetworks sends only the text as
            // text/plain.
            imageFile = null;
            reportFailure(e.getMessage());
        }
    }

    public void initShareManagerForSharingText(Activity activity, String text, String message, String title) {
        mActivity = activity;
        this.text = text;
        this.title = title;
        imageFile = null;
    }

    /** Starts the chooser, at most one at a time until the screen resumes. */
    public void shareViaSocialNetworks() {
        if (mActivity == null || sharing) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imageFile != null) {
            intent.setType("image/png");
            // The URI carries only the file name, so it reaches the cached PNG only through the
            // provider registered as the package name plus ".provider".
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + mActivity.getPackageName() + ".provider/" + imageFile.getName()));
            // Lets the app picked in the chooser read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            mActivity.startActivity(Intent.createChooser(intent, title));
            // Set only after startActivity returns, so a failed start leaves the flag false and
            // the share can be retried.
            sharing = true;
        } catch (RuntimeException e) {
            reportFailure(e.getMessage());
        }
    }

    public void onResume() {
        sharing = false;
    }

    private void reportFailure(String message) {
        if (mActivity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) mActivity).onShareTaskFinished(false, message);
        }
    }
}
