/*
 * Stand-in for RoundedLetterView (no library of this package is served by a registry this build
 * reaches): a small view that draws a filled circle in its background colour with the title text in
 * its middle. Its attributes come from com.github.dalmerel.roundedletterview.R, which stays as it is.
 */
package com.github.dalmerel.roundedletterview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedLetterView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(25f);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedLetterView);
            if (a.hasValue(R.styleable.RoundedLetterView_rlv_titleText)) {
                titleText = a.getString(R.styleable.RoundedLetterView_rlv_titleText);
            }
            textPaint.setTextSize(a.getDimension(R.styleable.RoundedLetterView_rlv_titleSize, textPaint.getTextSize()));
            textPaint.setColor(a.getColor(R.styleable.RoundedLetterView_rlv_titleColor, Color.WHITE));
            circlePaint.setColor(a.getColor(R.styleable.RoundedLetterView_rlv_backgroundColorValue, Color.GRAY));
            a.recycle();
        }
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText == null ? "" : titleText;
        invalidate();
    }

    public void setTitleSize(float titleSize) {
        textPaint.setTextSize(titleSize);
        invalidate();
    }

    /** The colour fills the circle, not the view's rectangle. */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(titleText, cx, baseline, textPaint);
    }
}
