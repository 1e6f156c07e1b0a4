/*
 * Singleton pop manager whose only override reports pop type 2; getInstance creates the single
 * instance lazily under a class-level lock.
 */
package com.snail.jj.net.pop;

public class UploadPopManager extends BasePopManager {
    private UploadPopManager() {
    }

    public static BasePopManager sInstance = null;

    public static BasePopManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadPopManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadPopManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getPopType() {
        return 2;
    }
}
