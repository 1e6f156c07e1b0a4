/*
 * Callback that receives the touch events a render view forwards.
 */
package com.snail.MediaSdkApi;

import android.view.MotionEvent;
import android.view.View;

public interface RenderTouchEventApi {
    boolean onTouchIn(View v, MotionEvent event);

}
