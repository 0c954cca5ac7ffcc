/*
 * ListView that reports the scroll direction to an OnDetectScrollListener and still forwards
 * scroll events to a listener that callers set. Every constructor registers one internal
 * OnScrollListener with the superclass. The setOnScrollListener override only stores the caller's
 * listener, and the internal listener forwards to it. Direction comes from comparing the first
 * visible position and the first child's top with the values seen in the previous callback.
 */
package com.dorlato.padesa.amposta.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewCustom extends ListView {

    /**
     * Caller's listener. It is never registered with AbsListView directly; it is only invoked from
     * the internal listener.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private OnDetectScrollListener onDetectScrollListener;

    public ListViewCustom(final Context context) {
        super(context);
        onCreate(context, null, null);
    }

    public ListViewCustom(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, null);
    }

    public ListViewCustom(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context, attrs, defStyle);
    }

    private void onCreate(final Context context, final AttributeSet attrs, final Integer defStyle) {
        setListeners();
    }

    /**
     * Calls super.setOnScrollListener because the overridden setter below only stores a field, so
     * calling that setter here would install no listener.
     */
    private void setListeners() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Both start at 0, so the first callback compares against position 0 with a top of 0.
            private int oldTop;
            private int oldFirstVisibleItem;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (onDetectScrollListener != null) {
                    onDetectedListScroll(view, firstVisibleItem);
                }
            }

            private void onDetectedListScroll(final AbsListView absListView, final int firstVisibleItem) {
                final View view = absListView.getChildAt(0);
                final int top = (view == null) ? 0 : view.getTop();

                // When the first item is the same, a larger top means the rows moved down, which
                // is reported as scrolling up: a top going from -40 to -15 fires onUpScrolling,
                // and an unchanged top fires nothing.
                if (firstVisibleItem == oldFirstVisibleItem) {
                    if (top > oldTop) {
                        onDetectScrollListener.onUpScrolling();
                    } else if (top < oldTop) {
                        onDetectScrollListener.onDownScrolling();
                    }
                } else {
                    // When the first item changes, the position alone decides: 5 then 4 is up, and
                    // 5 then 6 is down.
                    if (firstVisibleItem < oldFirstVisibleItem) {
                        onDetectScrollListener.onUpScrolling();
                    } else {
                        onDetectScrollListener.onDownScrolling();
                    }
                }
                oldTop = top;
                oldFirstVisibleItem = firstVisibleItem;
            }
        });
    }


    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnDetectScrollListener(final OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Always returns false, so the list never takes events away from its children, whatever
        // the action.
        int action = ev.getActionMasked();

        switch (action) {
            // The parent's request not to intercept holds for the current gesture, so an enclosing
            // scroller cannot take over a drag that begins on the list.
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if(parent!=null)
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
        }
        //do not call super method
        return false;
    }

}
