/*
 * Moves a floating label with the finger and turns a touch without a drag into a click. Each
 * event's raw screen position is compared with the previous event's, and the difference is added
 * to the view's translation, so its layout position never changes. A move counts as a drag only
 * once the finger has gone beyond the system touch slop from where it went down. An up with no
 * drag calls performClick, which also notifies the listener.
 */
package com.lzy.tibebaautosign.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * A floating view that follows the finger when dragged. A touch that is not a drag is a tap, and
 * calls the OnDragViewClickListener.
 */
public class DragView extends TextView {

    private OnDragViewClickListener listener;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Scaled for screen density, this is the distance in pixels a finger may wander before a
        // touch becomes a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are on the screen, so they do not shift as the view moves under the
        // finger; view-local ones would feed each translation back into the next step.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8, a move 6 right and 6 down is 8.49 away and starts the
                // drag, and the view then jumps by the whole step since the last event, including
                // the part inside the slop.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(getTranslationX() + x - lastX);
                    setTranslationY(getTranslationY() + y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                break;
        }
        // Updated on every action, including down, so the first move measures its step from where
        // the finger landed.
        lastX = x;
        lastY = y;
        // Returning true claims the gesture, so the move and up events that follow come here too.
        return true;
    }

    @Override
    public boolean performClick() {
        // Normal click handling runs first and the listener second, and the click is reported as
        // handled either way.
        super.performClick();
        if (listener != null) {
            listener.onClick();
        }
        return true;
    }

    public void setOnDragViewClickListener(OnDragViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnDragViewClickListener {
        void onClick();
    }
}
