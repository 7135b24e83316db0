package com.solronix.acneintelligence.AppUtils;

/**
 * Build-time switches of the app. They are read into fields when screens are created.
 */
public class AppConfig {
    /** Shows the version with "( Test Build )" on the splash screen. */
    public static boolean isDev = false;
    /** true: ProgressActivity shows one overall chart; false: the weekly/monthly chart pages. */
    public static boolean isSingleChartInProgressScreen = false;
    /** Number of sessions (x slots) a chart shows at once. */
    public static int maximumXValuesDisplayInChart = 7;
    /** true: the profile chart plots every session and scrolls; false: the last sessions only. */
    public static boolean isScrollableChartInProfileScreen = false;
    /** Shows the live image-quality message over the camera preview. */
    public static boolean isIQCDisplayed = true;
    /** Shows the reason when a captured image is rejected. */
    public static boolean isRejectionMessageToBeDisplayed = true;
}
