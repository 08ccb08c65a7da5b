/*
 * Home screen listing categories through CategoriesPresenter, using the header views and listeners
 * from CategoriesActivity. On creation it makes sure a cropped face bitmap is in the Constants
 * singleton, restoring it from the last saved face in preferences or finishing when no face is
 * saved. Native ad callbacks for an action ID and clicks are passed on to the presenter, and the
 * presenter's onStop runs only when the activity stops without finishing.
 */
package com.mitatra.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cms.CMSMain;
import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.models.Face;
import com.mitatra.presenters.CategoriesPresenter;
import com.mitatra.utils.Constants;
import com.mitatra.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

public class CategoriesListActivity extends CategoriesActivity {
    CategoriesPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_list);
        findViews();
        setBackButtonId(getString(R.string.cms_app_exit));
        mPresenter = new CategoriesPresenter(CategoriesListActivity.this);
        mPresenter.setCategoryAdapter(categoriesList);
        if (Constants.getInstance().getConfig("homeStyle")!=1){
            // Padding depends on screen width. For WIDTH 1080 it is left 180, top 0, right 216 and
            // bottom 180.
            categoriesList.setPadding((int)(UIApplication.WIDTH/6f),0,(int)(UIApplication.WIDTH/5f),(int)(UIApplication.WIDTH/6f));
        }
        if (Constants.getInstance().getCropedFaceBitmap() == null) {
            ArrayList<String> faces = PreferencesManager.getInstance(CategoriesListActivity.this).getStringList("facesValue");

            if (faces == null || faces.size() == 0) {
                // Without a saved face there is nothing to show, so the screen closes; the return
                // keeps the code below from indexing an empty list.
                finish();
                return;
            }
            // After reversing, index 0 holds the last entry of the stored list.
            Collections.reverse(faces);
            Face savedFace = new Face(faces.get(0));
            Constants.getInstance().setCropedFaceBitmap(BitmapFactory.decodeFile(savedFace.getCroppedPath()));
            Constants.getInstance().setCurrentFace(savedFace);
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        mPresenter.nativeAvaiableForActionID(actionID);
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        super.nativeUnavaiableForActionID(actionID);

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

    @Override
    public void onBackPressed() {
        if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_app_exit)))
            finish();
    }


}
