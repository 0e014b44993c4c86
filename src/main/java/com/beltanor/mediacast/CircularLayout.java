/*
 * Measures its children with no size limit, takes its own size from the parent's spec, then places
 * each child centered on a circle that keeps the largest child inside the shorter half-side. Each
 * added child gets a touch listener that reports an up event landing inside it, by its current
 * index, and returns false so the child's own handling still runs.
 */
package com.beltanor.mediacast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first at the top, going clockwise. A tap on a
 * child is reported to the listener with the child's index; the child's own click still runs.
 */
public class CircularLayout extends ViewGroup {

    public interface OnCircularItemClickListener {
        void onCircularItemClick(int position);
    }

    private OnCircularItemClickListener onCircularItemClickListener;

    public CircularLayout(Context context) {
        super(context);
    }

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCircularItemClickListener(OnCircularItemClickListener listener) {
        onCircularItemClickListener = listener;
    }

    @Override
    public void addView(final View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // Replaces any touch listener the child had before it was added, and a listener set on it
        // later replaces this one.
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Coordinates are relative to the child, so an up after the finger slid off it is
                // not reported.
                if (event.getAction() == MotionEvent.ACTION_UP && onCircularItemClickListener != null
                        && event.getX() >= 0 && event.getX() < view.getWidth()
                        && event.getY() >= 0 && event.getY() < view.getHeight()) {
                    onCircularItemClickListener.onCircularItemClick(indexOfChild(view));
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Children's sizes don't count here: under wrap_content the layout takes only its
        // suggested minimum size.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int largest = 0;
        for (int i = 0; i < count; i++) {
            largest = Math.max(largest, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        // Example: a 600x400 layout with a 100-pixel largest child gives center (300, 200) and
        // radius 200 - 50 = 150; a child larger than the shorter side clamps the radius to 0 and
        // every child sits at the center.
        int radius = Math.max(0, Math.min(centerX, centerY) - largest / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // i = 0 gives -π/2, the top; with four children i = 1 gives 0, the right, and since
            // screen y grows downward the order runs clockwise.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = centerX + (int) Math.round(radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = centerY + (int) Math.round(radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
