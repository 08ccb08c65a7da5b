package com.mitatra.services;

public interface IGetInterface {
    void onStart();

    /** The response body, or null when the request failed. */
    void onFinish(String result);

    void onError();
}
