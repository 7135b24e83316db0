package com.solronix.acneintelligence.Models;

/**
 * One page of the "how it works" carousel: a drawable, a heading and two description lines.
 */
public class ImageDto {

    private int drawableRes;
    private String heading;
    private String desc1;
    private String desc2;

    public ImageDto(int drawableRes, String heading, String desc1, String desc2) {
        this.drawableRes = drawableRes;
        this.heading = heading;
        this.desc1 = desc1;
        this.desc2 = desc2;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }
}
