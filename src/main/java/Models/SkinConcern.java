/*
 * Holds one skin concern for display: a name, a concernBTBPName, a description, an image and a
 * position, plus three severity ints (current, treated and untreated) alongside treated and
 * untreated image strings. It has only the implicit no-arg constructor, so every String starts
 * null and every int starts 0 until a setter runs. Nothing ties the three severities to each
 * other.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SkinConcern implements Serializable {
    /**
     * The only capitalized field; its setter assigns it without this. because the parameter name
     * differs in case.
     */
    private String UnTreatedImage;
    private String concernBTBPName;
    private String concernImage;
    private String concernName;
    private int concernSeverity;
    private String description;
    /**
     * Defaults to 0, so an unset position cannot be told apart from an explicit position of 0.
     */
    private int position;
    private int treatedConcernSeverity;
    private String treatedImage;
    private int untreatedConcernSeverity;


    public String getConcernBTBPName() {
        return concernBTBPName;
    }

    public String getConcernImage() {
        return concernImage;
    }

    public String getConcernName() {
        return concernName;
    }

    public int getConcernSeverity() {
        return concernSeverity;
    }

    public String getDescription() {
        return description;
    }

    public int getPosition() {
        return position;
    }

    public int getTreatedConcernSeverity() {
        return treatedConcernSeverity;
    }

    public String getTreatedImage() {
        return treatedImage;
    }

    public String getUnTreatedImage() {
        return UnTreatedImage;
    }

    public int getUntreatedConcernSeverity() {
        return untreatedConcernSeverity;
    }

    public void setConcernBTBPName(String concernBTBPName) {
        this.concernBTBPName = concernBTBPName;
    }

    public void setConcernImage(String concernImage) {
        this.concernImage = concernImage;
    }

    public void setConcernName(String concernName) {
        this.concernName = concernName;
    }

    public void setConcernSeverity(int concernSeverity) {
        this.concernSeverity = concernSeverity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTreatedConcernSeverity(int treatedConcernSeverity) {
        this.treatedConcernSeverity = treatedConcernSeverity;
    }

    public void setTreatedImage(String treatedImage) {
        this.treatedImage = treatedImage;
    }

    public void setUnTreatedImage(String unTreatedImage) {
        UnTreatedImage = unTreatedImage;
    }

    public void setUntreatedConcernSeverity(int untreatedConcernSeverity) {
        this.untreatedConcernSeverity = untreatedConcernSeverity;
    }
}
