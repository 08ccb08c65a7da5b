/*
 * Loads the full category list from the server, shows it in a RecyclerView and opens
 * CategoryEmotifyActivity for a tapped category. setCategoryAdapter checks connectivity, downloads
 * and parses the XML on the thread pool, and picks a linear or grid layout from the homeStyle
 * config. It then builds mData through setData and hands it to a new CategoriesAdapter. mData
 * mixes category models with placeholder rows whose indexes are kept in nativePositions;
 * nativeAvaiableForActionID fills those slots with native ad items, and onStop turns them back
 * into placeholders. Every failure path shows the same connection dialog, whose retry reruns
 * setCategoryAdapter and whose close finishes the activity.
 */
package com.mitatra.presenters;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cms.CMSMain;
import com.mitatra.R;
import com.mitatra.UIApplication;
import com.mitatra.activities.CategoriesListActivity;
import com.mitatra.activities.CategoryEmotifyActivity;
import com.mitatra.adapters.AdapterWithNative;
import com.mitatra.adapters.CategoriesAdapter;
import com.mitatra.dialogs.ConnectionProblemDialog;
import com.mitatra.parsers.CategoriesParser;
import com.mitatra.services.DownloadFilesTask;
import com.mitatra.services.IGetInterface;
import com.mitatra.services.models.MitaTra;
import com.mitatra.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class CategoriesPresenter extends Presenter {

    CategoriesListActivity mActivity;
    CategoriesAdapter mAdapter;
    /**
     * Indexes in mData that setData reserved for ads. Only setData rebuilds this list; the ad
     * methods just read it, so the indexes hold until the next setData.
     */
    private ArrayList<Integer> nativePositions = new ArrayList<>();
    /**
     * Rows handed to the adapter: MitaTra models with an EmptyItem or NativeAdItem at each index
     * in nativePositions. The span lookup reads it by adapter position, so each change here is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Object> mData = new ArrayList<>();
    /**
     * elapsedRealtime of the last accepted category tap; taps within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;

    public CategoriesPresenter(CategoriesListActivity activity) {
        this.mActivity = activity;
    }

    /**
     * After a 250 ms delay, puts a NativeAdItem in every reserved slot still inside mData and
     * redraws. Nothing is posted when nativeAdAdded already reports a full set, which is also the
     * case when no slots were reserved.
     */
    public void nativeAvaiableForActionID(String actionID) {
        if (!nativeAdAdded()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  // The size check skips any reserved position that is no longer
                                  // inside mData.
                                  for (int i = 0; i < nativePositions.size(); i++) {
                                      if (mData.size() > nativePositions.get(i))
                                          mData.set(nativePositions.get(i), new AdapterWithNative.NativeAdItem());
                                  }
                                  if (mAdapter != null)
                                      mAdapter.notifyDataSetChanged();
                              }
                          }
                    , 250);
        }
    }

    /**
     * True when the number of NativeAdItem rows equals the number of reserved positions; zero of
     * zero also counts as true.
     */
    private boolean nativeAdAdded() {
        int numberOfNativeAd = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof AdapterWithNative.NativeAdItem) {
                numberOfNativeAd++;
            }

        }
        return (numberOfNativeAd == nativePositions.size());

    }

    /**
     * Placeholders come back only when CMSMain.shouldRemoveNativeAd() is true. The positions are
     * kept, so nativeAdAdded turns false again and a later availability call refills them.
     */
    public void onStop() {
        if (CMSMain.shouldRemoveNativeAd()) {
            removeNative();
        }
    }

    /**
     * Uses EmptyItem instead of removing rows, so the indexes in nativePositions and the full-row
     * spans stay as they were.
     */
    private void removeNative() {
        for (int i = 0; i < nativePositions.size(); i++) {
            if (mData.size() > nativePositions.get(i))
                mData.set(nativePositions.get(i), new AdapterWithNative.EmptyItem());
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Only redraws; mData is left unchanged.
     */
    public void nativeDidClick() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void setCategoryAdapter(final RecyclerView mCategoriesRv) {
        // While offline no request is made; retry calls this method again with the same
        // RecyclerView.
        if (!UIApplication.isOnline(mActivity)) {
            mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                @Override
                public void onRetry() {
                    setCategoryAdapter(mCategoriesRv);
                }

                @Override
                public void onClose() {
                    mActivity.finish();
                }
            });
            return;
        }
        // The request identifies this app by its package name, and the reply is parsed as XML by
        // CategoriesParser.
        String urlString = Constants.getInstance().getValue("serverURL") + "/MitaTra/back/getAllEmotifyMes.php?version=1.0" + "&identity=" + mActivity.getPackageName();
        DownloadFilesTask mTask = new DownloadFilesTask(urlString, new IGetInterface() {
            @Override
            public void onStart() {
                mActivity.showProgress();
            }

            @Override
            public void onFinish(String result) {
                mActivity.hideProgress();
                // A null result only hides the progress; no list and no dialog are shown.
                if (result != null) {
                    CategoriesParser parser = new CategoriesParser(mActivity);
                    // Parse errors are only logged; the empty check below decides what happens to
                    // whatever the parser collected.
                    try {
                        parser.parseString(result);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (parser.getEmotifyMes() == null || parser.getEmotifyMes().size() == 0) {
                        mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                            @Override
                            public void onRetry() {
                                setCategoryAdapter(mCategoriesRv);
                            }

                            @Override
                            public void onClose() {
                                mActivity.finish();
                            }
                        });
                        return;
                    }
                    // homeStyle 1 gives one item per row; any other value gives a grid of
                    // numberOfItemsInList columns.
                    if (Constants.getInstance().getConfig("homeStyle") == 1/*ONE COMPONENT IN ONE ROW*/) {
                        mCategoriesRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                    } else {
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, Constants.getInstance().getConfig("numberOfItemsInList"), GridLayoutManager.VERTICAL, false);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            // Placeholder and ad rows take all numberOfItemsInList spans, so each
                            // sits alone on its row; category items take one span.
                            @Override
                            public int getSpanSize(int position) {
                                if (mData.get(position) instanceof AdapterWithNative.NativeAdItem || mData.get(position) instanceof AdapterWithNative.EmptyItem)
                                    return Constants.getInstance().getConfig("numberOfItemsInList");
                                return 1;
                            }
                        });
                        mCategoriesRv.setLayoutManager(gridLayoutManager);
                    }

                    // setData must run before the adapter is built, because both the adapter and
                    // the span lookup read mData.
                    setData(parser.getEmotifyMes());
                    mAdapter = new CategoriesAdapter(mActivity,
                            mData, -1, new CategoriesAdapter.IOnClickListener() {
                        @Override
                        public void onClick(final MitaTra categoryModel) {
                            // Debounce example: with lastClickTime at 5000 ms, a tap at 5600 ms is
                            // dropped and a tap at 6000 ms is accepted.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                            lastClickTime = SystemClock.elapsedRealtime();
                            if (!UIApplication.isOnline(mActivity)) {
                                mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                                    @Override
                                    public void onRetry() {
                                        setCategoryAdapter(mCategoriesRv);
                                    }

                                    @Override
                                    public void onClose() {
                                        mActivity.finish();
                                    }
                                });
                                return;
                            }
                            // The chosen category travels through the shared Constants instance
                            // rather than the Intent; the next screen's presenter reads it back
                            // with getCurrentCategory.
                            Constants.getInstance().setCurrentCategory(categoryModel);
                            Intent intent = new Intent(mActivity, CategoryEmotifyActivity.class);
                            mActivity.startActivity(intent);

                        }
                    }, new AdapterWithNative.NativeAdSettings(), false);
                    mCategoriesRv.setAdapter(mAdapter);
                    mActivity.hideProgress();
                    // Once the adapter and mData are in place, calls the activity with the
                    // cms_native action id.
                    mActivity.nativeAvaiableForActionID(mActivity.getString(R.string.cms_native));

                }
            }

            @Override
            public void onError() {
                // A failed download offers the same retry as being offline.
                mActivity.hideProgress();
                mActivity.showConnectionProblemDialog(new ConnectionProblemDialog.IConnectionDialogListener() {
                    @Override
                    public void onRetry() {
                        setCategoryAdapter(mCategoriesRv);
                    }

                    @Override
                    public void onClose() {
                        mActivity.finish();
                    }
                });
            }
        });
        // Uses the thread-pool executor, so this download does not wait behind other AsyncTasks on
        // the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Rebuilds mData from datas and reserves EmptyItem slots. With homeStyle 1, the first slot is
     * at index 2 and then every 9 source items. In a grid of N columns, the first slot is at 2N
     * and then every 4N items, that is, after two rows and then every four rows.
     */
    public void setData(final ArrayList<MitaTra> datas) {
        mData.clear();
        nativePositions.clear();
        mData.addAll(datas);

        // Reserve placeholder slots where native ads may be shown later
        int startIndex;
        int multiplier;
        if (Constants.getInstance().getConfig("homeStyle") == 1/*ONE COMPONENT IN ONE ROW*/) {
            startIndex = 2;
            multiplier = 9;
        } else {
            startIndex = 2 * Constants.getInstance().getConfig("numberOfItemsInList");
            multiplier = 4 * Constants.getInstance().getConfig("numberOfItemsInList");
        }

        int numberOfAddedAds = 0;
        // i counts source positions, and numberOfAddedAds moves each insert past the earlier ones.
        // The bound is the growing size: with 20 items in homeStyle 1, slots go to 2 and 12, and
        // then, since 20 < 22, to the end index 22.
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
}
