/*
 * Drives a screen that shows one sticker at a time from the current category, lets the user star
 * or unstar it, and picks the face drawn on it. onFavoriteClicked edits the shared favorites list
 * held by Constants and saves it to preferences, and checkIconForFavorite keeps the star image in
 * step. incrementEmotify and decrementEmotify move currentPosition through the category list. When
 * that list is the favorites list itself, a removal sets removedFromFavorite so the next forward
 * step does not skip an item.
 */
package com.mitatra.presenters;

import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.adapters.AdapterWithNative;
import com.mitatra.adapters.FacesAdapter;
import com.mitatra.helpers.ResourcesHelper;
import com.mitatra.models.Face;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

public class AddToFavoritesPresenter extends Presenter{
    AddToFavoritesActivity mAddToFavoritesActivity;
    /**
     * Set when the current sticker is removed while the category being browsed is the favorites
     * list object itself. incrementEmotify reads and clears it, and decrementEmotify and each
     * onFavoriteClicked clear it.
     */
    boolean removedFromFavorite=false;
    ArrayList<Integer>nativePositions= new ArrayList<>();
    FacesAdapter adapter;
    ArrayList<Object> mData =new ArrayList<>();
    /**
     * Index of the shown sticker in the current category list; it is not checked against that
     * list's size when set.
     */
    int currentPosition;

    public AddToFavoritesPresenter(AddToFavoritesActivity mAddToFavoritesActivity){
        this.mAddToFavoritesActivity=mAddToFavoritesActivity;
    }

    public void onFavoriteClicked(){
        try {
            removedFromFavorite=false;
            boolean contains = false;
            // Matches by ID and skips favorites with a null ID; the break right after remove ends
            // the loop before the iterator can see the changed list.
            for (MitaTra me : Constants.getInstance().getFavorites(mAddToFavoritesActivity)) {
                if (me.getID() != null && me.getID().equals(Constants.getInstance().getCurrentEmotify().getID())) {
                    contains = true;
                    Constants.getInstance().getFavorites(mAddToFavoritesActivity).remove(me);
                    // Compares identity, not contents: only when the browsed category is the
                    // favorites list object does removal shift the next sticker into
                    // currentPosition.
                    if(Constants.getInstance().getFavorites(mAddToFavoritesActivity)==Constants.getInstance().getCurrentCategoryEmotifyMes())
                        removedFromFavorite=true;

                    Toast.makeText(mAddToFavoritesActivity,mAddToFavoritesActivity.getString(R.string.sticker_removed),Toast.LENGTH_SHORT ).show();
                    // The favorites_btn image marks a sticker not yet starred, and unfavorites_btn
                    // marks a starred one.
                    mAddToFavoritesActivity.starBtn.setImageResource(ResourcesHelper.getRes("favorites_btn",mAddToFavoritesActivity));
                    break;
                }
            }
            if(!contains){
                if(Constants.getInstance().getFavorites(mAddToFavoritesActivity)==Constants.getInstance().getCurrentCategoryEmotifyMes()){
                    // Re-adds the sticker at the browsing position so it reappears where it was.
                    // An index past the end appends instead. For example, with 3 items, position 3
                    // inserts at the end through add(index).
                    if(getCurrentPosition()>=0&&getCurrentPosition()<=Constants.getInstance().getCurrentCategoryEmotifyMes().size())
                    Constants.getInstance().getFavorites(mAddToFavoritesActivity).add(getCurrentPosition(),Constants.getInstance().getCurrentEmotify());
                    else
                        Constants.getInstance().getFavorites(mAddToFavoritesActivity).add(Constants.getInstance().getCurrentEmotify());
                }else{
                    Constants.getInstance().getFavorites(mAddToFavoritesActivity).add(Constants.getInstance().getCurrentEmotify());
                }
                    Toast.makeText(mAddToFavoritesActivity,mAddToFavoritesActivity.getString(R.string.sticker_added),Toast.LENGTH_SHORT ).show();
                
                mAddToFavoritesActivity.starBtn.setImageResource(ResourcesHelper.getRes("unfavorites_btn",mAddToFavoritesActivity));
                }
            // Saves after either branch so the stored favorites follow the in-memory list; an
            // exception earlier skips the save.
            PreferencesManager.getInstance(mAddToFavoritesActivity).setStringList("favoritesValue",Constants.getInstance().getStringFavorites(mAddToFavoritesActivity));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the horizontal face strip from the face paths stored under facesValue, in reversed
     * order, and selects the face whose path matches the current face, ignoring case. The last
     * match wins and 0 is used when none matches; for example, stored A, B, C become C, B, A, and
     * a current face B selects position 1.
     */
    public void setAdapter(RecyclerView mRecyclerView){

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mAddToFavoritesActivity, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<String>listFaces = PreferencesManager.getInstance(mAddToFavoritesActivity).getStringList("facesValue");
        Collections.reverse(listFaces);
        ArrayList<Face>listOfFaces= new ArrayList<>();
        int position=0;
        for(int i =0 ; i <listFaces.size();i++){
            Face face = new Face(listFaces.get(i));
            if(Constants.getInstance().getCurrentFace()!=null&&face!=null&& face.getPath()!=null&&face.getPath().equalsIgnoreCase(Constants.getInstance().getCurrentFace().getPath())) {
                position=i;
            }
            listOfFaces.add(face);
        }
        setData(listOfFaces);
        adapter=new FacesAdapter(mAddToFavoritesActivity,mData, position, true, new FacesAdapter.IOnClickListener() {
            @Override
            public void onClick(Face face) {
                // Picking a face makes it current, loads its cropped image from disk and redraws
                // the sticker view so the new face shows at once.
                Constants.getInstance().setCurrentFace(face);
                Constants.getInstance().setCropedFaceBitmap(BitmapFactory.decodeFile(face.getCroppedPath()));
                mAddToFavoritesActivity.emotifyView.invalidate();
            }
        }, new AdapterWithNative.NativeAdSettings(),false);
        mRecyclerView.setAdapter(adapter);
    }

    public void checkIconForFavorite(){
        if(Constants.getInstance().isInFavorites(Constants.getInstance().getCurrentEmotify(),mAddToFavoritesActivity))
        mAddToFavoritesActivity.starBtn.setImageResource(ResourcesHelper.getRes("unfavorites_btn",mAddToFavoritesActivity));
        else
            mAddToFavoritesActivity.starBtn.setImageResource(ResourcesHelper.getRes("favorites_btn",mAddToFavoritesActivity));
    }

    /**
     * Replaces the rows with the given faces and empties nativePositions.
     */
    public void setData(ArrayList<Face> data){
        mData.clear();
        nativePositions.clear();
        mData.addAll(data);
    }
    public void setCurrentPosition(int position){
        currentPosition=position;
    }
    public int getCurrentPosition(){
        return currentPosition;
    }
    /**
     * Steps back one item and wraps from the first to the last. For example, position 0 of 5 goes
     * to 4. An empty list, as after removing the only favorite, leaves everything as it was.
     */
    public void decrementEmotify(){
        if(Constants.getInstance().getCurrentCategoryEmotifyMes() == null || Constants.getInstance().getCurrentCategoryEmotifyMes().isEmpty())
            return;
        // Going backwards needs no removal flag, because a removal leaves the previous sticker at
        // position minus one.
        removedFromFavorite=false;
        int position = getCurrentPosition();
        position-=1;
        // wrap around to the last item
        if (position < 0)
            position = Constants.getInstance().getCurrentCategoryEmotifyMes().size() -1;
        Constants.getInstance().setCurrentEmotify(Constants.getInstance().getCurrentCategoryEmotifyMes().get(position));
        setCurrentPosition(position);

        mAddToFavoritesActivity.emotifyView.setMitaTra(Constants.getInstance().getCurrentEmotify());
        checkIconForFavorite();

    }
    /**
     * Steps forward and wraps from the last item to 0: with 5 items, position 4 becomes 5 and then
     * 0. After the sticker at 2 of 5 is removed from favorites, the flag keeps position 2, which
     * now holds the old fourth item; removing the last one leaves position 4 of 4, which wraps to
     * 0.
     */
    public void incrementEmotify(){
        int position = getCurrentPosition();
        // after a removal the next item has already shifted into the current position
        if(!removedFromFavorite)
            position+=1;
        removedFromFavorite=false;
        if(position==Constants.getInstance().getCurrentCategoryEmotifyMes().size())
            position=0;

        setCurrentPosition(position);
// With an empty list the position becomes 0 and this guard leaves the current sticker unchanged,
// so the view keeps showing it.
if(Constants.getInstance().getCurrentCategoryEmotifyMes().size()>position)
        Constants.getInstance().setCurrentEmotify(Constants.getInstance().getCurrentCategoryEmotifyMes().get(position));
        mAddToFavoritesActivity.emotifyView.setMitaTra(Constants.getInstance().getCurrentEmotify());
        checkIconForFavorite();
    }
}
