package org.elrilin.torveren.CustomViews;

import android.graphics.Typeface;

/**
 * CustomTypefaceSpan without a family name.
 */
public class CustomTFSpan extends CustomTypefaceSpan {

    public CustomTFSpan(Typeface type) {
        super("", type);
    }
}
