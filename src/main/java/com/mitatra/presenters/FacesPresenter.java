/*
 * Shows the saved faces in a grid, led by one extra Face built with no arguments, and opens
 * PrepareFaceActivity for the tapped face. setFaceAdapter reads the stored strings, wraps each in
 * a Face, and builds mData through setData before attaching a FacesAdapter. The native ad methods
 * work as in the other presenters, but setData here reserves no slots, so nativePositions stays
 * empty.
 */
package com.mitatra.presenters;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cms.CMSMain;
import com.mitatra.activities.FacesActivity;
import com.mitatra.activities.PrepareFaceActivity;
import com.mitatra.adapters.AdapterWithNative;
import com.mitatra.adapters.FacesAdapter;
import com.mitatra.models.Face;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

public class FacesPresenter extends Presenter {

    FacesActivity mFacesActivity;
    FacesAdapter adapter;
    /**
     * Never filled in this class. While it is empty, nativeAdAdded is true whenever mData holds no
     * NativeAdItem, and the ad methods change no rows.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();
    ArrayList<Object> mData = new ArrayList<>();

    public FacesPresenter(FacesActivity activity) {
        this.mFacesActivity = activity;
    }

    public void setFaceAdapter(RecyclerView mFacesRv) {
        // The stored order is reversed before display, so the last saved string is shown first.
        ArrayList<String> desList = PreferencesManager.getInstance(mFacesActivity).getStringList("facesValue");
        Collections.reverse(desList);
        ArrayList<Face> defaultFaces = new ArrayList<>();
        for (String item : desList) {
            defaultFaces.add(new Face(item));
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mFacesActivity, Constants.getInstance().getConfig("numberOfItemsInList"), GridLayoutManager.VERTICAL, false);
        // Placeholder and ad rows span all columns; faces take one span each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mData.get(position) instanceof AdapterWithNative.NativeAdItem || mData.get(position) instanceof AdapterWithNative.EmptyItem)
                    return Constants.getInstance().getConfig("numberOfItemsInList");
                return 1;
            }
        });
        mFacesRv.setLayoutManager(gridLayoutManager);

        setData(defaultFaces);
        adapter = new FacesAdapter(mFacesActivity,
                mData, 0, false,
                new FacesAdapter.IOnClickListener() {
                    @Override
                    public void onClick(Face result) {
                        Intent intent = new Intent(mFacesActivity, PrepareFaceActivity.class);
                        intent.putExtra("face", result);
                        // Besides going into the "face" extra, the tapped face's mask is stored in
                        // the static Constants.MASK.
                        Constants.MASK = result.getMask();
                        mFacesActivity.startActivity(intent);

                    }
                }, new AdapterWithNative.NativeAdSettings(), false);
        mFacesRv.setAdapter(adapter);

        mFacesActivity.hideProgress();
    }

    /**
     * Index 0 always holds a Face built with no arguments, so the faces from datas start at
     * position 1.
     */
    public void setData(final ArrayList<Face> datas) {
        mData.clear();
        nativePositions.clear();
        Face ownChooserImage = new Face();
        mData.add(ownChooserImage);
        mData.addAll(datas);

    }

    public void nativeAvaiableForActionID(String actionID) {
        if (!nativeAdAdded()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  for (int i = 0; i < nativePositions.size(); i++) {
                                      if (mData.size() > nativePositions.get(i))
                                          mData.set(nativePositions.get(i), new AdapterWithNative.NativeAdItem());
                                  }
                                  if (adapter != null)
                                      adapter.notifyDataSetChanged();
                              }
                          }
                    , 250);
        }
    }

    private boolean nativeAdAdded() {
        int numberOfNativeAd = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof AdapterWithNative.NativeAdItem) {
                numberOfNativeAd++;
            }

        }
        return (numberOfNativeAd == nativePositions.size());
    }

    public void onStop() {
        if (CMSMain.shouldRemoveNativeAd()) {
            removeNative();
        }
    }

    private void removeNative() {
        for (int i = 0; i < nativePositions.size(); i++) {
            if (mData.size() > nativePositions.get(i))
                mData.set(nativePositions.get(i), new AdapterWithNative.EmptyItem());
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void nativeDidClick() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only redraws; mData is not rebuilt, so faces stored after setFaceAdapter ran appear only
     * when it runs again.
     */
    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
