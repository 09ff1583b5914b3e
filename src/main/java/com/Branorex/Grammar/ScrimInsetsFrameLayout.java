/*
 * A FrameLayout that records the system window insets it receives and paints a foreground drawable
 * over those edge strips, on top of its children. The drawable comes from the insetForeground
 * attribute. Drawing is enabled only after insets arrive, and only when a drawable exists.
 */
package com.Branorex.Grammar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable insetForeground;
    private Rect insets;

    /**
     * Reused for every strip so that draw allocates no rectangles.
     */
    private Rect tempRect = new Rect();
    private InsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, 0, 0);

        if (attributes == null) {
            return;
        }

        insetForeground = attributes.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);

        attributes.recycle();

        // Stays off until fitSystemWindows supplies insets.
        setWillNotDraw(true);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);

        if (attributes == null) {
            return;
        }

        insetForeground = attributes.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);

        attributes.recycle();

        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first so the strips sit above them.
        super.draw(canvas);
        int width  = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int saveCount = canvas.save();
            // Translating by the scroll offset keeps the strips fixed to the view's edges while
            // its content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            tempRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Bottom
            tempRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copied so that later changes to the passed Rect do not alter the stored insets.
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true consumes the insets, so they are not passed on to further views.
        return true;
    }

    @Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            // Registering the view as the drawable's callback lets an animated or changing
            // drawable trigger redraws; the callback is removed on detach.
            insetForeground.setCallback(this);
        }
    }

    @Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public static interface InsetsCallback {}
}
