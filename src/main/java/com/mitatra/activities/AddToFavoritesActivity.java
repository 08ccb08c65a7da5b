/*
 * Shows one item in an EmotifyView, lets the user step to the previous or next item, toggle it as
 * a favourite, open the camera or share a rendered image of it. Button clicks are passed to
 * AddToFavoritesPresenter, which reports back through the EmotifyView listener callbacks that hide
 * the loading indicators. The layout style comes from the "addToFavoritesStyle" config value; it
 * picks both the content view and the constraint the view is sized against. The next, previous and
 * plus buttons share one timestamp, so a click on any of them blocks the other two for 500 ms.
 */
package com.mitatra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitatra.MasterActivity;
import com.mitatra.R;
import com.mitatra.customComponents.EmotifyView;
import com.mitatra.dialogs.RSSMDialog;
import com.mitatra.helpers.share.ShareManager;
import com.mitatra.presenters.AddToFavoritesPresenter;
import com.mitatra.utils.Constants;
import com.wang.avi.AVLoadingIndicatorView;

public class AddToFavoritesActivity extends MasterActivity implements EmotifyView.IEmotifyListener, ShareManager.IShareTaskStatus {

    /**
     * Public so the presenter can reach the view and the indicators directly.
     */
    public EmotifyView emotifyView;
    public AVLoadingIndicatorView avi;
    private ImageView prevBtn, nextBtn, backBtn, footerBgd, plusBtn, shareBtn, categoryBgd, shopBtn,
            infoBtn;
    public ImageView starBtn;
    AddToFavoritesPresenter mPresenter;
    private RecyclerView headShape;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime; shared by the next,
     * previous and plus handlers.
     */
    private long mLastClickTime = 0;
    /**
     * Holds the most recently opened info dialog, so onStop can close it.
     */
    RSSMDialog infoDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same config key is read again in resizeEmotifyView, so the layout and the sizing
        // cases must agree.
        setContentView(getContentView("addToFavoritesStyle"));
        findViews();
        mPresenter = new AddToFavoritesPresenter(this);
        // The listener is attached before setMitaTra, so any load callback it triggers reaches
        // this activity.
        emotifyView.setListener(this);
        emotifyView.setMitaTra(Constants.getInstance().getCurrentEmotify());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks arriving within 500 ms of the previous one
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The spinner shown here is hidden again by onLoadFinish or onError.
                avi.setVisibility(View.VISIBLE);
                mPresenter.incrementEmotify();
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                avi.setVisibility(View.VISIBLE);
                mPresenter.decrementEmotify();
            }
        });

        starBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onFavoriteClicked();
            }
        });

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(AddToFavoritesActivity.this, CameraActivity.class));
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These run after all listeners are set, so the star icon and the list adapter are ready
        // once onCreate returns.
        mPresenter.checkIconForFavorite();
        mPresenter.setAdapter(headShape);
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        resizeEmotifyView();
        // Syncs the presenter to the current item's place in the category list; indexOf gives -1
        // when the item is not in that list.
        if (Constants.getInstance().getCurrentCategoryEmotifyMes() != null)
            mPresenter.setCurrentPosition(
                    Constants.getInstance()
                            .getCurrentCategoryEmotifyMes()
                            .indexOf(Constants.getInstance().getCurrentEmotify()));
    }

    /**
     * Keeps the view square, with a side no larger than its current width or height. For style 1
     * the side is also capped at headShape's Y minus the banner height; for styles 2 and 3 it is
     * capped at starBtn's Y minus the banner height. For example, a 1000×800 view with starBtn at
     * y=900 and a 150-pixel banner gets min(800, 750) = 750. Any other style keeps the plain
     * minimum and is anchored to starBtn.
     */
    private void resizeEmotifyView() {
        int width = Math.min(emotifyView.getWidth(), emotifyView.getHeight());
        int topID = starBtn.getId();
        switch (Constants.getInstance().getConfig("addToFavoritesStyle")) {
            case 1:
                width = (int) Math.min(width, headShape.getY() - adView.getHeight());
                topID = headShape.getId();
                break;
            case 2:
            case 3:
                width = (int) Math.min(width, starBtn.getY() - adView.getHeight());
                topID = starBtn.getId();
                break;
        }
        // The new params replace any earlier ones and centre the square horizontally between the
        // banner above and the chosen view below.
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(width, width);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToBottom = adView.getId();
        layoutParams.bottomToTop = topID;
        emotifyView.setLayoutParams(layoutParams);
        emotifyView.invalidate();
    }

    @Override
    protected void bannerSizeChanged() {
        super.bannerSizeChanged();
        // Posted so it runs later on the UI thread instead of inside the callback, so the resize
        // reads the banner's new height.
        emotifyView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        resizeEmotifyView();
                    }
                });
    }

    /**
     * Called from findViews, so every button it uses has already been found.
     */
    protected void setClickListeners() {
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new dialog and overwrites the field, so only the latest one
                // is tracked.
                infoDialog = new RSSMDialog(AddToFavoritesActivity.this);
                infoDialog.show();
            }
        });
        shopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a picture of the current item, together with a store link built from this
                // app's package name.
                ShareManager.getInstance().initShareManagerForSharingImage(AddToFavoritesActivity.this, getBitmapForShare(), "https://play.google.com/store/apps/details?id="
                        + getPackageName(), getString(R.string.message), getString(R.string.title));
                ShareManager.getInstance().shareViaSocialNetworks();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size, keeping transparency. The view
     * must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private Bitmap getBitmapForShare() {
        Bitmap bitmap =
                Bitmap.createBitmap(
                        emotifyView.getWidth(), emotifyView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        emotifyView.drawOnCanvas(canvas);
        return bitmap;
    }

    @Override
    public void onError() {
        avi.setVisibility(View.INVISIBLE);
        hideProgress();
    }

    @Override
    public void onLoadFinish() {
        avi.setVisibility(View.INVISIBLE);
        hideProgress();
    }

    @Override
    public void onShareTaskFinished(boolean succeed, String s) {
        if (!succeed) {
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        }
    }

    private void findViews() {
        emotifyView = findViewById(R.id.emotifyView);
        avi = findViewById(R.id.avi);
        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);
        backBtn = findViewById(R.id.backBtn);
        footerBgd = findViewById(R.id.footerBgd);
        starBtn = findViewById(R.id.starBtn);
        shareBtn = findViewById(R.id.shareBtn);
        categoryBgd = findViewById(R.id.categoryBgd);
        headShape = findViewById(R.id.headShape);
        plusBtn = findViewById(R.id.plusBtn);
        shopBtn = findViewById(R.id.shopBtn);
        infoBtn = findViewById(R.id.infoBtn);
        // adView and progressBar are fields inherited from MasterActivity; resizeEmotifyView reads
        // adView's id and height.
        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        setClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume event to the shared ShareManager.
        ShareManager.getInstance().onResume();
    }
}
