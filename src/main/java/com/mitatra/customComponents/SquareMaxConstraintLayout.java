package com.mitatra.customComponents;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * ConstraintLayout forced to a square whose side is the larger of its measured dimensions.
 */
public class SquareMaxConstraintLayout extends ConstraintLayout {
    public SquareMaxConstraintLayout(Context context) {
        super(context);
    }

    public SquareMaxConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int max = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // A measured 300x500 becomes 500x500, which can exceed the space the parent offered. It
        // is measured again at the square, so the children are sized and placed inside it.
        int square = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }
}
