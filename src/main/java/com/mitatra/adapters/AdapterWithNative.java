/*
 * Turns each list position into a row. Positions holding an EmptyItem or NativeAdItem get view
 * type -1 and a blank row that is full width and zero height. Every other position gets view type
 * 0 and is created and bound by the subclass through createViewHolder and bind. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all decide through the same instanceof test on mData, so
 * a position is always created and bound by the same side.
 */
package com.mitatra.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base of the lists that keep rows for native ads: an EmptyItem or NativeAdItem gets a full-width
 * empty row (there is no ad service to fill it), any other item goes to the subclass.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from 0, the only other type getItemViewType returns, so the subclass's
     * createViewHolder always receives viewType 0.
     */
    private static final int TYPE_AD = -1;

    protected Activity mActivity;
    /**
     * The constructor stores the caller's list itself, so items the caller adds or removes change
     * getItemCount directly.
     */
    protected ArrayList<Object> mData;
    private final LayoutInflater mInflater;

    public static class NativeAdItem {
    }

    public static class EmptyItem {
    }

    public static class NativeAdSettings {
    }

    public AdapterWithNative(Activity activity, ArrayList<Object> items, NativeAdSettings settings, boolean enabled) {
        mActivity = activity;
        mData = items;
        mInflater = LayoutInflater.from(activity);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        return item instanceof NativeAdItem || item instanceof EmptyItem ? TYPE_AD : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View row = new View(mActivity);
            // A height of 0 makes the placeholder take no space, while MATCH_PARENT keeps it at
            // the list's width.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the blank
            // row.
            return new RecyclerView.ViewHolder(row) {
            };
        }
        return createViewHolder(mInflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows are skipped, so bind only ever sees positions whose item is neither
        // EmptyItem nor NativeAdItem.
        if (getItemViewType(position) != TYPE_AD) {
            bind(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
