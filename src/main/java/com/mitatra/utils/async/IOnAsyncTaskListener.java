package com.mitatra.utils.async;

public interface IOnAsyncTaskListener {
    /** On the main thread, before the work. */
    void onStart();

    /** Off the main thread: the work itself. */
    void inProgress();

    /** On the main thread, after the work. */
    void onFinish();
}
