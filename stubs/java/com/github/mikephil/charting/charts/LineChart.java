// Stand-in for MPAndroidChart's LineChart: keeps the lines and axes it is given and draws them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * This starts true here, while the library's line chart draws no grid background until it is
     * turned on.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private final RectF content = new RectF();
    private float xMin, xMax;
    private final float[][] yRange = new float[2][];

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public LineData getLineData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /**
     * The argument is ignored because this stub has no zooming, while the library turns zoom on
     * double tap on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    private YAxis axis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y, YAxis.AxisDependency dependency) {
        float[] r = yRange[dependency.ordinal()];
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    /** Works out the value ranges and the drawing area; false when there is nothing to draw. */
    private boolean computeRanges() {
        float[] all = data.getRange(null);
        if (all == null) {
            return false;
        }
        xMin = xAxis.resolveMinimum(all[0]);
        xMax = xAxis.resolveMaximum(all[1]);
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            float[] r = data.getRange(dependency);
            if (r == null) {
                r = all;
            }
            float min = axis(dependency).resolveMinimum(r[2]);
            float max = axis(dependency).resolveMaximum(r[3]);
            // A flat range grows only upward by one here; the library's y axis widens it by one
            // both ways.
            if (max <= min) {
                max = min + 1f;
            }
            yRange[dependency.ordinal()] = new float[]{min, max};
        }
        textPaint.setTextSize(dp(Math.max(axisLeft.getTextSize(), axisRight.getTextSize())));
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? labelWidth(axisLeft, 0) : dp(10f);
        float right = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? labelWidth(axisRight, 1) : dp(10f);
        float xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) * 1.6f : 0f;
        float top = dp(10f) + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabels : 0f);
        float bottom = dp(5f) + (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabels : 0f) + legendHeight();
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        return content.width() > 0 && content.height() > 0;
    }

    private float labelWidth(YAxis axis, int range) {
        float width = 0f;
        for (float v : axisValues(axis, yRange[range][0], yRange[range][1])) {
            width = Math.max(width, textPaint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return width + dp(10f);
    }

    /** The label values of an axis between min and max, spread by its label count and granularity. */
    private List<Float> axisValues(AxisBase axis, float min, float max) {
        // Ticks start at min itself and step by the raw or granularity-rounded interval. The
        // library instead rounds the interval to a significant figure and places ticks at its
        // multiples, so labels here can fall on uneven values.
        List<Float> values = new ArrayList<>();
        int count = Math.max(2, axis.getLabelCount());
        float step = (max - min) / (count - 1);
        if (!axis.isForceLabelsEnabled() && axis.getGranularity() > 0f) {
            step = Math.max(axis.getGranularity(), (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity());
        }
        for (int i = 0; i < count * 4 && min + i * step <= max + step / 1000f; i++) {
            values.add(min + i * step);
        }
        return values;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (!computeRanges()) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);
        drawXAxis(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp(1f));
            canvas.drawRect(content, paint);
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = (LineDataSet) sets.get(i);
            drawDataSet(canvas, set, i);
            if (set.getLabel() != null && set.getLabel().length() > 0 && set.getFormSize() > 0f) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
        drawHighlight(canvas);
        drawLegend(canvas, labels, colors);
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] r = yRange[axis.getAxisDependency().ordinal()];
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float lineX = left ? content.left : content.right;
        List<Float> values = axisValues(axis, r[0], r[1]);
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < values.size(); i++) {
            float y = py(values.get(i), axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                strokePaint(axis.getGridColor(), 1f, axis.getGridDash());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled() && (i < values.size() - 1 || axis.isDrawTopYLabelEntryEnabled())) {
                String label = axis.getValueFormatter().getFormattedValue(values.get(i), axis);
                canvas.drawText(label, left ? lineX - dp(5f) : lineX + dp(5f), y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && r[0] <= 0f && r[1] >= 0f) {
            strokePaint(axis.getZeroLineColor(), axis.getZeroLineWidth(), null);
            float y = py(0f, axis.getAxisDependency());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            strokePaint(axis.getAxisLineColor(), axis.getAxisLineWidth(), null);
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : axisValues(xAxis, xMin, xMax)) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                strokePaint(xAxis.getGridColor(), 1f, xAxis.getGridDash());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float y = bottom ? lineY + textPaint.getTextSize() * 1.2f : lineY - textPaint.getTextSize() * 0.4f;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x, y, textPaint);
                canvas.restore();
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            strokePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth(), null);
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
    }

    private void strokePaint(int color, float width, float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(width));
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, 0f));
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index) {
        List<Entry> shown = new ArrayList<>();
        float limit = xMin + (xMax - xMin) * phaseX;
        for (Entry e : set.getValues()) {
            if (e.getX() <= limit) {
                shown.add(e);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        YAxis.AxisDependency dependency = set.getAxisDependency();
        Path line = new Path();
        for (int i = 0; i < shown.size(); i++) {
            float x = px(shown.get(i).getX());
            float y = py(shown.get(i).getY(), dependency);
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float prevX = px(shown.get(i - 1).getX());
                float prevY = py(shown.get(i - 1).getY(), dependency);
                float midX = (prevX + x) / 2f;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled() && shown.size() > 1) {
            Path fill = new Path(line);
            // The fill always closes at the bottom of the drawing area. The library closes it at
            // the line its fill formatter gives, which by default is zero when the set's values
            // cross it.
            fill.lineTo(px(shown.get(shown.size() - 1).getX()), content.bottom);
            fill.lineTo(px(shown.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            int saveId = canvas.save();
            canvas.clipPath(fill);
            if (drawable != null) {
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
            } else {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                // Without a drawable the fill takes the line colour here; the library fills with
                // its separate fill colour at the same alpha of 85.
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawRect(content, paint);
            }
            canvas.restoreToCount(saveId);
        }
        strokePaint(set.getColor(), set.getLineWidth(), null);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : shown) {
            float x = px(e.getX());
            float y = py(e.getY(), dependency);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.getCircleHoleRadius() > 0f && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(set.formatValue(e.getY(), e, index), x, y - dp(set.getCircleRadius() + 4f), textPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(highlighted.getDataSetIndex());
        if (set == null) {
            return;
        }
        float x = px(highlighted.getX());
        float y = py(highlighted.getY(), set.getAxisDependency());
        strokePaint(Color.rgb(255, 187, 115), 1f, null);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (marker != null) {
            marker.draw(canvas, x, y);
        }
    }

    /** A touch highlights the entry nearest in x of the first highlightable line. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only set a highlight here, with no drag, pan or zoom; the library also picks the
        // closest entry across all highlightable sets rather than from the first set only.
        if (!touchEnabled || data == null || content.width() <= 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchedX = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
            List<ILineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                LineDataSet set = (LineDataSet) sets.get(i);
                if (!set.isHighlightEnabled() || set.getEntryCount() == 0) {
                    continue;
                }
                Entry nearest = set.getValues().get(0);
                for (Entry e : set.getValues()) {
                    if (Math.abs(e.getX() - touchedX) < Math.abs(nearest.getX() - touchedX)) {
                        nearest = e;
                    }
                }
                highlighted = new Highlight(nearest.getX(), nearest.getY(), i);
                if (marker != null) {
                    marker.refreshContent(nearest, highlighted);
                }
                invalidate();
                break;
            }
        }
        return true;
    }
}
