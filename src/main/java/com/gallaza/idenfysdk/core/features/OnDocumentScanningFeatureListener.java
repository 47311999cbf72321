/*
 * Three callbacks with no return value: a scanned bitmap, template data as a JSON object, and a
 * back-press flag.
 */
package com.gallaza.idenfysdk.core.features;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Host of the automatic document scanning: it takes the scanned pictures and template data.
 */
public interface OnDocumentScanningFeatureListener {

    void onDocumentPicture(Bitmap bitmap);

    void onTemplateDataBodyConfigured(JSONObject templateData);

    void onDocScanningBackPressed(boolean pressed);
}
