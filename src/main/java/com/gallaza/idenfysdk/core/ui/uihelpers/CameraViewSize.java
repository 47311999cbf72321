/*
 * Fixed width and height of a view, which the capture tests pass with each frame to crop.
 */
package com.gallaza.idenfysdk.core.ui.uihelpers;

/**
 * The size in pixels of the camera preview view.
 */
public class CameraViewSize {

    public final int width;
    public final int height;

    public CameraViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
