/*
 * Stand-in for com.xujiaji.happybubble.BubbleLayout of the HappyBubble library (not served here):
 * a frame that paints a rounded bubble with a triangular "look" pointing at the anchor view.
 */
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Look length, look width and radius start at 0 here, so only a plain rectangle shows until
     * they are set; the library has nonzero defaults.
     */
    private int lookLength;
    private int lookWidth;
    private int bubbleRadius;
    /** Where the bubble sits relative to its anchor; the look points the other way. */
    BubbleDialog.Position position = BubbleDialog.Position.BOTTOM;
    /** Horizontal centre of the look, in this layout's pixels (-1: the middle). */
    int lookX = -1;

    public BubbleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLookLength(int length) {
        lookLength = length;
        updatePadding();
    }

    public void setLookWidth(int width) {
        lookWidth = width;
        invalidate();
    }

    public void setBubbleRadius(int radius) {
        bubbleRadius = radius;
        invalidate();
    }

    void updatePadding() {
        boolean below = position == BubbleDialog.Position.BOTTOM;
        setPadding(0, below ? lookLength : 0, 0, below ? 0 : lookLength);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean below = position == BubbleDialog.Position.BOTTOM;
        float top = below ? lookLength : 0, bottom = below ? h : h - lookLength;
        canvas.drawRoundRect(new RectF(0, top, w, bottom), bubbleRadius, bubbleRadius, paint);
        float cx = lookX < 0 ? w / 2f : Math.max(lookWidth / 2f, Math.min(w - lookWidth / 2f, lookX));
        path.reset();
        path.moveTo(cx - lookWidth / 2f, below ? top : bottom);
        path.lineTo(cx, below ? 0 : h);
        path.lineTo(cx + lookWidth / 2f, below ? top : bottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
