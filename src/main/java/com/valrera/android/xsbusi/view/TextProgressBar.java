/*
 * Horizontal progress bar that draws a text string centred over the bar and can animate its
 * progress. The text and its paint belong to the view, and onDraw recomputes the text bounds on
 * every frame.
 */
package com.valrera.android.xsbusi.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，中间绘制文字
 */
public class TextProgressBar extends ProgressBar {
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * The text size of 12 is scaled by scaledDensity, so it follows the user's font-size setting
     * the way sp units do.
     */
    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The text must not be null, because onDraw calls length() on it. Calling invalidate makes the
     * new text show on the next frame.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * This animates the "progress" property, which goes through setProgress, from the current
     * value to the target over 1000 ms.
     */
    public void startAnimation(int progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.getTextBounds(text, 0, text.length(), rect);
        // For a horizontal layout, the text is centred by its measured bounds. Because drawText
        // takes a baseline, y is pushed down by half the text height: a 40 px bar with 12 px text
        // puts the baseline at 26.
        float x = (getWidth() - rect.width()) / 2f;
        float y = (getHeight() + rect.height()) / 2f;
        canvas.drawText(text, x, y, paint);
    }
}
