package com.gallery.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the photo-picker library's grid view (not served here). It lists the image files
 * in the device's public Pictures and DCIM folders, newest first, as a grid of thumbnails; taps go
 * to the hosting screen, which implements ThumbPhotoAdapter.IItemsListener. Native ads belong to
 * the ad service and are not shown.
 */
public class CustomPickPhotoView extends FrameLayout {

    public enum TYPE {GALLERY_WITH_IMAGES}

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private final RecyclerView grid;
    private IProgressSetter progressSetter;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new RecyclerView(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Only type, spanCount and pickMode matter to this stand-in; the other arguments are the
     * library's resource-grid and native-ad options.
     */
    public void setup(TYPE type, ArrayList<Integer> resources, int resourcesTitle, final int spanCount,
                      final int pickMode, int maxPickSize, boolean showCamera, int toolbarColor,
                      int paddingTop, int paddingBottom, int nativeFrequency, int nativeStart) {
        grid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        final ThumbPhotoAdapter.IItemsListener listener = getContext() instanceof ThumbPhotoAdapter.IItemsListener
                ? (ThumbPhotoAdapter.IItemsListener) getContext() : null;
        if (progressSetter != null) progressSetter.startProgressBar();
        new AsyncTask<Void, Void, List<Photo>>() {
            @Override
            protected List<Photo> doInBackground(Void... voids) {
                return listPhotos();
            }

            @Override
            protected void onPostExecute(List<Photo> photos) {
                grid.setAdapter(new ThumbPhotoAdapter(photos, spanCount, pickMode, listener));
                if (progressSetter != null) progressSetter.stopProgressBar();
                if (listener != null) listener.dataReady();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static List<Photo> listPhotos() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Photo> photos = new ArrayList<>();
        for (File file : files) photos.add(new Photo(file.getAbsolutePath()));
        return photos;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) collect(child, out);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
                out.add(child);
        }
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
    }

    public void refreshNativeAds(boolean show, String actionID) {
    }

    public void onNativeClick(String actionID) {
    }
}
