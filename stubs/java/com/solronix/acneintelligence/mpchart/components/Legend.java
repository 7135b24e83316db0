// Part of a small line chart written for this project as a stand-in for the charting library the
// app copied into its own namespace (com.solronix.acneintelligence.mpchart), which is not in the tree
// and not served. Only the members the app (ProfileFragment, ProgressActivity, MyMarkerView) calls.
// Legend: its settings are kept only; this chart draws no legend (the app's legends are blank or
// off, and ProgressActivity draws its own legend rows).
package com.solronix.acneintelligence.mpchart.components;

public class Legend extends ComponentBase {

    public enum LegendForm { NONE, SQUARE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
