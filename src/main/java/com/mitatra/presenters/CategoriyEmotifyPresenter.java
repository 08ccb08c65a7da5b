/*
 * Shows the MitaTra items of one category in a grid and opens AddToFavoritesActivity for a tapped
 * item. setCategoryAdapter either uses the list it is given or downloads the items of the category
 * stored in Constants. setAdapter then publishes the list to Constants, builds mData with reserved
 * ad slots and attaches an EmotifyAdapter. Reserved indexes in nativePositions are filled with
 * NativeAdItem after a delay and reverted to EmptyItem on stop. Every failure path shows a
 * connection dialog whose retry reruns setCategoryAdapter with the same arguments and whose close
 * finishes the activity.
 */
package com.mitatra.presenters;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cms.CMSMain;
import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.activities.AddToFavoritesActivity;
import com.mitatra.activities.CategoryEmotifyActivity;
import com.mitatra.adapters.AdapterWithNative;
import com.mitatra.adapters.EmotifyAdapter;
import com.mitatra.dialogs.ConnectionProblemDialog;
import com.mitatra.parsers.CategoriesParser;
import com.mitatra.services.DownloadFilesTask;
import com.mitatra.services.IGetInterface;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class CategoriyEmotifyPresenter extends Presenter {

    private CategoryEmotifyActivity mActivity;
    private EmotifyAdapter adapter;
    /**
     * The list last shown; refresh publishes it to Constants again as the current category's
     * items.
     */
    private ArrayList<MitaTra> emotifyMes;
    private ArrayList<Integer> nativePositions = new ArrayList<>();
    /**
     * Adapter rows: items plus an EmptyItem or NativeAdItem at each index in nativePositions. The
     * span lookup reads it by position.
     */
    private ArrayList<Object> mData = new ArrayList<>();
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, used for the 1000 ms
     * debounce.
     */
    private long lastClickTime = 0;

    public CategoriyEmotifyPresenter(CategoryEmotifyActivity activity) {
        this.mActivity = activity;
    }

    public void nativeDidClick() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the rows as EmptyItem, so positions and full-width spans stay stable.
     */
    private void removeNative() {
        for (int i = 0; i < nativePositions.size(); i++) {
            if (mData.size() > nativePositions.get(i))
                mData.set(nativePositions.get(i), new AdapterWithNative.EmptyItem());
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * After 250 ms, puts a NativeAdItem in each reserved slot still inside mData and redraws. This
     * is skipped when every reserved slot already holds one, including when none were reserved.
     */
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

    /**
     * Counts NativeAdItem rows and compares the count with the number reserved. The first log
     * fires only for a partial fill; the second fires on every call.
     */
    private boolean nativeAdAdded() {
        int numberOfNativeAd = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof AdapterWithNative.NativeAdItem) {
                numberOfNativeAd++;
            }

        }
        if(numberOfNativeAd > 0 && numberOfNativeAd != nativePositions.size())
            Log.i("nativeAdAdded", "numberOfNativeAd = "+numberOfNativeAd+", nativePositions.size = "+nativePositions.size());
        Log.i("nativeAdAdded2222", "numberOfNativeAd = "+numberOfNativeAd+", nativePositions.size = "+nativePositions.size());
        return (numberOfNativeAd == nativePositions.size());
    }

    /**
     * Placeholders return only when CMSMain.shouldRemoveNativeAd() is true. The positions are
     * kept, so a later availability call can refill them.
     */
    public void onStop() {
        if (CMSMain.shouldRemoveNativeAd()) {
            removeNative();
        }
    }

    /**
     * A non-null currentCategoryEmotifyMes skips the download. The online check still runs first,
     * so even a given list is not shown while offline.
     */
    public void setCategoryAdapter(final RecyclerView mCategoriesRv, final boolean isInFavoriteScreen,
                                   final ArrayList<MitaTra> currentCategoryEmotifyMes) {
        if (!UIApplication.isOnline(mActivity)) {
            mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                @Override
                public void onRetry() {
                    setCategoryAdapter(mCategoriesRv, isInFavoriteScreen, currentCategoryEmotifyMes);
                }

                @Override
                public void onClose() {
                    mActivity.finish();
                }
            });
            return;
        }
        // Without a current category or its ID, the method returns with no progress, list or
        // dialog.
        if (currentCategoryEmotifyMes == null) {
            if (Constants.getInstance().getCurrentCategory() == null
                    || Constants.getInstance().getCurrentCategory().getID() == null)
                return;
            String urlString = Constants.getInstance().getValue("serverURL") + "/MitaTra/back/getAllCategories.php?id="
                    + Constants.getInstance().getCurrentCategory().getID();
            DownloadFilesTask mTask = new DownloadFilesTask(urlString, new IGetInterface() {
                @Override
                public void onStart() {
                    mActivity.showProgress();
                }

                @Override
                public void onFinish(String result) {
                    // result is null when this is reached from onError. Parse exceptions are only
                    // logged, and the empty check below decides what happens.
                    CategoriesParser parser = new CategoriesParser(mActivity);
                    try {
                        parser.parseString(result);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Hides the progress for the empty case; setAdapter hides it again on success.
                    mActivity.hideProgress();
                    if (parser.getEmotifyMes() == null || parser.getEmotifyMes().size() == 0) {
                        mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                            @Override
                            public void onRetry() {
                                setCategoryAdapter(mCategoriesRv, isInFavoriteScreen, currentCategoryEmotifyMes);
                            }

                            @Override
                            public void onClose() {
                                mActivity.finish();
                            }
                        });
                        return;
                    }
                    setAdapter(mCategoriesRv, isInFavoriteScreen, parser.getEmotifyMes());

                }

                @Override
                public void onError() {
                    // Nothing to parse, so this hides the progress and offers the retry dialog.
                    onFinish(null);
                }
            });
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            // A given list goes straight to setAdapter, with no progress shown and no request
            // made.
            setAdapter(mCategoriesRv, isInFavoriteScreen, currentCategoryEmotifyMes);
        }

    }

    private void setAdapter(final RecyclerView mCategoriesRv, final boolean isInFavoriteScreen,
                            final ArrayList<MitaTra> emotifyMes) {
        // The list is stored both here and in Constants, so refresh and any reader of the current
        // category's items see the list now shown.
        this.emotifyMes = emotifyMes;
        Constants.getInstance().setCurrentCategoryEmotifyMes(emotifyMes);
        // This screen is always a grid of numberOfItemsInList columns; placeholder and ad rows
        // take the full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, Constants.getInstance().getConfig("numberOfItemsInList"), GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mData.get(position) instanceof AdapterWithNative.NativeAdItem || mData.get(position) instanceof AdapterWithNative.EmptyItem)
                    return Constants.getInstance().getConfig("numberOfItemsInList");
                return 1;
            }
        });
        mCategoriesRv.setLayoutManager(gridLayoutManager);

        // mData must be filled before the adapter and the span lookup use it.
        setData(emotifyMes);
        adapter = new EmotifyAdapter(mActivity,
                mData, isInFavoriteScreen, 0, new EmotifyAdapter.IOnClickListener() {
            @Override
            public void onClick(final MitaTra mitaTra) {
                // Taps within 1000 ms of the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                if (!UIApplication.isOnline(mActivity)) {
                    mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                        @Override
                        public void onRetry() {
                            // Retry passes the list already shown, so it is shown again without a
                            // new download.
                            setCategoryAdapter(mCategoriesRv, isInFavoriteScreen, emotifyMes);
                        }

                        @Override
                        public void onClose() {
                            mActivity.finish();
                        }
                    });
                    return;
                }

                // The tapped item travels through Constants, not through Intent extras.
                Constants.getInstance().setCurrentEmotify(mitaTra);
                Intent i = new Intent(mActivity, AddToFavoritesActivity.class);
                mActivity.startActivity(i);
            }
        }, new AdapterWithNative.NativeAdSettings(), false);
        mCategoriesRv.setAdapter(adapter);
        mActivity.hideProgress();
        mActivity.nativeAvaiableForActionID(mActivity.getString(R.string.cms_native));

    }

    /**
     * Reserves slots from index 2N and then every k·N source items. N is numberOfItemsInList, and
     * k is 4, 6 or 8 for N of 2, 3 or 4, and 3 for any other N.
     */
    public void setData(final ArrayList<MitaTra> datas) {
        mData.clear();
        nativePositions.clear();
        mData.addAll(datas);

        // Reserve placeholder slots where native ads may be shown later
        int startIndex;
        int multiplier;
        switch(Constants.getInstance().getConfig("numberOfItemsInList")) {
            case 2: multiplier = 4; break;
            case 3: multiplier = 6; break;
            case 4: multiplier = 8; break;
            default: multiplier = 3; break;
        }

        // Example with N = 3: startIndex is 6 and multiplier is 18, so a slot follows the first
        // two rows of three and then every six rows.
        startIndex = 2 * Constants.getInstance().getConfig("numberOfItemsInList");
        multiplier = multiplier * Constants.getInstance().getConfig("numberOfItemsInList");

        int numberOfAddedAds = 0;
        // Each insert shifts later items by numberOfAddedAds. The loop bound is the grown size, so
        // a slot can land at the very end. An out-of-range insert stops the loop and keeps the
        // earlier slots.
        for (int i = startIndex; i < mData.size(); i = i + multiplier) {
            try {
                mData.add(i + numberOfAddedAds, new AdapterWithNative.EmptyItem());
                nativePositions.add(i + numberOfAddedAds);
                numberOfAddedAds++;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Publishes this screen's list to Constants again and redraws after 50 ms. Nothing is redrawn
     * until setAdapter has built an adapter.
     */
    public void refresh() {
        if (emotifyMes != null)
            Constants.getInstance().setCurrentCategoryEmotifyMes(emotifyMes);
        if (adapter != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 50);
            Log.i("refresh", "refresh");

        }
    }
}
