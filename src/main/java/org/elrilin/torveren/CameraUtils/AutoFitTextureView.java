/*
 * Sizes a TextureView to a set width-to-height ratio, or to the size the parent offers when no
 * ratio is set. setAspectRatio stores the ratio and requests a layout, which runs onMeasure again
 * with it.
 */
package org.elrilin.torveren.CameraUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either ratio field means no ratio is set, so onMeasure keeps the offered size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
            Log.d("TextureView asp", "onMeasure: width "+width+" height "+height);
        } else {
            // Picks the side that lets the ratio cover the whole offered area, so the other side
            // can exceed its offer. For example, 1080x1920 at 3:4 gives 1920*3/4 = 1440, which is
            // not below 1080, so the view is measured 1440x1920. Integer division truncates.
            if (width > height * mRatioWidth / mRatioHeight){
                Log.d("TextureView asp", "onMeasure: width "+ width+ " height "+width * mRatioHeight / mRatioWidth);
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            }else {
                Log.d("TextureView asp", "onMeasure: width "+ height * mRatioWidth / mRatioHeight+ " height "+height);
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and turns the ratio off.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

}
