/*
 * Lays out as a square whose side is the smaller of the first measured width and height.
 */
package com.mitatra.customComponents;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class SquareConstraintLayout extends ConstraintLayout {
    public SquareConstraintLayout(Context context) {
        super(context);
    }

    public SquareConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A first measure of 300x500 gives 300, and both sides are then measured again at exactly
        // 300.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Measured again at the square, so the children are sized and placed inside it.
        int square = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }
}
