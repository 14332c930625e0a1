/*
 * Draws a vertical bar 4 pixels wide across the padded height, at mark's fraction of progressMax
 * along the padded width. Nothing is drawn until progressMax is above 0 and a mark of 0 or more is
 * given.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Laid over the seek bar: a mark on its track at a progress in the seek bar's scale. */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int progressMax;
    private int mark = -1;

    public ProgressView(Context context) {
        super(context);
        paint.setColor(0xFFFFEB3B);
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public void updateProgress(long duration, int mark) {
        this.mark = mark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mark >= 0 && progressMax > 0) {
            // Example: width 220, padding 10 on each side, max 200, mark 50 gives x = 10 +
            // 200·50/200 = 60; marks past the max stay at the right edge.
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight())
                    * (float) Math.min(mark, progressMax) / progressMax;
            canvas.drawRect(x - 2, getPaddingTop(), x + 2, getHeight() - getPaddingBottom(), paint);
        }
    }
}
