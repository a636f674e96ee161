/*
 * Stacks child views vertically, each laid out as a whole number of screen heights, and lets the
 * user drag between them with snap and fling animations. onMeasure takes pageHeight from the
 * pager's own height and measures children to it. onLayout stacks the children and totals
 * contentHeight. Touch goes through onInterceptTouchEvent, which claims the gesture once a
 * vertical move passes the slop, into onTouchEvent. onTouchEvent scrolls while dragging and, on
 * release, snaps to a page or flings inside a page taller than the screen. Animated moves set
 * pendingPage, and computeScroll commits it to currentPage when the Scroller stops.
 */
package com.evdavia.android.televideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Sub-view to contain pages.
 */
public final class VerticalPager extends ViewGroup {
    
    
    /**
     * NONE until a move passes the slop vertically, VERTICAL from then until the finger lifts or
     * the gesture is cancelled.
     */
    private static final int DRAG_MODE_NONE = 0;
    private static final int DRAG_MODE_VERTICAL = 1;
    private static final double DAMPING_FACTOR = 0.96;
    
    /**
     * Cleared by the first measure, which scrolls to currentPage once.
     */
    private boolean needsInitialScroll = true;
    /**
     * Page an animation is heading to, or -1. currentPage keeps the old page until computeScroll
     * sees the scroller stop and copies this in.
     */
    private int pendingPage = -1;
    private Scroller scroller;
    private int currentPage;
    private int dragState = DRAG_MODE_NONE;
    private int touchSlop;
    /**
     * Down position for the slop test; during a drag lastTouchY moves with each event, so each
     * move scrolls only by its own delta.
     */
    private float lastTouchX;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    /**
     * Set on down and cleared when a move passes the slop, so the current page's long press is
     * cancelled at most once per gesture.
     */
    private boolean pressed;
    /**
     * The pager's own measured height: one page is one screen.
     */
    private int pageHeight;
    /**
     * Sum of laid-out child heights, i.e. the bottom of the scrollable content.
     */
    private int contentHeight;
    private Set pageListeners = new HashSet();
    
    
    public VerticalPager(Context context) {
        super(context);

        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        currentPage = 0;
        
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        // Scaled for screen density, so the slop and fling limit are in pixels.
        touchSlop = conf.getScaledTouchSlop();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
    }
    
    
    @Override
    public final boolean requestChildRectangleOnScreen(
            View child, Rect rectangle, boolean immediate) {
        // Never scrolls itself. Returns true for a child other than the current page or while an
        // animation runs; returns false only for the current page at rest.
        return indexOfChild(child) != currentPage || !scroller.isFinished();
    }
    
    
    /**
     * Only vertical movement past the slop starts a drag, but movement on either axis cancels the
     * pending long press. Example: with slop 16, a 20px sideways move cancels the long press yet
     * leaves the state NONE, so events keep going to the child.
     */
    private void maybeStartDrag(float x, float y) {
        boolean movedX = (int)Math.abs(x - lastTouchX) > touchSlop;
        boolean movedY = (int)Math.abs(y - lastTouchY) > touchSlop;

        if (movedX || movedY) {
            if (movedY) {
                dragState = DRAG_MODE_VERTICAL;
                // Children draw from cached bitmaps while moving; computeScroll and a lifted
                // finger switch cached drawing off again.
                enableChildCaching();
            }
            if (pressed) {
                pressed = false;
                getChildAt(currentPage).cancelLongPress();
            }
        }
    }
    
    
    /**
     * Animates to a page and records it as pendingPage. A nonzero edge aligns a page taller than
     * one screen by its bottom; otherwise its top is used. Example: pageHeight 800 and a page
     * spanning 1600 to 4000 end at scroll 3200 with edge 1, and 1600 with edge 0.
     */
    private void smoothScrollToPage(int whichPage, int edge) {
        enableChildCaching();

        boolean changingPages = whichPage != currentPage;
        pendingPage = whichPage;
        View focused = getFocusedChild();
        // Focus is dropped only when it sits in the page being left.
        if (focused != null && changingPages && focused == getChildAt(currentPage)) {
            focused.clearFocus();
        }
        
        int newY;
        if (
                getChildAt(whichPage).getHeight() > pageHeight
                && edge != 0
        ) {
            newY = getChildAt(whichPage).getBottom() - pageHeight;
        } else {
            newY = getChildAt(whichPage).getTop();
        }

        int dy = newY - this.getScrollY();
        // 400 ms animation; invalidate triggers the draw whose computeScroll advances it frame by
        // frame.
        scroller.startScroll(0, this.getScrollY(), 0, dy, 400);
        invalidate();
    }

    
    /**
     * Returns the vertical scroll offset at which the given page starts.
     */
    private int computeScrollForPage(int whichPage) {
        // Sums the heights of visible pages before the target; GONE pages take no room. Example:
        // earlier pages of 800 and 1600 give 2400, minus a centering offset that is 0 once
        // measured.
        int accHeight = 0;
        
        for (int i = 0; i < whichPage; i ++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                accHeight += child.getHeight();
            }
        }
        
        return accHeight - getCenterOffset();
    }
    
    
    private void enableChildCaching() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }


    /**
     * @param currentPage the page to show as current
     */
    public final void setCurrentPage(int currentPage) {
        // With no children the upper bound is -1, and the max turns the result into 0. The jump is
        // immediate and leaves pendingPage unchanged.
        currentPage = Math.max(0, Math.min(currentPage, this.getChildCount() - 1));
        this.currentPage = currentPage;
        int offset = computeScrollForPage(this.currentPage);
        scrollTo(0, offset);
        invalidate();
    }


    public final void addPageListener(PageListener listener) {
        // A set, so adding the same listener twice registers it once.
        pageListeners.add(listener);
    }


    @Override
    public final void addFocusables(ArrayList views, int direction) {
        // Focus search sees only the current page plus, for left or right, its previous or next
        // neighbour. Up and down stay inside the current page.
        getChildAt(currentPage).addFocusables(views, direction);
        if (direction == View.FOCUS_LEFT) {
            if (currentPage > 0) {
                getChildAt(currentPage - 1).addFocusables(views, direction);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (currentPage < getChildCount() - 1) {
                getChildAt(currentPage + 1).addFocusables(views, direction);
            }
        }
    }


    @Override
    public final void computeScroll() {
        // Runs during drawing. While the scroller runs, it applies the next offset and schedules
        // another frame. On the first call after it stops, it commits pendingPage and ends cached
        // drawing.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (pendingPage != -1) {
            currentPage = pendingPage;
            pendingPage = -1;
            setChildrenDrawnWithCacheEnabled(false);
        }
    }


    @Override
    protected final void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
           drawChild(canvas, getChildAt(i), drawingTime);
        }
        
        // Listeners hear from every draw whose offset is an exact multiple of pageHeight, so the
        // same page can be reported repeatedly. Example: pageHeight 800 and scrollY 1600 report 2,
        // and 1601 reports nothing. The index counts screens, which equals the child index only
        // while every earlier child is one screen tall.
        Iterator it = pageListeners.iterator();
        while (it.hasNext()) {
            PageListener l = (PageListener)it.next();
            int absPage = getScrollY() + getCenterOffset();
            if (absPage % pageHeight == 0) {
                l.onPageChanged(absPage / pageHeight);
            }
        }
    }


    @Override
    public final boolean dispatchUnhandledMove(View focused, int direction) {
        // Left or right moves that find no target inside the page animate to the neighbouring
        // page; at either end they fall through to the default handling.
        if (direction == View.FOCUS_LEFT) {
            if (currentPage > 0) {
                smoothScrollToPage(currentPage - 1, 0);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (currentPage < getChildCount() - 1) {
                smoothScrollToPage(currentPage + 1, 0);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean consume = true;
        
        final int action = ev.getAction();
        // Once a drag is active, moves are claimed without rechecking.
        if (action == MotionEvent.ACTION_MOVE && dragState != DRAG_MODE_NONE) {
            consume = true;
        } else {
            float y = ev.getY(), x = ev.getX();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (dragState == DRAG_MODE_NONE) {
                        maybeStartDrag(x, y);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = x;
                    lastTouchY = y;
                    pressed = true;
                    // A down during a running animation starts in drag mode, so the touch grabs
                    // the moving content instead of reaching a child.
                    dragState = scroller.isFinished() ? DRAG_MODE_NONE : DRAG_MODE_VERTICAL;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release ends cached drawing and the drag, so the up itself is not
                    // intercepted.
                    setChildrenDrawnWithCacheEnabled(false);
                    dragState = DRAG_MODE_NONE;
                    break;
            }
            // Intercepting only during a drag lets taps and sideways moves reach the children.
            consume = dragState != DRAG_MODE_NONE;
        }

        return consume;
    }


    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed on every layout: children stack from the top in child order, GONE ones
        // skipped, so the total ends at the last visible child's bottom.
        contentHeight = 0;
        
        final int count = this.getChildCount();
        
        for (int i = 0; i < count; i ++) {
            View child = this.getChildAt(i);
            
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            
            int cHeight;
            
            if (i < 0 && i == 0) {
                cHeight = child.getHeight();
                child.layout(0, contentHeight, r - l, contentHeight + (int)(pageHeight * DAMPING_FACTOR));
                contentHeight += pageHeight * DAMPING_FACTOR;
            }
            
            // round the child's height up to a whole number of pages
            else {
                // Example: pageHeight 800 and a measured height of 1700 give ceil(2.125) = 3, so
                // 2400. A measured height of 0 gives 0, which the max raises to one page.
                cHeight = (int)Math.ceil((double)child.getMeasuredHeight() / pageHeight) * pageHeight;
                cHeight = Math.max(pageHeight, cHeight);
                
                // Each child spans the pager's full width.
                child.layout(0, contentHeight, r - l, contentHeight + cHeight);
                contentHeight += cHeight;
            }

        }
    }


    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set equal to the measured height, which makes getCenterOffset 0 from here on.
        pageHeight = getMeasuredHeight();
        
        final int count = this.getChildCount();
        int r = this.getMeasuredWidth();
        
        for (int i = 0; i < count; i++) {
            // Every child is measured to exactly one screen; onLayout rounds from this measured
            // height.
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(r, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        }

        // The offset uses getHeight of the children, i.e. sizes from the latest layout, not from
        // this measure.
        if (needsInitialScroll) {
            int scroll = computeScrollForPage(currentPage);
            scrollTo(0, scroll);
            needsInitialScroll = false;
        }
    }


    @Override
    protected final boolean onRequestFocusInDescendants(
            int direction, Rect previouslyFocusedRect) {
        int index;
        if (pendingPage != -1) {
            index = pendingPage;
        } else {
            index = currentPage;
        }
        
        // Targets the page being animated to, if any; the child's result is ignored and false is
        // always reported.
        getChildAt(index).requestFocus(direction, previouslyFocusedRect);
        return false;
    }


    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        VerticalPager.SavedState ss = (VerticalPager.SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        
        // -1 is the SavedState default, meaning no page was stored; only currentPage changes, with
        // no scroll here.
        if (ss.page != -1) {
            currentPage = ss.page;
        }
    }
    
    
    @Override
    protected final Parcelable onSaveInstanceState() {
        VerticalPager.SavedState ss = new VerticalPager.SavedState(super.onSaveInstanceState());
        // Saves currentPage, not pendingPage, so a state saved mid-animation holds the page being
        // left.
        ss.page = currentPage;
        return ss;
    }


    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int scrollY;
        int deltaY;
        int maxScrollY;

        // One tracker collects every event, including those before a drag starts; it is recycled
        // only after a released drag.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops the animation where it is; pendingPage stays set, so the next
                // computeScroll still commits it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastTouchY = y;
                break;
            
            case MotionEvent.ACTION_MOVE:
                if (dragState == DRAG_MODE_NONE) {
                    maybeStartDrag(x, y);
                } else if (dragState == DRAG_MODE_VERTICAL) {
                    // Positive when the finger moves up, which scrolls further down the stack.
                    deltaY = (int)(lastTouchY - y);
                    lastTouchY = y;
                    final int count = getChildCount();
                    if (
                            getScrollY() < 0
                            || getScrollY() + pageHeight > getChildAt(count - 1).getBottom()
                    ) {
                        // Past the top, or with the screen's bottom below the last child, each
                        // move scrolls half as far. Example: a 30px move scrolls 15px.
                        deltaY /= 2;
                    }
                    scrollBy(0, deltaY);
                }
                break;
            
            case MotionEvent.ACTION_UP:
                if (dragState == DRAG_MODE_VERTICAL) {
                    // Pixels per second, capped at the platform fling maximum; negative means the
                    // finger moved up.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocityY = (int)velocityTracker.getYVelocity();

                    int pageCount = getChildCount();
                    // Dragged above the top snaps to the first page; beyond the last scroll
                    // position snaps to the last page, aligned by its bottom.
                    if (getScrollY() < 0) {
                        smoothScrollToPage(0, 0);
                    } else if (getScrollY() > contentHeight - pageHeight) {
                        smoothScrollToPage(pageCount - 1, 1);
                    } else {
                        View child;
                        // Children are tried in order. The first that fills the whole screen gets
                        // a fling; otherwise the first whose bottom edge is on screen decides the
                        // snap.
                        for (int i = 0; i < pageCount; i ++) {
                            child = getChildAt(i);

                            // the child covers the whole screen: fling within it
                            if (
                                    child.getTop() < getScrollY()
                                    && child.getBottom() > getScrollY() + pageHeight
                            ) {
                                // sync the pending page
                                pendingPage = i;

                                // prepare the scroller to fling within this child's bounds
                                scroller.fling(
                                        getScrollX(), getScrollY(), // starting point
                                        0, -initialVelocityY, // velocity
                                        0, 0, // don't do x scrolling
                                        child.getTop(), // min Y
                                        child.getBottom() - getHeight());   // max Y
                                // pendingPage was set just above, so computeScroll makes this
                                // child current once the fling stops. The fling range keeps the
                                // screen inside the child.
                                invalidate();
                                
                                break;
                            }
                            
                            if (
                                    child.getBottom() > getScrollY()
                                    && child.getBottom() < getScrollY() + getHeight()
                            ) {
                                // A fast upward fling goes to the next page, and a fast downward
                                // one to this page's bottom. A slow release compares the edge with
                                // mid-screen. Example: pageHeight 800, bottom 1000 and scrollY 700
                                // give 1100 > 1000, so the next page.
                                if (initialVelocityY < -1000) {
                                    smoothScrollToPage(i + 1, 0);
                                } else if (initialVelocityY > 1000) {
                                    smoothScrollToPage(i, 1);
                                } else {
                                    // no fast fling, decide based on absolute position
                                    if (getScrollY() + (pageHeight / 2) > child.getBottom()) {
                                        smoothScrollToPage(i + 1, 0);
                                    } else {
                                        smoothScrollToPage(i, 1);
                                    }
                                }
                                
                                break;
                            }
                        }
                    }
                    
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }
                // Any up ends the gesture, whether or not it became a drag.
                dragState = DRAG_MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragState = DRAG_MODE_NONE;
                break;
        }

        // Every event is reported consumed.
        return true;
    }
    
    
    private int getCenterOffset() {
        // 0 once onMeasure has set pageHeight to the measured height.
        return (getMeasuredHeight() - pageHeight) / 2;
    }
    
    
    /**
     * Carries the current page through state saving on top of the superclass state; -1 means none
     * recorded.
     */
    public static class SavedState extends View.BaseSavedState {
        
        /**
         * Parcelable requires this public static creator to rebuild instances from a parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int page = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read after the super state, matching the order writeToParcel uses.
            page = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(page);
        }
    }
    
    
    private static final class SavedStateCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new SavedState[size];
        }
    }
}
