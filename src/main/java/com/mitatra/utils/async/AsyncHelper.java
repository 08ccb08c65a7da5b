package com.mitatra.utils.async;

import android.os.AsyncTask;

/**
 * Runs a listener's work at once: onStart on the calling (main) thread, inProgress off it, then
 * onFinish on the main thread.
 */
public class AsyncHelper extends AsyncTask<Void, Void, Void> {
    private final IOnAsyncTaskListener mListener;

    public AsyncHelper(IOnAsyncTaskListener listener) {
        mListener = listener;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        mListener.inProgress();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mListener.onFinish();
    }
}
