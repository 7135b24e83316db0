// Part of a small line chart written for this project as a stand-in for the charting library the
// app copied into its own namespace (com.solronix.acneintelligence.mpchart), which is not in the tree
// and not served. Only the members the app (ProfileFragment, ProgressActivity, MyMarkerView) calls.
// ComponentBase: what every chart component has: on/off, text size (dp) and typeface.
package com.solronix.acneintelligence.mpchart.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
