package com.mitatra.presenters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mitatra.MasterActivity;
import com.mitatra.adapters.ResourcesAdapter;
import com.mitatra.utils.Constants;

/**
 * Base of the presenters of the screens that show a face under the head-shape overlay: fills the
 * head-shape strip and keeps the tapped shape's number in Constants.MASK.
 */
public class PreviewPresenter extends Presenter {
    private static final String HEAD_SHAPE_PREFIX = "head_shape_mask_";

    protected MasterActivity mActivity;

    public PreviewPresenter(MasterActivity activity) {
        mActivity = activity;
    }

    /** Shapes are numbered from 1, so the strip's position n shows shape n + 1. */
    public void setHeadShapeAdapter(RecyclerView headShape) {
        headShape.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        headShape.setAdapter(new ResourcesAdapter(mActivity, HEAD_SHAPE_PREFIX, Constants.MASK - 1, true,
                new ResourcesAdapter.IOnClickListener() {
                    @Override
                    public void onClick(int position) {
                        onMaskClicked(position + 1);
                    }
                }));
    }

    public void onMaskClicked(int maskResourceId) {
        Constants.MASK = maskResourceId;
    }
}
