/*
 * Stand-in for the pull-to-refresh library's loading-label interface
 * (com.handmark.pulltorefresh.library), which no registry serves.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** Text shown under the refresh label, e.g. the time of the last update. */
    void setLastUpdatedLabel(CharSequence label);
}
