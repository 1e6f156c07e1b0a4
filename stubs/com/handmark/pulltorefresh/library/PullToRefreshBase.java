/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves. A vertical layout: a header label, the wrapped view, a footer label.
 * Pulling down at the top (or up at the bottom) past a threshold and releasing starts a
 * refresh and calls the listener; onRefreshComplete hides the label again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mFromStart;
    private float mInitialY;
    private int mPullDistance;
    private CharSequence mLastUpdated;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Releasing past a fixed 60 dp starts a refresh here. The library measures the pull
        // against the size of its loading layout instead.
        mThreshold = (int) (context.getResources().getDisplayMetrics().density * 60);
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView.getId() == getId()) {
            // built from this layout's attributes: the id belongs to the wrapper
            mRefreshableView.setId(View.NO_ID);
        }
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(13);
        label.setTextColor(0xFF666666);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
        if (mMode == Mode.DISABLED) {
            onRefreshComplete();
        }
    }

    /** The stand-in draws no arrow indicator beside the list, so there is nothing to toggle. */
    public void setShowIndicator(boolean showIndicator) {
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Starts a refresh from the start, showing the header, as if the user had pulled down. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Starts a refresh from the start. With doScroll false the header stays hidden. A refresh
     * that no listener hears, or that the mode forbids, does nothing.
     */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing || !mMode.allowsStart() || (mOnRefreshListener == null && mOnRefreshListener2 == null)) {
            return;
        }
        startRefresh(true, doScroll);
    }

    /**
     * Both labels are hidden at once here, while the library scrolls its loading layout back with
     * an animation.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        setLabelHeight(mHeader, 0);
        setLabelHeight(mFooter, 0);
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mProxy;
    }

    private void startRefresh(boolean fromStart, boolean showLabel) {
        mRefreshing = true;
        mFromStart = fromStart;
        TextView label = fromStart ? mHeader : mFooter;
        label.setText(withLastUpdated(fromStart ? "正在刷新…" : "正在加载…"));
        setLabelHeight(label, showLabel ? mThreshold : 0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private CharSequence withLastUpdated(String text) {
        return TextUtils.isEmpty(mLastUpdated) ? text : text + "\n" + mLastUpdated;
    }

    private void setLabelHeight(TextView label, int height) {
        LayoutParams lp = (LayoutParams) label.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            label.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                    mBeingDragged = true;
                    mFromStart = true;
                } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                    mBeingDragged = true;
                    mFromStart = false;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    return onInterceptTouchEvent(event);
                }
                float dy = (event.getY() - mInitialY) / FRICTION;
                mPullDistance = (int) Math.max(0, mFromStart ? dy : -dy);
                TextView label = mFromStart ? mHeader : mFooter;
                boolean release = mPullDistance >= mThreshold;
                label.setText(withLastUpdated(mFromStart ? (release ? "松开刷新" : "下拉刷新")
                        : (release ? "松开加载" : "上拉加载更多")));
                setLabelHeight(label, mPullDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Only ACTION_UP past the threshold refreshes here, and it refreshes even with
                    // no listener set. The library handles ACTION_CANCEL like ACTION_UP and
                    // refreshes only when a listener is set.
                    if (mPullDistance >= mThreshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(mFromStart, true);
                    } else {
                        onRefreshComplete();
                    }
                    mPullDistance = 0;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private class LoadingLayoutProxy implements ILoadingLayout {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            // The label is only remembered here and shows with the next label text. The library
            // sets it on its loading layouts at once.
            mLastUpdated = label;
        }
    }
}
