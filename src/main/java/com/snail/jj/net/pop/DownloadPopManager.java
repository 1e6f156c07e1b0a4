/*
 * Download kind of pop manager: a single lazily created instance reporting type 3, so discovery
 * uses port 53500 and includes the direct server on 8086.
 */
package com.snail.jj.net.pop;

public class DownloadPopManager extends BasePopManager {
    public static BasePopManager sInstance;

    private DownloadPopManager() {

    }

    public static BasePopManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadPopManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadPopManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getPopType() {
        return 3;
    }
}
