/*
 * Custom view that draws three dots in a row with one dot enlarged, and redraws itself every 150
 * ms while visible. The show and hide methods start a fade before changing visibility.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * 加载指示器：三个圆点依次放大。
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOT_COUNT = 3;
    private static final long FRAME_TIME = 150;
    private Paint mPaint;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#1976d2"));
    }

    public void smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 300 by 60 view gives space 100, radius 15 and dot centers at 50, 150 and 250.
        // At uptime 1000 ms the index is 1000/150 = 6 and 6 % 3 = 0, so the first dot is drawn
        // with radius 22.5.
        float space = getWidth() / (float) DOT_COUNT;
        float radius = Math.min(space, getHeight()) / 4;
        int current = (int) ((SystemClock.uptimeMillis() / FRAME_TIME) % DOT_COUNT);
        for (int i = 0; i < DOT_COUNT; i++) {
            float r = i == current ? radius * 1.5f : radius;
            canvas.drawCircle(space * i + space / 2, getHeight() / 2f, r, mPaint);
        }
        // The redraw loop keeps going only while the view is VISIBLE, so after smoothToHide it
        // stops scheduling frames.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_TIME);
        }
    }
}
