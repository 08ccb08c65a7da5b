/*
 * Lists saved faces in two modes. In the non-selectable mode, position 0 is an add tile that opens
 * CameraActivity. The other rows show the cropped face on a background that marks the current face
 * from Constants, plus a delete button that removes the face's files and its entry in the
 * "facesValue" preference list. Deleting the last stored face restarts at CameraActivity in a
 * fresh task. In the selectable mode every row shows a face, with a selection marker at
 * selectedPosition. Row clicks move selectedPosition when selectable and forward the Face to the
 * IOnClickListener.
 */
package com.mitatra.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitatra.R;
import com.mitatra.activities.CameraActivity;
import com.mitatra.helpers.ResourcesHelper;
import com.mitatra.models.Face;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

public class FacesAdapter extends AdapterWithNative {
    int selectedPosition = 0;
    boolean isSelectable;

    private View.OnClickListener onDeleteClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the Face that setData stored on the delete button.
            Face face= (Face) v.getTag();

            // Deleting the current face first moves "current" to the next entry in mData, wrapping
            // to 1, the first face after the add tile. For example, with 3 entries, deleting index
            // 2 selects index 1. The index is taken before the removal.
            if(face!=null &&face.getPath()!=null && face.getPath().equalsIgnoreCase(Constants.getInstance().getCurrentFace().getPath())){
                int index=mData.indexOf(face);
                index++;
                if(index>=mData.size())index=1;
                if(index<mData.size()){
                    Constants.getInstance().setCurrentFace((Face) mData.get(index));
                    // Decodes the new current face's cropped image into the shared bitmap held by
                    // Constants.
                    Constants.getInstance().setCropedFaceBitmap(BitmapFactory.decodeFile(Constants.getInstance().getCurrentFace().getCroppedPath()));
                }
            }

            // The stored list holds one string per face; each string is parsed into a Face and
            // matched by path, ignoring case. The loop does not break, so if paths repeat, the
            // last matching index is the one removed.
            ArrayList<String> list=PreferencesManager.getInstance(mActivity).getStringList("facesValue");
            int itemIndex=-1;
            for(int i=0;i<list.size();i++) {
                Face tmpFace=new Face(list.get(i));
                if(face!=null &&face.getPath()!=null && tmpFace.getPath()!=null &&tmpFace.getPath().equalsIgnoreCase(face.getPath())){
                    itemIndex=i;
                }
            }
            // Only a face found in the stored list is deleted. Its full and cropped image files
            // are removed if present, then the entry is dropped from the list and from mData, the
            // list is saved back to preferences, and the whole adapter is redrawn.
            if(itemIndex!=-1){
                File curFile = new File(face.getPath());
                if(curFile.exists()){

                    curFile.delete();
                }
                curFile = new File(face.getCroppedPath());
                if(curFile.exists()){
                    curFile.delete();
                }
                list.remove(itemIndex);
                mData.remove(face);
                PreferencesManager.getInstance(mActivity).setStringList("facesValue", list);
                notifyDataSetChanged();

            }
            // This check runs even when nothing was removed above. An empty stored list finishes
            // every activity in the task and starts CameraActivity in a new, cleared task.
            if(list.size()==0) {
                mActivity.finishAffinity();
                Intent intent = new Intent(mActivity, CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Face tag = (Face) view.getTag();
            // Refreshing both the old and the new position moves the selection marker without
            // redrawing the whole list.
            if (isSelectable) {
                int oldSelected = selectedPosition;
                selectedPosition = mData.indexOf(tag);
                notifyItemChanged(oldSelected);
                notifyItemChanged(selectedPosition);
            }
            if (mListener != null) {
                mListener.onClick(tag);

            }
        }
    };
    IOnClickListener mListener;



    public FacesAdapter(Activity activity, ArrayList<Object> items,int selectedPosition,boolean selectable,IOnClickListener listener, NativeAdSettings settings, boolean enabled) {
        super(activity,items,settings,enabled);
        this.mListener = listener;
        this.selectedPosition = selectedPosition;
        this.isSelectable = selectable;
    }

    /**
     * Returns the superclass count unchanged.
     */
    @Override
    public int getItemCount() {

        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {

        View convertView = mInflater.inflate(R.layout.item_face, parent, false);
        return new Holder(convertView);
    }

    @Override
    public void bind(RecyclerView.ViewHolder mHolder, int position) {
        Holder holder=(Holder)mHolder;
        holder.setData(position);
    }

    public interface IOnClickListener {
        void onClick(Face face);
    }

    public class Holder extends RecyclerView.ViewHolder{
        private ImageView imageBgd;
        private ImageView deleteBtn;
        private ImageView imageNewFace;
        private ImageView selectionImg;



        private void findViews(View convertView){
            imageBgd=convertView.findViewById(R.id.imageBgd);
            deleteBtn=convertView.findViewById(R.id.deleteBtn);
            imageNewFace=convertView.findViewById(R.id.imageNewFace);
            selectionImg=convertView.findViewById(R.id.selectionImg);
        }
        public Holder(View convertView) {
            super(convertView);
            findViews(convertView);
        }

        public void setData(int position) {
          // In the non-selectable mode the selection marker is always hidden and the background
          // shown. Position 0 is always the add tile, with no delete button.
          if(!isSelectable) {
              selectionImg.setVisibility(View.INVISIBLE);
              imageBgd.setVisibility(View.VISIBLE);
              if (position == 0) {
                  deleteBtn.setVisibility(View.INVISIBLE);
                  imageNewFace.setImageResource(R.drawable.new_img);
                  imageNewFace.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          mActivity.startActivity(new Intent(mActivity, CameraActivity.class));

                      }
                  });
              } else {
                  deleteBtn.setVisibility(View.VISIBLE);
                  // A non-Face entry returns after the delete button has been made visible, so the
                  // rest of the row keeps whatever it was last bound to.
                  if (!(mData.get(position) instanceof Face))return;
                  Face face=(Face) mData.get(position);
                  // The background and image are set only when the face path and the current face
                  // are both present. Paths are compared ignoring case, the same way the delete
                  // handler compares them.
                  if(face!=null&&face.getPath()!=null &&Constants.getInstance().getCurrentFace()!=null){
                      if(face.getPath().equalsIgnoreCase(Constants.getInstance().getCurrentFace().getPath())){
                          imageBgd.setImageResource(ResourcesHelper.getRes("selected_sticker_bg",mActivity));
                      }else {
                          imageBgd.setImageResource(ResourcesHelper.getRes("sticker_bg",mActivity));
                      }
                      Glide.with(mActivity).load(face.getCroppedPath()).into(imageNewFace);

                  }

                  // The Face goes on both the background and the delete button, so each shared
                  // listener can read it from the clicked view.
                  imageBgd.setTag(face);
                  imageBgd.setOnClickListener(mOnClickListener);

                  deleteBtn.setTag(face);
                  deleteBtn.setOnClickListener(onDeleteClickListener);
              }
          }else {
              deleteBtn.setVisibility(View.INVISIBLE);
              // The selectable mode hides the delete button and background and marks only the row
              // at selectedPosition. Every entry must be a Face here, because it is cast without a
              // check.
              if (position == selectedPosition) {
                  selectionImg.setVisibility(View.VISIBLE);
              } else {
                  selectionImg.setVisibility(View.INVISIBLE);
              }
              imageBgd.setVisibility(View.INVISIBLE);


              Face face=(Face) mData.get(position);
              Glide.with(mActivity).load(face.getCroppedPath()).into(imageNewFace);

              itemView.setTag(face);
              itemView.setOnClickListener(mOnClickListener);


          }
        }

    }
}
