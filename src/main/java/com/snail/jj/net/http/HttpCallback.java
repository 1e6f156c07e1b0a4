package com.snail.jj.net.http;

import com.snail.jj.net.http.bean.HttpEntity;

/**
 * Listener of upload and download tasks run by HttpConnTaskManager, called on the main looper.
 */
public interface HttpCallback {

    void progress(int rate, HttpEntity entity);

    void complete(HttpEntity entity);

    void cancel(HttpEntity entity);
}
