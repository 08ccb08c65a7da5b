package com.mitatra.services;

public interface IGetInterface {
    void onStart();

    /** The response body. */
    void onFinish(String result);

    /** The request failed. */
    void onError();
}
