/*
 * A RecyclerView view holder that wraps an item view; its setData does nothing for any position.
 */
package com.mitatra.models;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UniversalHolder extends RecyclerView.ViewHolder {
    public UniversalHolder(View itemView) {
        super(itemView);
    }

    public void setData(int position) {

    }
}
