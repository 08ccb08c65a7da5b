/*
 * Runs one HTTP GET on AsyncTask's background thread and reports to an IGetInterface on the main
 * thread. doInBackground returns the body as a string, or null on any failure. onPostExecute turns
 * null into onError and any other result, including an empty body, into onFinish.
 */
package com.mitatra.services;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL off the main thread: onStart before, onFinish(body) after, onError instead when the
 * request fails or the server does not answer 200.
 */
public class DownloadFilesTask extends AsyncTask<Void, Void, String> {
    private final String mUrl;
    private final IGetInterface mListener;

    public DownloadFilesTask(String url, IGetInterface listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Each limit is 15 seconds, one for connecting and one for reading; a timeout throws
            // and is caught below as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 ends with null before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is closed on every path, including the early null return.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) mListener.onError();
        else mListener.onFinish(result);
    }
}
