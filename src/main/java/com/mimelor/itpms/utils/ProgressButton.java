/*
 * A plain View that fills its left part in blue in proportion to progress over max and draws
 * centred black text on top. Every setter stores its value and calls postInvalidate, so the
 * setters may be called from any thread. A click on the view is forwarded to the registered
 * listener, if there is one.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度的按钮: 已完成的进度画在文字后面
 */
public class ProgressButton extends View {
    private String mText = "";
    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressButtonClickListener mListener = null;

    public interface OnProgressButtonClickListener {
        void onClickListener();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Routes the view's own click to the listener. Calling setOnClickListener on this view
        // later would replace this routing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickListener();
                }
            }
        });
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        mListener = listener;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        postInvalidate();
    }

    public void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    // 可在后台线程调用
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.parseColor("#3F8FD2"));
        // Progress is capped at max, and a max of 0 is treated as 1 to avoid dividing by zero. For
        // example, width 300, progress 40 and max 100 fill 300 × 40 / 100 = 120 px.
        canvas.drawRect(0, 0, getWidth() * Math.min(mProgress, mMax) / (float) Math.max(mMax, 1), getHeight(), mPaint);
        mPaint.setColor(Color.BLACK);
        // Text size is a third of the view's height.
        mPaint.setTextSize(getHeight() / 3f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Places the baseline so the text is centred vertically, given that ascent is negative.
        // For example, height 90 with ascent -28 and descent 7 gives a baseline at (90 + 28 - 7) /
        // 2 = 55.5.
        canvas.drawText(mText, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
