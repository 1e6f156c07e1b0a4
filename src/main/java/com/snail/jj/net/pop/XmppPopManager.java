/*
 * Singleton pop manager whose only override reports pop type 1; getInstance creates the single
 * instance lazily under a class-level lock.
 */
package com.snail.jj.net.pop;

public class XmppPopManager extends BasePopManager {
    private XmppPopManager() {
    }

    public static BasePopManager sInstance = null;

    public static BasePopManager getInstance() {
        if (sInstance == null) {
            synchronized (XmppPopManager.class) {
                if (sInstance == null) {
                    sInstance = new XmppPopManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getPopType() {
        return 1;
    }
}
