// Part of a small line chart written for this project as a stand-in for the charting library the
// app copied into its own namespace (com.solronix.acneintelligence.mpchart), which is not in the tree
// and not served. Only the members the app (ProfileFragment, ProgressActivity, MyMarkerView) calls.
// Description: the chart's description text; this chart draws none, the app turns it off.
package com.solronix.acneintelligence.mpchart.components;

public class Description extends ComponentBase {
}
