/*
 * Draws a horizontal reference bar for one measured value. The bar is split into three zones when
 * only the two normal bounds are set, or five zones when outer min and max are set too. Each zone
 * is captioned below the bar and each bound's number is printed above it. The zone holding the
 * current value is painted in the marker color, and a ring marks the value itself. onMeasure
 * records the bar geometry and calls prepareAxis, which lets computeZones fill the labels, bounds,
 * scale and zone index that onDraw reads.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.text.DecimalFormat;

public class MyMedicalExaminationReportAxisView extends View {
    /**
     * One caption per zone, picked from zoneLabels by computeZones.
     */
    private String[] labels;
    /**
     * Boundary values printed above the bar; always one fewer than the zones.
     */
    private float[] axisValues;
    /**
     * Pixels per unit of the measured quantity: a value v sits at x = barLeft + (v - axisMin) *
     * scale.
     */
    private double scale;
    /**
     * axisMin and axisMax are the values at the left and right ends of the bar. They lie beyond
     * the outermost bounds so the outer zones have width.
     */
    private double axisMin;
    private double axisMax;
    private int barWidth;
    private int barLeft;
    private int barTop;
    /**
     * Per zone, the start and end x offsets from barLeft; the first zone starts at 0 and the last
     * ends at barWidth.
     */
    private float[][] segmentBounds;
    private int fontColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    /**
     * Fills the whole bar under the highlighted zone; markerColor is used for that zone and for
     * the ring outline.
     */
    private int barColor = 0x8faaaaaa;
    private int markerColor = 0xffff3600;
    private int backgroundColor = 0xffffffff;
    /**
     * Marks a value as unset; bounds are compared to it with ==, so a bound set to exactly -1999
     * also reads as unset.
     */
    private final int invalidValue = -1999;
    /**
     * prepareAxis overwrites this with 3 or 5 before computeZones reads it.
     */
    private int segmentCount = 4;
    private final int defaultSegmentCount = 6;

    private double normalMax = invalidValue;
    private double normalMin = invalidValue;
    private double max = invalidValue;
    private double min = invalidValue;
    /**
     * Index into segmentBounds of the zone to highlight; stays 0 until computeZones runs.
     */
    private int zoneIndex = 0;
    private int labelOffset = 30;
    private double currentValue = invalidValue;
    /**
     * Bar thickness in pixels, also used as the gap between the bar top and the numbers above it.
     */
    private int barHeight = 6;
    private final String[] zoneLabels = new String[]{"低", "偏低", "标准", "偏高", "高"};
    /**
     * Becomes true once both normal bounds are set; nothing here sets it back.
     */
    private boolean hasRange = false;
    private DecimalFormat formatter = new DecimalFormat();
    private Context context;
    private Paint paint;
    private float textSize;

    public MyMedicalExaminationReportAxisView(Context context) {
        this(context, null);
    }

    public MyMedicalExaminationReportAxisView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMedicalExaminationReportAxisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Attributes are read by index: 0 is the text color and 1 an integer size run through
        // dpToPx, with defaults gray and 15.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.DataAxisView);
        fontColor = styles.getInteger(0, Color.GRAY);
        textSize = CommonUtils.dpToPx(this.context, styles.getInteger(1, 15));
        styles.recycle();
        // Prints up to three decimals with no trailing zeros, e.g. 4.0 gives "4" and 3.25 gives
        // "3.25".
        formatter.applyPattern("0.###");
    }

    /**
     * Takes the given size under EXACTLY, otherwise 75 px capped by an AT_MOST limit; e.g. AT_MOST
     * 60 gives 60, UNSPECIFIED gives 75.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(75, specSize);
        } else {
            result = 75;
        }
        return result;
    }

    private void drawBackground(Canvas canvas) {
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * Same rule as measureHeight, so a wrap_content width leaves at most 75 px for the bar before
     * padding.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(75, specSize);
        } else {
            result = 75;
        }
        return result;
    }

    /**
     * Fills labels, axisValues, zoneIndex, axisMin, axisMax, scale and segmentBounds from the
     * bounds, the current value and barWidth. barWidth must already be measured.
     */
    private void computeZones() {
        int totalZonesCount = zoneLabels.length;
        // Stride through the five labels. Three zones gives 5-3=2, picking indices 0, 2 and 4.
        // Five zones gives 0, which is replaced by 1 to pick all five; without that guard every
        // caption would be index 0.
        int labelPickCount = totalZonesCount - segmentCount == 0 ? 1 : totalZonesCount - segmentCount;
        try {

            this.labels = new String[segmentCount];
            this.axisValues = new float[(segmentCount - 1)];

            for (int i = 0; i < labels.length; i++) {
                this.labels[i] = zoneLabels[i * labelPickCount];
            }

            // 检测区域的极值点分界线是2条的情况
            if (axisValues.length == 2) {
                this.axisValues[0] = (float) this.normalMin;
                this.axisValues[1] = (float) this.normalMax;

                // A value equal to either normal bound counts as inside the normal zone.
                if (currentValue < normalMin) {
                    zoneIndex = 0;// 当前值低于最小值
                } else if (currentValue > normalMax) {
                    zoneIndex = 2;// 当前值高于最大值
                } else {
                    zoneIndex = 1;// 当前值于最小值和最大值之间
                }

                // Each outer zone is twice the normal range wide, so the bar spans five ranges.
                // Example: normalMin 4, normalMax 6, barWidth 500 gives axisMin 0, axisMax 10,
                // scale 50 and bounds [0,200], [200,300], [300,500].
                axisMin = normalMin - (normalMax - normalMin) * 2;
                axisMax = normalMax + (normalMax - normalMin) * 2;
                scale = this.barWidth / ((normalMax - normalMin) * 5);

                segmentBounds = new float[segmentCount][2];
                segmentBounds[0][0] = 0;
                segmentBounds[0][1] = (float) ((normalMin - axisMin) * scale);
                segmentBounds[1][0] = (float) ((normalMin - axisMin) * scale);
                segmentBounds[1][1] = (float) ((normalMax - axisMin) * scale);
                segmentBounds[2][0] = (float) ((normalMax - axisMin) * scale);
                segmentBounds[2][1] = barWidth;


                // 检测区域的极值点分界线是4条的情况
            } else if (axisValues.length == 4) {
                this.axisValues[0] = (float) this.min;
                this.axisValues[1] = (float) this.normalMin;
                this.axisValues[2] = (float) this.normalMax;
                this.axisValues[3] = (float) this.max;

                // Ties go to the lower zone except at normalMax: a value equal to min or normalMin
                // is zone 1, equal to normalMax is zone 2, and equal to max is zone 3.
                if (currentValue < min) {
                    zoneIndex = 0;// 当前值低于最小值
                } else if (currentValue >= min && currentValue <= normalMin) {
                    zoneIndex = 1;// 当前值于最小值和偏低值之间
                } else if (currentValue > normalMin && currentValue <= normalMax) {
                    zoneIndex = 2;// 当前值于偏低值和偏高值之间
                } else if (currentValue > normalMax && currentValue <= max) {
                    zoneIndex = 3;// 当前值于偏高值和最大值之间
                } else {
                    zoneIndex = 4;// 当前值高于最大值
                }

                // Adds 20% of (max - min) on each side, so the bar covers 1.4 times the range.
                // Example: min 0, max 10, normalMin 4, normalMax 6, barWidth 700 gives axisMin -2,
                // scale 50 and bounds [0,100], [100,300], [300,400], [400,600], [600,700].
                this.axisMin = min - (max - min) * 0.2;
                this.axisMax = max + (max - min) * 0.2;
                this.scale = this.barWidth / ((max - min) * 0.2 * 2 + (max - min));
                segmentBounds = new float[segmentCount][2];
                segmentBounds[0][0] = 0;
                segmentBounds[0][1] = (float) ((min - axisMin) * scale);
                segmentBounds[1][0] = (float) ((min - axisMin) * scale);
                segmentBounds[1][1] = (float) ((normalMin - axisMin) * scale);
                segmentBounds[2][0] = (float) ((normalMin - axisMin) * scale);
                segmentBounds[2][1] = (float) ((normalMax - axisMin) * scale);
                segmentBounds[3][0] = (float) ((normalMax - axisMin) * scale);
                segmentBounds[3][1] = (float) ((max - axisMin) * scale);
                segmentBounds[4][0] = (float) ((max - axisMin) * scale);
                segmentBounds[4][1] = barWidth;
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the arrays may be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Text is drawn in the paint's current style. onDraw runs drawBackground first, which sets
     * FILL, so the captions and numbers come out solid.
     */
    private void drawLabels(Canvas canvas) {

        paint.setColor(fontColor);
        paint.setTextSize(textSize);

        //显示区间
        for (int i = 0; i < labels.length; i++) {
            float textWidth = paint.measureText(labels[i]);
            // Centers the caption on its zone; e.g. zone [200,300] with text 40 px wide gives x =
            // barLeft + 230.
            float fontX = barLeft + (segmentBounds[i][0] + segmentBounds[i][1] - textWidth) / 2.0f;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The baseline is labelOffset plus the ascent-minus-descent height below the bar's
            // bottom edge.
            float fontY = barTop + barHeight + labelOffset + (Math.abs(metrics.ascent) - metrics.descent);
            canvas.drawText(labels[i], fontX, fontY, paint);
        }

        paint.setColor(fontColor);
        paint.setTextSize(textSize);
        //显示值
        for (int i = 0; i < axisValues.length; i++) {
            float textWidth = paint.measureText(formatter.format(axisValues[i]));
            // Centers each number on its bound; e.g. value 4 with axisMin 0 and scale 50 gives x =
            // barLeft + 200 - width/2.
            float fontX = (float) (barLeft + ((axisValues[i] - this.axisMin) * scale - (textWidth/2.0f)));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The baseline sits barHeight plus the ascent-minus-descent height above the bar's
            // top.
            float fontY = barTop - barHeight - (Math.abs(metrics.ascent) - metrics.descent);
            canvas.drawText(formatter.format(axisValues[i]), fontX, fontY, paint);
        }

    }

    private void drawMarker(Canvas canvas) {
        // Integer division, so an odd height rounds the center down.
        float fontY = this.getHeight() / 2;
        // clamp the marker position to the visible axis range
        double markerValue = this.currentValue;
        if (markerValue < this.axisMin) {
            markerValue = this.axisMin;
        } else if (markerValue > this.axisMax) {
            markerValue = this.axisMax;
        }
        // Example: axis 0..10 and current value 15 clamp to 10, placing the ring at barLeft +
        // barWidth.
        float fontX = (float) (barLeft + ((markerValue - this.axisMin) * this.scale));
        // A white disc of radius 6 is drawn first, then a 2 px ring in markerColor, so the bar
        // under the ring is hidden. The paint is left in STROKE style, which drawBackground resets
        // on the next draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(fontX, fontY, 6, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(markerColor);
        canvas.drawCircle(fontX, fontY, 6, paint);
    }

    /**
     * The full bar is painted first and the current zone over it; reversing the order would hide
     * the highlight.
     */
    private void drawZoneBars(Canvas canvas) {
        paint.setColor(barColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(barLeft, barTop, barLeft + barWidth,
                barTop + barHeight, paint);

        paint.setColor(markerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(barLeft + segmentBounds[zoneIndex][0], barTop, barLeft
                + segmentBounds[zoneIndex][1], barTop + barHeight, paint);
    }

    /**
     * Returns without setting hasRange while either normal bound is unset. It uses three zones if
     * min or max is unset and five when all four are set.
     */
    public void prepareAxis() {
        try {
            if (this.normalMax == invalidValue || this.normalMin == invalidValue) {
                return;
            } else {
                hasRange = true;
            }

            if (this.max == invalidValue || this.min == invalidValue) {
                segmentCount = 3;
                computeZones();
                return;
            }

            segmentCount = 5;
            computeZones();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public double getNormalMax() {
        return normalMax;
    }

    public double getNormalMin() {
        return normalMin;
    }

    /**
     * The background is always drawn. Labels, bars and marker are drawn only after prepareAxis has
     * found both normal bounds, with the marker last so the ring sits on top of the bar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        if (!hasRange) {
            return;
        }
        drawLabels(canvas);
        drawZoneBars(canvas);
        drawMarker(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // The bar spans the width between the paddings and is centered vertically; e.g. height 75
        // and barHeight 6 give barTop 34.
        barWidth = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        barLeft = getPaddingLeft();
        barTop = (this.getMeasuredHeight() - barHeight) / 2;
        // Zones are recomputed on each measure pass so they follow the newly measured width.
        prepareAxis();
    }

    /**
     * The setters only store values and request no layout or redraw. New values show only after
     * prepareAxis runs again, for example on the next measure pass, and the view redraws.
     */
    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Converted with dpToPx like the XML attribute; the new size is used on the next draw.
     */
    public void setFontSizeSP(int textSize) {
        this.textSize = CommonUtils.dpToPx(this.context, textSize);
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setNormalMax(double normalMax) {
        this.normalMax = normalMax;
    }

    public void setNormalMin(double normalMin) {
        this.normalMin = normalMin;
    }
}
