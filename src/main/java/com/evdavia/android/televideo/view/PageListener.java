/*
 * Callback receiving the page index whenever the pager rests on a page boundary.
 */
package com.evdavia.android.televideo.view;

public interface PageListener {
    void onPageChanged(int currentPage);
}
