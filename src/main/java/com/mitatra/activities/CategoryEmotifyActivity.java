/*
 * Category list screen that runs in one of two modes, chosen by the "favorite" intent extra, and
 * reuses the CategoriesActivity layout and header views. In favorite mode it hides the favorite
 * and head buttons and gives CategoriyEmotifyPresenter the favorites from Constants; otherwise it
 * passes false and null. The presenter is refreshed on resume and when a native ad becomes
 * unavailable, and gets ad callbacks and onStop when the activity is not finishing.
 */
package com.mitatra.activities;

import android.os.Bundle;
import android.view.View;

import com.mitatra.R;
import com.mitatra.presenters.CategoriyEmotifyPresenter;
import com.mitatra.utils.Constants;

public class CategoryEmotifyActivity extends CategoriesActivity {
    CategoriyEmotifyPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_list);
        findViews();
        mPresenter = new CategoriyEmotifyPresenter(CategoryEmotifyActivity.this);
        // A missing intent or a false or absent "favorite" extra leads to the same non-favorite
        // setup.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("favorite", false)) {
                if (favoriteBtn != null)
                    favoriteBtn.setVisibility(View.INVISIBLE);
                if (headBtn != null) {
                    headBtn.setVisibility(View.INVISIBLE);
                }
                mPresenter.setCategoryAdapter(categoriesList, true, Constants.getInstance().getFavorites(CategoryEmotifyActivity.this));
            } else {
                mPresenter.setCategoryAdapter(categoriesList, false, null);
            }
        } else {
            mPresenter.setCategoryAdapter(categoriesList, false, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null)
            mPresenter.refresh();
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        mPresenter.nativeAvaiableForActionID(actionID);
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        super.nativeUnavaiableForActionID(actionID);
        // Refreshing redraws the list without the ad that is no longer available.
        if (mPresenter != null)
            mPresenter.refresh();
    }

    @Override
    public void nativeDidClick(String actionID) {
        mPresenter.nativeDidClick();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter's onStop is skipped when the activity is finishing.
        if (!isFinishing()) {
            mPresenter.onStop();
        }
    }

}
