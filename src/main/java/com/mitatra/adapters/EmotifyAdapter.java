/*
 * Displays MitaTra stickers in a grid where each cell renders its item in an EmotifyView, keeps a
 * loading overlay until that view reports success, and offers a favorite toggle backed by the
 * favorites list in Constants. bind passes each position to the holder's setData. setData clears
 * the previous item, rebuilds the favorite state by scanning the stored favorites, and wires the
 * toggle unless the adapter is on the favorites screen. It then squares the cell after layout.
 * Sticker clicks go through one shared listener that reads the item back from the EmotifyView.
 */
package com.mitatra.adapters;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.customComponents.EmotifyView;
import com.mitatra.helpers.ResourcesHelper;
import com.mitatra.models.UniversalHolder;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;

import java.util.ArrayList;

/**
 * Grid of MitaTra stickers, each with a favorite toggle. A click on the sticker passes the
 * EmotifyView's current item to the listener.
 */
public class EmotifyAdapter extends AdapterWithNative {
    int selectedPosition = 0;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because this listener is attached only to emotifyView in setData.
            EmotifyView emotifyView =(EmotifyView)view;
            if (mListener != null) {
                mListener.onClick(emotifyView.getMitaTra());
            }
        }
    };
    IOnClickListener mListener;
    /**
     * When true, setData attaches no click listener to the favorite toggle image.
     */
    boolean isInFavoriteScreen;

    public EmotifyAdapter(Activity activity, ArrayList<Object> items,boolean isFavorite,int selectedPosition,IOnClickListener listener, NativeAdSettings settings, boolean enabled) {

        super(activity,items,settings,enabled);

        this.mListener = listener;
        this.selectedPosition = selectedPosition;
        this.isInFavoriteScreen = isFavorite;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_emotify, parent, false);
        return new Holder(convertView);

    }

    @Override
    public void bind(RecyclerView.ViewHolder mHolder, int position) {
        Holder holder=(Holder)mHolder;
        holder.setData(position);
    }

    public interface IOnClickListener {
        void onClick(MitaTra mitaTra);
    }


    public class Holder extends UniversalHolder {
        private ConstraintLayout root;
        private EmotifyView emotifyView;
        private ImageView imageBgd;
        private ImageView favoriteBtn;
        private ImageView clickableImage;
        private RelativeLayout progressBar;

        private void findViews(View convertView){
            root=convertView.findViewById(R.id.root);
            emotifyView=convertView.findViewById(R.id.emotifyView);
            imageBgd=convertView.findViewById(R.id.imageBgd);
            favoriteBtn=convertView.findViewById(R.id.favoriteBtn);
            clickableImage=convertView.findViewById(R.id.clickableImage);
            progressBar=convertView.findViewById(R.id.progressBar);

        }

        public Holder(final View convertView) {
            super(convertView);
            findViews(convertView);
        }


        @Override
        public void setData(int position) {
            // Clearing the EmotifyView item and the toggle's tag first stops a recycled holder
            // from carrying the previous sticker's state into this position.
            emotifyView.setMitaTra(null);
            clickableImage.setTag(null);
            // Any entry that is not an MitaTra keeps the progress overlay visible and gets
            // nothing else bound.
            if(!(mData.get(position) instanceof MitaTra)){
                Log.w("Problem","Nije MitaTra");
                Toast.makeText(mActivity,"Nije MitaTra",Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
            final MitaTra mitaTra=(MitaTra)mData.get(position);
            // Starts from the unfavorite icon and switches to the favorite one only if
            // item.compare matches an entry in the stored favorites. The tag on clickableImage
            // doubles as the favorited flag that the toggle reads: non-null means favorited. The
            // scan runs over all favorites on every bind until a match.
            favoriteBtn.setImageResource(ResourcesHelper.getRes("unfavorites_sticker", mActivity));
            for(MitaTra item:Constants.getInstance().getFavorites(mActivity)){
                if(item.compare(mitaTra)){
                    favoriteBtn.setImageResource(ResourcesHelper.getRes("favorites_sticker",mActivity));
                    clickableImage.setTag(mitaTra);
                    break;
                }
            }

            if (!isInFavoriteScreen) {
                // A new listener is created on each bind and replaces the one set for any earlier
                // position of this holder.
                clickableImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tag and the EmotifyView item at click time, not the captured
                        // mitaTra, so the toggle acts on whatever this holder currently shows.
                        if (clickableImage.getTag() == null) {
                            Constants.getInstance().addFavorite(emotifyView.getMitaTra(), mActivity);
                            clickableImage.setTag(emotifyView.getMitaTra());
                            favoriteBtn.setImageResource(ResourcesHelper.getRes("favorites_sticker", mActivity));
                        } else {
                            clickableImage.setTag(null);
                            Constants.getInstance().removeFavorite(emotifyView.getMitaTra(), mActivity);
                            favoriteBtn.setImageResource(ResourcesHelper.getRes("unfavorites_sticker", mActivity));
                        }
                    }
                });
            }
            emotifyView.setMitaTra(mitaTra);
            // The overlay is shown on every bind and hidden only when EmotifyView calls
            // onLoadFinish; onError leaves it visible.
            progressBar.setVisibility(View.VISIBLE);
            emotifyView.setListener(new EmotifyView.IEmotifyListener() {
                @Override
                public void onError() {
                    //Progress buro visible
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadFinish() {
                    //Progress buro gone
                    progressBar.setVisibility(View.INVISIBLE);

                }
            });
            emotifyView.setOnClickListener(mOnClickListener);

            // The sizing runs in a posted Runnable because width and height are still 0 while
            // binding, before layout. Once they are measured, both sides are set to the smaller
            // dimension: a 200×240 cell becomes 200×200. If either side is still 0 when the
            // Runnable runs, the size is left unchanged.
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (!(root.getWidth()==0 || root.getHeight()==0)){
                        int side=Math.min(root.getWidth(),root.getHeight());
                        // The cast relies on root being the item view placed directly in the
                        // RecyclerView, so its params are RecyclerView.LayoutParams.
                        RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams)root.getLayoutParams();
                        layoutParams.width=side;
                        layoutParams.height=side;

                        root.setLayoutParams(layoutParams);
                        root.invalidate();
                    }else {
                        Log.i("","");
                    }
                }
            });
        }
    }
}
