/*
 * A WebView that acts as a nested-scrolling child, so an enclosing nested-scrolling parent can
 * take part of each vertical drag before and after the page scrolls. Every NestedScrollingChild
 * call delegates to a NestedScrollingChildHelper built in each constructor. onTouchEvent drives
 * the helper: down starts a vertical nested scroll, move offers the delta to the parent first and
 * the leftover afterwards, and up, cancel or pointer changes stop it.
 */
package com.Branorex.Grammar;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild
{

    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    /**
     * lastTouchY is the previous finger Y adjusted for view movement; nestedOffsetY sums how far
     * the parent has shifted this view since the last down.
     */
    private int lastTouchY, nestedOffsetY;
    /**
     * Reused out-arrays filled by the helper, where index 1 holds the vertical value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;



    public NestedScrollWebView(Context context)
    {
        super(context);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }

    private void initChildHelper()
    {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
    {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY)
    {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Moves pass a shifted copy on, so the WebView sees stable coordinates while the original
        // event stays untouched; the copy is recycled before returning.
        MotionEvent trackedEvent = MotionEvent.obtain(event);

        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN)
        {
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        // Shifts the copy by what the parent has already taken, so positions stay in content
        // terms.
        trackedEvent.offsetLocation(0, nestedOffsetY);

        boolean returnValue = false;
        int dy;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up; moving from 500 to 480 gives dy 20.
                dy = lastTouchY - eventY;

                //NestedPreScroll
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset))
                {
                    // Whatever the parent consumed before scrolling is subtracted; a consumed 5
                    // leaves dy 15.
                    dy -= scrollConsumed[1];
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                int oldY = getScrollY();
                // Subtracting the window offset keeps the next delta relative to the view, since
                // the view itself moved under the finger.
                lastTouchY = eventY - scrollOffset[1];
                // Scrolling stops at the top: with scrollY 10 and dy -30, newScrollY is 0 and dy
                // becomes -20, the part left over for the parent.
                int newScrollY = Math.max(0, oldY + dy);
                dy -= newScrollY - oldY;

                //NestedScroll
                if (dispatchNestedScroll(0, newScrollY - dy, 0, dy, scrollOffset))
                {
                    lastTouchY -= scrollOffset[1];
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                returnValue = super.onTouchEvent(trackedEvent);
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any lifted or added finger, or a cancel, ends the nested scroll.
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;

            default:
                break;
        }

        trackedEvent.recycle();
        return returnValue;
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes)
    {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll()
    {
        childHelper.stopNestedScroll();
    }
}
