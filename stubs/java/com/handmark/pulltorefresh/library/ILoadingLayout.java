/*
 * Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh), which no
 * registry serves: the labels of the pull indicator.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
