/*
 * A View that paints a white outline around a rectangle that its owner sets. Under the outline it
 * can paint a half-opaque black layer with a hole cut out where the rectangle is. Nothing is drawn
 * until the rectangle is non-empty.
 */
package com.gallaza.idenfysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter;

/**
 * Draws the frame that outlines the document, and dims the area around it while the
 * transparent background is visible.
 */
public class CustomViewHolder extends View {

    private final RectF rectangle = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private boolean transparentBackgroundVisible = true;

    public CustomViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DpToPixelConverter.dpToPx(3));
        framePaint.setColor(Color.WHITE);
        // ARGB value: black at about half opacity.
        backgroundPaint.setColor(0x80000000);
    }

    /**
     * The setters only store values; the change appears on the view's next draw, such as after
     * invalidate().
     */
    public void setValuesForRectangle(int left, int top, int right, int bottom) {
        rectangle.set(left, top, right, bottom);
    }

    public void changeTransparentBackgroundVisibility(boolean visible) {
        transparentBackgroundVisible = visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectangle.isEmpty()) return;
        if (transparentBackgroundVisible) {
            Path outside = new Path();
            // EVEN_ODD leaves unfilled the area that both rectangles cover, which cuts the hole so
            // the document is not dimmed.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(rectangle, Path.Direction.CW);
            canvas.drawPath(outside, backgroundPaint);
        }
        canvas.drawRect(rectangle, framePaint);
    }
}
