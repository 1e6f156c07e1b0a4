/*
 * Callback that receives a transfer's progress rate together with the entity being transferred.
 */
package com.snail.jj.net.http;

import com.snail.jj.net.http.bean.HttpEntity;

public interface HttpProgressListener {
    public void progress(int rate, HttpEntity entity);
}
