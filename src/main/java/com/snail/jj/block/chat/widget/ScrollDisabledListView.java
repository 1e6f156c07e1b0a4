/*
 * Makes a ListView that does not scroll by itself. Move events are consumed without reaching the
 * list, and the parent is allowed to intercept them, so an enclosing container handles the drag.
 * The item under the finger at down is kept in mPosition. On up or cancel over a different item,
 * the pressed state is cleared and the event is consumed, so that item's click does not fire.
 */
package com.snail.jj.block.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {
    private int mPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch   (action )   { 
            case   MotionEvent.ACTION_DOWN :
                // 获取按下时的item位置
                mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                return   super .dispatchTouchEvent(ev);
            case   MotionEvent.ACTION_MOVE :
                // 允许父控件拦截滑动事件，自身不处理滑动
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case   MotionEvent.ACTION_UP :
            case   MotionEvent.ACTION_CANCEL :
                int position = pointToPosition((int) ev.getX(),
                    (int) ev.getY());
                // pointToPosition returns INVALID_POSITION away from any item, so lifting the
                // finger over empty space also counts as a different item.
                if (position != mPosition) {
                    setPressed(false);
                    invalidate();
                    return   true ;
                }
                super.dispatchTouchEvent(ev);
        }
        return   super .dispatchTouchEvent(ev);  
    }

}
