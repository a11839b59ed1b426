/*
 * TextView that counts its displayed integer from one value to another over one second. The caller
 * sets the range with withNumber and then calls start.
 */
package com.valrera.android.xsbusi.view.task;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字滚动的TextView
 */
public class RiseNumberTextView extends TextView {
    private int fromNumber;
    private int toNumber;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This returns the view so the call can be chained with start(). Until it is called, both
     * numbers are 0.
     */
    public RiseNumberTextView withNumber(int from, int to) {
        this.fromNumber = from;
        this.toNumber = to;
        return this;
    }

    public void start() {
        // Each animation frame sets the text to the current integer. For example, 0 to 100 shows
        // values in between and always ends on "100".
        ValueAnimator animator = ValueAnimator.ofInt(fromNumber, toNumber);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
