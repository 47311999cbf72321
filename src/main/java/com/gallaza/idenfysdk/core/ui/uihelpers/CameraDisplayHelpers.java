/*
 * Computes the on-screen rectangle of the document frame from the view's size and the frame's
 * width-to-height ratio, as a RectF in view pixels.
 */
package com.gallaza.idenfysdk.core.ui.uihelpers;

import android.graphics.RectF;

public class CameraDisplayHelpers {

    /**
     * Part of the view's width left free on each side of the document frame.
     */
    private static final double SIDE_MARGIN = 0.05;

    /**
     * The document frame: centred in a view of width x height, proportions (width to height) wide,
     * as wide as the side margins allow unless the view is too short for that.
     */
    public static RectF getVisibleArea(int width, int height, double proportions) {
        double frameWidth = width * (1 - 2 * SIDE_MARGIN);
        double frameHeight = frameWidth / proportions;
        // The width is fitted first and narrowed when the frame comes out too tall. For a 1000x500
        // view at ratio 1.5, 900x600 is over the height limit of 450, so the frame becomes 675x450
        // at (162.5, 25, 837.5, 475).
        if (frameHeight > height * (1 - 2 * SIDE_MARGIN)) {
            frameHeight = height * (1 - 2 * SIDE_MARGIN);
            frameWidth = frameHeight * proportions;
        }
        float left = (float) ((width - frameWidth) / 2);
        float top = (float) ((height - frameHeight) / 2);
        return new RectF(left, top, width - left, height - top);
    }
}
