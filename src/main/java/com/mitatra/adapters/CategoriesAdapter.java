/*
 * Shows a list of MitaTra categories, each row with an icon loaded through Universal Image Loader
 * and a name in the application's typeface. The row layout is picked for each new view holder from
 * the "homeStyle" config value. bind hands each position to the holder's setData, which stores the
 * item as the row's tag so the shared click listener can forward it to the IOnClickListener given
 * at construction.
 */
package com.mitatra.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.models.UniversalHolder;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists MitaTra categories; a row click passes the bound item to the listener.
 */
public class CategoriesAdapter extends AdapterWithNative {
    int selectedPosition = 0;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set in setData, so a click here carries the MitaTra this row was last
            // bound to.
            MitaTra tag = (MitaTra) view.getTag();
            // The listener is optional; with null, row clicks do nothing.
            if (mListener != null) {
                mListener.onClick(tag);
            }
        }
    };
    IOnClickListener mListener;



    public CategoriesAdapter(Activity activity, ArrayList<Object> items,int selectedPosition,IOnClickListener listener, AdapterWithNative.NativeAdSettings settings, boolean enabled) {

        super(activity,items,settings,enabled);

        this.mListener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        // item_category_1 is kept only when "homeStyle" is 1; any other value inflates
        // item_category_2 instead, and the first inflated view is dropped.
        View convertView = mInflater.inflate(R.layout.item_category_1, parent, false);

        if (Constants.getInstance().getConfig("homeStyle").intValue() != 1) {
            convertView = mInflater.inflate(R.layout.item_category_2, parent, false);
        }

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

    public class Holder extends UniversalHolder{
        private ImageView imageLogo;
        private TextView categoryText;

        /**
         * Looks up the child views once per holder and applies the shared typeface to the label,
         * so setData only has to set content.
         */
        private void findViews(View convertView){
            imageLogo=convertView.findViewById(R.id.imageLogo);
            categoryText=convertView.findViewById(R.id.categoryText);
            categoryText.setTypeface(UIApplication.typeface);

        }
        Holder(View convertView) {
            super(convertView);
            findViews(convertView);
        }


        @Override
        public void setData(int position) {
            MitaTra mitaTra= (MitaTra) mData.get(position);
            // A null entry returns early, so the row keeps the icon, text, tag and click listener
            // from whatever it was last bound to.
            if(mitaTra==null)return;
            ImageLoader.getInstance().displayImage(mitaTra.getIcon(),imageLogo);
            categoryText.setText(mitaTra.getName());
            // The tag has to be in place before a click can arrive, since the shared listener
            // reads the item back from it rather than from a position.
            itemView.setTag(mitaTra);
            itemView.setOnClickListener(mOnClickListener);
        }


    }
}
