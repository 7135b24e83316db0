/*
 * Records where a captured image was saved, its name, orientation, camera facing, and whether
 * quality checking is required; only the last can be changed after construction.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BTBPCaptureResult implements Serializable {

    private int cameraFacing;
    private String imageName;
    private String imagePath;
    private int orientation;
    private boolean isIQCRequired;

    /**
     * Parameter order is imagePath then imageName, the reverse of the field order; both are
     * Strings, so swapping them still compiles.
     */
    public BTBPCaptureResult(String imagePath, String imageName, int orientation, int cameraFacing, boolean isIQCRequired) {
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.orientation = orientation;
        this.cameraFacing = cameraFacing;
        this.isIQCRequired = isIQCRequired;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isIQCRequired() {
        return isIQCRequired;
    }

    public void setIsIQCRequired(boolean IsIQCRequired) {
        this.isIQCRequired = IsIQCRequired;
    }

}
