/*
 * Stand-in for the page indicator library's navigator adapter
 * (net.lucode.hackware.magicindicator), which no registry serves.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** May return null when no indicator is drawn. */
    public abstract IPagerIndicator getIndicator(Context context);
}
