// Part of a small line chart written for this project as a stand-in for the charting library the
// app copied into its own namespace (com.solronix.acneintelligence.mpchart), which is not in the tree
// and not served. Only the members the app (ProfileFragment, ProgressActivity, MyMarkerView) calls.
// AxisBase: range, label count and label formatter of an axis. Without setAxisMinimum/Maximum the
// chart uses the data's range.
package com.solronix.acneintelligence.mpchart.components;

import com.solronix.acneintelligence.mpchart.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean customMinimum, customMaximum;
    private float axisMinimum, axisMaximum;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawLimitLinesBehindData;

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public boolean hasCustomMinimum() {
        return customMinimum;
    }

    public boolean hasCustomMaximum() {
        return customMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** About how many labels to show; the spacing is rounded to a plain step (1, 2, 5, 0.5 ...). */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Kept only: no limit lines are added to an axis in this app. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }
}
