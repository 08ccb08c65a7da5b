/*
 * Lists the saved faces through FacesPresenter, with back, info and shop buttons in the header.
 * The info button opens an RSSMDialog that onStop dismisses if it is still showing. The presenter
 * is refreshed in onResume, gets native ad availability and click callbacks, and has its onStop
 * called only when the activity stops without finishing.
 */
package com.mitatra.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.dialogs.RSSMDialog;
import com.mitatra.presenters.FacesPresenter;

public class FacesActivity extends MasterActivity {

    private ImageView backBtn, shopBtn, infoBtn;
    private RecyclerView categoriesList;

    private void findViews() {
        backBtn = findViewById(R.id.backBtn);
        shopBtn = findViewById(R.id.shopBtn);
        infoBtn = findViewById(R.id.infoBtn);
        categoriesList = findViewById(R.id.categoriesList);
        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
    }

    FacesPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faces);
        findViews();
        // The presenter is created in onCreate before any lifecycle or ad callback uses it.
        mPresenter = new FacesPresenter(FacesActivity.this);
        mPresenter.setFaceAdapter(categoriesList);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog = new RSSMDialog(FacesActivity.this);
                infoDialog.show();
            }
        });

        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    RSSMDialog infoDialog;

    @Override
    public void onStop() {
        super.onStop();
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        // The presenter's onStop runs only when the activity stops without finishing, for example
        // when another screen covers it.
        if (!isFinishing()) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume lets the list reflect changes made in screens opened from it.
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
    }

    @Override
    public void nativeDidClick(String actionID) {
        mPresenter.nativeDidClick();
    }
}
