/*
 * Supplies thirteen numeric thresholds in one fixed order. getIQCConfig picks one entry from each
 * table below by a fixed index, and getMirrorBasedIQCConfig returns fixed literals in the same
 * order.
 */
package org.elrilin.torveren.CameraUtils;

public class IQCConfig {

    /**
     * Each table holds the candidate values for one threshold, and only the entry chosen by its
     * index in getIQCConfig is returned.
     */
    private static double[] faceSizeAway = {7,8,9,0};
    private static double[] faceSizeClose = {26,28,30,100};
    /**
     * This table has three entries, so its index must stay between 0 and 2, while the other tables
     * allow 0 to 3.
     */
    private static double[] facePosition = {0,5,10};
    private static double[] headTilt = {10,20,30,100};
    private static double[] darkEnvironment = {81,70,60,100};
    /**
     * Float literals widen to double, so 2.2f reaches callers as about 2.2000000477 rather than
     * exactly 2.2.
     */
    private static double[] contrast = {1.4f,2.2f,50,0};
    private static double[] headUpDown = {10,15,20,100};
    private static double[] faceTilt = {20,30,60,100};
    private static double[] foreheadGradient = {50,20,11.5f,100};
    private static double[] cheekGradient = {55,35,21,100};
    private static double[] topToBottomGradient = {85,70,30,100};
    private static double[] foreheadShine = {50,30,10,100};
    private static double[] mouthOpen = {30,40,50,100};

    public static double[] getIQCConfig(){
        // Position k selects from the k-th table in return order, and these indices give 8, 28, 5,
        // 20, 70, 2.2f, 15, 30, 20, 35, 70, 30 and 100.
        int[] index = {1,1,1,1,1,1,1,1,1,1,1,1,3};
        return new double[]{
                faceSizeAway[index[0]],
                faceSizeClose[index[1]],
                facePosition[index[2]],
                headTilt[index[3]],
                darkEnvironment[index[4]],
                contrast[index[5]],
                headUpDown[index[6]],
                faceTilt[index[7]],
                foreheadGradient[index[8]],
                cheekGradient[index[9]],
                topToBottomGradient[index[10]],
                foreheadShine[index[11]],
                mouthOpen[index[12]],
        };
    }

    public static double[] getMirrorBasedIQCConfig(){
        return new double[]{
                15, // faceSizeAway
                30, // faceSizeClose
                7, // facePosition
                20, // headTilt
                70, // darkEnvironment
                2.2, // contrast
                10, // headUpDown
                30, // faceTilt
                20, // foreheadGradient
                35, // cheekGradient
                70, // topToBottomGradient
                30, // foreheadShine
                90, // mouthOpen
        };
    }
}
