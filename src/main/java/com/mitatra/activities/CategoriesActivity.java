/*
 * Base for the category list screens, holding the header buttons and the list that subclasses
 * share. Subclasses set a layout containing these view ids and then call findViews, which looks
 * the views up and attaches the click listeners. The info button opens an RSSMDialog kept in
 * infoDialog so that onStop can dismiss it, and the head button opens FacesActivity. The favorite
 * button, after a 1 s debounce and an online check, opens CategoryEmotifyActivity with "favorite"
 * set to true.
 */
package com.mitatra.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.dialogs.ConnectionProblemDialog;
import com.mitatra.dialogs.RSSMDialog;

public class CategoriesActivity extends MasterActivity {

    protected LinearLayout linearLayout;
    protected ImageView headBtn, favoriteBtn, shopBtn, infoBtn;
    protected RecyclerView categoriesList;
    protected RelativeLayout adView;

    long lastClickTime = 0;

    protected void findViews() {
        linearLayout = findViewById(R.id.linearLayout);
        headBtn = findViewById(R.id.headBtn);
        favoriteBtn = findViewById(R.id.favoriteBtn);
        shopBtn = findViewById(R.id.shopBtn);
        infoBtn = findViewById(R.id.infoBtn);
        categoriesList = findViewById(R.id.categoriesList);
        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        // Listeners are attached here, so findViews must run after setContentView, or the buttons
        // would be null.
        setClickListeners();
    }

    protected void setClickListeners() {
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog = new RSSMDialog(CategoriesActivity.this);
                infoDialog.show();
            }
        });

        headBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesActivity.this,FacesActivity.class));
            }
        });

        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This listener replaces the one set above, because a View keeps a single OnClickListener.
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // When offline, a dialog is shown instead. Its retry fires this listener again,
                // which re-checks the connection, but a retry less than 1000 ms after the tap is
                // dropped by the debounce above.
                if (!UIApplication.isOnline(CategoriesActivity.this)) {
                    showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                        @Override
                        public void onRetry() {
                            favoriteBtn.performClick();
                        }

                        @Override
                        public void onClose() {

                        }
                    });

                    return;
                }
                Intent intent = new Intent(CategoriesActivity.this, CategoryEmotifyActivity.class);
                intent.putExtra("favorite", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Kept as a field so onStop can dismiss a dialog that is still showing when the activity
     * stops.
     */
    RSSMDialog infoDialog;

    @Override
    public void onStop() {
        super.onStop();
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }
}
