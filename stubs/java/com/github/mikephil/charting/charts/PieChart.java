// Stand-in for MPAndroidChart's PieChart: keeps the slices it is given and draws them plainly as arcs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean usePercentValues = false;
    private boolean drawEntryLabels = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    /**
     * The flag is ignored in this stub, which never draws centre text; MPAndroidChart's PieChart
     * draws its centre text when this is enabled.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /**
     * Ignored here, so this stub never turns on touch; in MPAndroidChart this switches turning the
     * chart by touch on or off.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getValues();
        float sum = data.getYValueSum();
        float width = getWidth();
        float height = getHeight() - legendHeight();
        float radius = Math.min(width, height) / 2f - dp(10f);
        if (radius <= 0f || sum <= 0f) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f * phaseX;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
            labels.add(entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel());
            colors.add(set.getColor(i));
        }
        float hole = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        if (drawHole && transparentCircleRadiusPercent > holeRadiusPercent) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
        }
        if (hole > 0f) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / sum * 360f * phaseX;
            double middle = Math.toRadians(angle + sweep / 2f);
            float textRadius = (radius + hole) / 2f;
            float x = cx + (float) Math.cos(middle) * textRadius;
            float y = cy + (float) Math.sin(middle) * textRadius;
            if (set.isDrawValuesEnabled() && entry.getValue() > 0f) {
                float value = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(set.formatValue(value, entry, 0), x, y, textPaint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                textPaint.setTextSize(dp(10f));
                textPaint.setColor(Color.WHITE);
                canvas.drawText(entry.getLabel(), x, y + dp(12f), textPaint);
            }
            angle += sweep;
        }
        drawLegend(canvas, labels, colors);
    }
}
