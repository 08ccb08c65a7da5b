package com.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallery.PickConfig;
import com.gallery.model.Photo;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the photo-picker library's thumbnail grid adapter: square thumbnails loaded with
 * Glide; in single-pick mode a tap hands the photo to the listener.
 */
public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.Holder> {

    public interface IItemsListener {
        void itemSingleClicked(Object item);

        void itemClick(Object item);

        void itemMaxReached(Object item);

        void itemNumOverflow(Object item);

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void dataReady();
    }

    private final List<Photo> photos;
    private final int spanCount;
    private final int pickMode;
    private final IItemsListener listener;

    public ThumbPhotoAdapter(List<Photo> photos, int spanCount, int pickMode, IItemsListener listener) {
        this.photos = photos;
        this.spanCount = spanCount;
        this.pickMode = pickMode;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        int side = parent.getWidth() / spanCount;
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Photo photo = photos.get(position);
        Glide.with(holder.itemView.getContext()).load(new File(photo.getPath())).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.itemClick(photo);
                if (pickMode == PickConfig.MODE_SINGLE_PICK) listener.itemSingleClicked(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
