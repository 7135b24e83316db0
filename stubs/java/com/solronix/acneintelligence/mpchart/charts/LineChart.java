// Part of a small line chart written for this project as a stand-in for the charting library the
// app copied into its own namespace (com.solronix.acneintelligence.mpchart), which is not in the tree
// and not served. Only the members the app (ProfileFragment, ProgressActivity, MyMarkerView) calls.
// LineChart: a View (usable from XML) that draws the x labels (through the axis formatter), the y
// axis labels and grid, and each visible data set as a line (cubic curves in HORIZONTAL_BEZIER mode)
// with circles and value texts. The shown x range is the axis minimum/maximum when set, else the
// data's, cut to setVisibleXRangeMaximum; dragging (when enabled) scrolls it. A tap selects the
// nearest point, tells the OnChartValueSelectedListener and shows the marker above the point; a tap
// on the selected point clears it. Scaling, pinch zoom, drag deceleration and animation are not done.
package com.solronix.acneintelligence.mpchart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solronix.acneintelligence.mpchart.components.AxisBase;
import com.solronix.acneintelligence.mpchart.components.Description;
import com.solronix.acneintelligence.mpchart.components.Legend;
import com.solronix.acneintelligence.mpchart.components.MarkerView;
import com.solronix.acneintelligence.mpchart.components.XAxis;
import com.solronix.acneintelligence.mpchart.components.YAxis;
import com.solronix.acneintelligence.mpchart.data.Entry;
import com.solronix.acneintelligence.mpchart.data.LineData;
import com.solronix.acneintelligence.mpchart.data.LineDataSet;
import com.solronix.acneintelligence.mpchart.highlight.Highlight;
import com.solronix.acneintelligence.mpchart.interfaces.datasets.ILineDataSet;
import com.solronix.acneintelligence.mpchart.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private LineData data;
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawGridBackground;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** How far (in x units) the shown range starts after the chart's x minimum. */
    private float scrollOffset;

    private Entry highlightedEntry;
    private Highlight highlight;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final float density;
    private final int touchSlop;

    // the plot area, computed for each draw and each touch
    private float contentLeft, contentTop, contentRight, contentBottom;
    private float downX, lastX;
    private boolean dragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.rgb(200, 200, 200));
        textPaint.setColor(Color.DKGRAY);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * The coefficient is ignored here, and setScaleEnabled and setPinchZoom below ignore their
     * flags too: the chart never decelerates after a drag and never scales, whereas the library
     * applies each of these settings.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Extra room around the plot, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlightedEntry = null;
        highlight = null;
        notifyDataSetChanged();
    }

    /** Recomputes the ranges after the data changed, and redraws. */
    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        clampScroll();
        invalidate();
    }

    /** The stand-in does not animate: the chart is just drawn again. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        clampScroll();
        invalidate();
    }

    /** highlightValues(null) clears the selection; otherwise selects the point the first names. */
    public void highlightValues(Highlight[] highs) {
        // Only the first highlight is kept, and only if an entry of its data set has exactly that
        // x and y; the library keeps every highlight in the array.
        highlightedEntry = null;
        highlight = null;
        if (highs != null && highs.length > 0 && data != null
                && highs[0].getDataSetIndex() < data.getDataSetCount()) {
            for (Entry e : data.getDataSetByIndex(highs[0].getDataSetIndex()).getValues()) {
                if (e.getX() == highs[0].getX() && e.getY() == highs[0].getY()) {
                    highlightedEntry = e;
                    highlight = highs[0];
                    break;
                }
            }
        }
        invalidate();
    }

    public float getXChartMin() {
        return xAxis.hasCustomMinimum() ? xAxis.getAxisMinimum() : (data != null ? data.getXMin() : 0f);
    }

    public float getXChartMax() {
        return xAxis.hasCustomMaximum() ? xAxis.getAxisMaximum() : (data != null ? data.getXMax() : 0f);
    }

    public float getYChartMin() {
        return axisLeft.hasCustomMinimum() ? axisLeft.getAxisMinimum() : (data != null ? data.getYMin() : 0f);
    }

    public float getYChartMax() {
        return axisLeft.hasCustomMaximum() ? axisLeft.getAxisMaximum() : (data != null ? data.getYMax() : 0f);
    }

    public float getLowestVisibleX() {
        return getXChartMin() + scrollOffset;
    }

    public float getHighestVisibleX() {
        return Math.min(getXChartMax(), getLowestVisibleX() + visibleXRange());
    }

    private float visibleXRange() {
        return Math.min(visibleXRangeMaximum, getXChartMax() - getXChartMin());
    }

    private void clampScroll() {
        float maxOffset = Math.max(0f, getXChartMax() - getXChartMin() - visibleXRange());
        scrollOffset = Math.max(0f, Math.min(scrollOffset, maxOffset));
    }

    private float toPixelX(float x) {
        float range = visibleXRange();
        if (range <= 0)
            return (contentLeft + contentRight) / 2f;
        return contentLeft + (x - getLowestVisibleX()) / range * (contentRight - contentLeft);
    }

    private float toPixelY(float y) {
        float min = getYChartMin(), range = getYChartMax() - min;
        float fraction = range <= 0 ? 0.5f : (y - min) / range;
        if (axisLeft.isInverted())
            return contentTop + fraction * (contentBottom - contentTop);
        return contentBottom - fraction * (contentBottom - contentTop);
    }

    /** Label positions: multiples of a plain step (range / count rounded to 1, 2, 5 ... x 10^n). */
    private static float[] labelPositions(float min, float max, int count) {
        float range = max - min;
        if (range <= 0 || count <= 0)
            return new float[]{min};
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        // Worked example: min 0, max 37, count 6 gives raw 6.17, magnitude 1, step 6 and labels 0,
        // 6, ..., 36, while the library widens that interval to 10 (labels 0, 10, 20, 30), so
        // label spacing can differ from the library's.
        double step = Math.round(raw / magnitude) * magnitude;
        double first = Math.ceil(min / step - 1e-6) * step;
        List<Float> positions = new ArrayList<>();
        for (int i = 0; first + i * step <= max + step * 1e-6; i++)
            positions.add((float) (first + i * step));
        float[] result = new float[positions.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = positions.get(i);
        return result;
    }

    private static String formatNumber(float value) {
        if (value == Math.round(value))
            return String.valueOf(Math.round(value));
        return String.format(Locale.US, "%.1f", value);
    }

    private String axisLabel(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null)
            return axis.getValueFormatter().getFormattedValue(value, axis);
        return formatNumber(value);
    }

    /** The plot area: room for the y labels at the sides and the x labels below (or above). */
    private void computeContentRect() {
        textPaint.setTextSize(axisLeft.getTextSize() * density);
        float yLabelWidth = 0;
        for (float y : labelPositions(getYChartMin(), getYChartMax(), axisLeft.getLabelCount()))
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(formatNumber(y)));
        textPaint.setTextSize(xAxis.getTextSize() * density);
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getFontSpacing() + 4 * density : 0;
        float halfXLabel = xAxis.isEnabled() ? 12 * density : 0;
        contentLeft = getPaddingLeft() + extraLeft * density
                + Math.max(halfXLabel, axisLeft.isEnabled() ? yLabelWidth + 6 * density : 0);
        contentRight = getWidth() - getPaddingRight() - extraRight * density
                - Math.max(halfXLabel, axisRight.isEnabled() ? yLabelWidth + 6 * density : 0);
        contentTop = getPaddingTop() + extraTop * density + 8 * density;
        contentBottom = getHeight() - getPaddingBottom() - extraBottom * density - 4 * density;
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
            contentBottom -= xLabelHeight;
        else
            contentTop += xLabelHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with no entries also shows the no-data text here; the library shows it only when no
        // data object is set, and otherwise draws the empty axes.
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextSize(12 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        clampScroll();
        computeContentRect();
        if (contentRight <= contentLeft || contentBottom <= contentTop)
            return;

        if (drawGridBackground) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, fillPaint);
        }
        drawYAxes(canvas, labelPositions(getYChartMin(), getYChartMax(), axisLeft.getLabelCount()));
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(contentLeft - 6 * density, 0, contentRight + 6 * density, getHeight());
        for (ILineDataSet set : data.getDataSets()) {
            if (set.isVisible())
                drawDataSet(canvas, (LineDataSet) set);
        }
        canvas.restore();

        drawHighlight(canvas);
    }

    private void drawYAxes(Canvas canvas, float[] yLabels) {
        textPaint.setTextSize(axisLeft.getTextSize() * density);
        for (float y : yLabels) {
            float py = toPixelY(y);
            if (axisLeft.isDrawGridLinesEnabled() && (axisLeft.isEnabled() || axisRight.isEnabled()))
                canvas.drawLine(contentLeft, py, contentRight, py, gridPaint);
            float baseline = py + textPaint.getTextSize() / 3f;
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                // Y labels bypass the axis value formatter and go through formatNumber, while the
                // library formats y labels through the axis formatter as it does x labels.
                canvas.drawText(formatNumber(y), contentLeft - 4 * density, baseline, textPaint);
            }
            // The right axis reuses the left axis's labels and range, whereas the library computes
            // a separate range for the right axis.
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(formatNumber(y), contentRight + 4 * density, baseline, textPaint);
            }
        }
        if (axisLeft.isEnabled())
            canvas.drawLine(contentLeft, contentTop, contentLeft, contentBottom, gridPaint);
        if (axisRight.isEnabled())
            canvas.drawLine(contentRight, contentTop, contentRight, contentBottom, gridPaint);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled())
            return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? contentBottom : contentTop;
        canvas.drawLine(contentLeft, axisY, contentRight, axisY, gridPaint);
        textPaint.setTextSize(xAxis.getTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = bottom ? contentBottom + 2 * density - textPaint.ascent()
                : contentTop - 2 * density - textPaint.descent();
        for (float x : labelPositions(getLowestVisibleX(), getHighestVisibleX(), xAxis.getLabelCount())) {
            float px = toPixelX(x);
            if (xAxis.isDrawGridLinesEnabled())
                canvas.drawLine(px, contentTop, px, contentBottom, gridPaint);
            canvas.drawText(axisLabel(xAxis, x), px, baseline, textPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty())
            return;
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float px = toPixelX(entries.get(i).getX()), py = toPixelY(entries.get(i).getY());
            if (i == 0) {
                path.moveTo(px, py);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prevX + px) / 2f;
                path.cubicTo(midX, prevY, midX, py, px, py);
            } else {
                path.lineTo(px, py);
            }
            prevX = px;
            prevY = py;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(prevX, contentBottom);
            fill.lineTo(toPixelX(entries.get(0).getX()), contentBottom);
            fill.close();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(set.getColor());
            fillPaint.setAlpha(85);
            canvas.drawPath(fill, fillPaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, linePaint);

        float radius = set.getCircleRadius() * density;
        textPaint.setTextSize(set.getValueTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            float px = toPixelX(e.getX()), py = toPixelY(e.getY());
            fillPaint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, radius, fillPaint);
            if (set.isDrawCircleHoleEnabled()) {
                fillPaint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, radius / 2f, fillPaint);
            }
            if (set.getValueTextSize() > 0)
                canvas.drawText(formatNumber(e.getY()), px, py - radius - 3 * density, textPaint);
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                icon.setBounds((int) px - w, (int) py - h, (int) px + w, (int) py + h);
                icon.draw(canvas);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlightedEntry == null || data == null || highlight.getDataSetIndex() >= data.getDataSetCount())
            return;
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(highlight.getDataSetIndex());
        float x = highlightedEntry.getX();
        if (!set.isVisible() || !set.isHighlightEnabled() || x < getLowestVisibleX() || x > getHighestVisibleX())
            return;
        float px = toPixelX(x), py = toPixelY(highlightedEntry.getY());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.rgb(255, 187, 115));
        linePaint.setStrokeWidth(density);
        linePaint.setPathEffect(set.getHighlightDashPathEffect());
        Path line = new Path();
        line.moveTo(px, contentTop);
        line.lineTo(px, contentBottom);
        canvas.drawPath(line, linePaint);
        linePaint.setPathEffect(null);
        if (marker != null) {
            marker.refreshContent(highlightedEntry, highlight);
            marker.draw(canvas, px, py);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                computeContentRect();
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean canScroll = getXChartMax() - getXChartMin() > visibleXRange();
                if (dragEnabled && canScroll && !dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && contentRight > contentLeft) {
                    scrollOffset -= (event.getX() - lastX) / (contentRight - contentLeft) * visibleXRange();
                    clampScroll();
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                    selectNearest(event.getX(), event.getY());
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return true;
    }

    private void selectNearest(float touchX, float touchY) {
        Entry nearest = null;
        int nearestSet = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled())
                continue;
            for (Entry e : set.getValues()) {
                if (e.getX() < getLowestVisibleX() || e.getX() > getHighestVisibleX())
                    continue;
                // No maximum distance applies, so any tap picks the nearest visible point; the
                // library selects nothing when the nearest point lies beyond its maximum highlight
                // distance.
                double distance = Math.hypot(toPixelX(e.getX()) - touchX, toPixelY(e.getY()) - touchY);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null || nearest == highlightedEntry) {
            highlightedEntry = null;
            highlight = null;
            invalidate();
            if (selectionListener != null)
                selectionListener.onNothingSelected();
            return;
        }
        highlightedEntry = nearest;
        highlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
        invalidate();
        if (selectionListener != null)
            selectionListener.onValueSelected(nearest, highlight);
    }
}
