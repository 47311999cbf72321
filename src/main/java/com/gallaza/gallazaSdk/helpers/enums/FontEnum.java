/*
 * DEFAULT_BOLD maps to Typeface.DEFAULT_BOLD; every other constant maps to Typeface.DEFAULT.
 */
package com.gallaza.gallazaSdk.helpers.enums;

import android.graphics.Typeface;

/**
 * The SDK's own fonts, used where the settings give no custom font.
 */
public enum FontEnum {
    DEFAULT,
    DEFAULT_BOLD;

    public Typeface getTypeface() {
        return this == DEFAULT_BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
}
