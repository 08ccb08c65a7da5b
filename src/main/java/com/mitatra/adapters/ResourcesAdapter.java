/*
 * Shows a grid of drawables whose resource names are the given prefix followed by digits, ordered
 * by that number, with one selection marker. The constructor resolves the names to resource ids
 * once. Each holder tags its image with its position, so the shared click listener can move the
 * marker when selectable and report the position to the IOnClickListener.
 */
package com.mitatra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitatra.R;
import com.mitatra.helpers.ResourcesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ResourcesAdapter extends RecyclerView.Adapter<ResourcesAdapter.Holder> {
    Context mContext;
    /**
     * Resource ids in order of their numeric suffix; its size is the item count.
     */
    ArrayList<Integer> resources=new ArrayList<>();
    int selectedPosition = 0;
    boolean selectable;
    String prefix;
    LayoutInflater inflater;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(selectable) {
                int oldSelected = selectedPosition;
                // The tag is the position set in setData, so it serves both as the new selected
                // index and as the value passed to the listener. The old and new rows are
                // refreshed to move the marker.
                selectedPosition = (Integer) view.getTag();
                notifyItemChanged(oldSelected);
                notifyItemChanged(selectedPosition);
            }
            if(mListener!=null){
                mListener.onClick((Integer) view.getTag());

            }

        }
    };
    IOnClickListener mListener;



    public ResourcesAdapter(Context activity,String prefix,int selectedPosition,boolean selectable,IOnClickListener listener) {
        this.mListener=listener;
        this.mContext=activity;
        this.prefix=prefix;
        this.selectedPosition=selectedPosition;
        this.selectable=selectable;
        ArrayList<String> stringResources=ResourcesHelper.getNamesForPrefixWithDigits(prefix);

        // Sort by the numeric suffix that follows the prefix
        Collections.sort(stringResources,new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                // Comparing the parsed suffixes puts "shape2" before "shape10", where plain string
                // order would put "shape10" first. Every name must have only digits after the
                // prefix, or parseInt throws.
                return Integer.parseInt(s.substring(ResourcesAdapter.this.prefix.length()))-Integer.parseInt(t1.substring(ResourcesAdapter.this.prefix.length()));
            }
        });


        // Resolves each sorted name to its id through ResourcesHelper.getRes, keeping the sorted
        // order, so list index equals grid position.
        resources=new ArrayList<>();
        for(String item:stringResources){
            int id = ResourcesHelper.getRes(item, activity);
            resources.add(id);
        }
        inflater=LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = inflater.inflate(R.layout.item_res, parent, false);
        return new Holder(convertView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.setData(position);
    }


    public interface IOnClickListener {
        void onClick(int position);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView shapeImg;
        private ImageView selectionImg;



        private void findViews(View convertView){
            shapeImg=convertView.findViewById(R.id.shapeImg);
            selectionImg=convertView.findViewById(R.id.selectionImg);
        }
        public Holder(View convertView) {
            super(convertView);
            findViews(convertView);
        }

        public void setData(int position) {

            shapeImg.setImageResource(resources.get(position));
            // Only the row at selectedPosition shows the marker; a selectedPosition outside the
            // list leaves every marker hidden.
            if(position==selectedPosition){
                selectionImg.setVisibility(View.VISIBLE);
            }else {
                selectionImg.setVisibility(View.INVISIBLE);
            }
            shapeImg.setTag(position);
            shapeImg.setOnClickListener(mOnClickListener);
        }


    }

    @Override
    public int getItemCount() {
        // The count is set by the constructor and never changes afterwards.
        return resources.size();
    }
}
