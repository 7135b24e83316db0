/*
 * Holds the details of a rejected analysis: a title, message text, the image path, and an optional
 * rejection code and image string, kept Serializable so the whole object can be passed between
 * components.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AnalysisFailure implements Serializable {
    /**
     * Neither constructor sets this, so it stays null until setImageBytes is called.
     */
    private String imageBytes;
    private String imagePath;
    private String responseContent;
    private String responseTitle;
    private int rejectionCode;

    /**
     * Leaves rejectionCode at 0, so a failure built this way can't be told apart from one given an
     * explicit code of 0.
     */
    public AnalysisFailure(String responseTitle, String responseContent, String imagePath) {
        this.responseTitle = responseTitle;
        this.responseContent = responseContent;
        this.imagePath = imagePath;
    }

    public String getImageBytes() {
        return imageBytes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getRejectionCode() {
        return rejectionCode;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public String getResponseTitle() {
        return responseTitle;
    }

    public void setImageBytes(String imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setRejectionCode(int rejectionCode) {
        this.rejectionCode = rejectionCode;
    }

    public AnalysisFailure(String responseTitle, String responseContent, String imagePath, int rejectionCode) {
        this.responseTitle = responseTitle;
        this.responseContent = responseContent;
        this.imagePath = imagePath;
        this.rejectionCode = rejectionCode;
    }
}
