// Stand-in for MPAndroidChart's Chart: a plain view that keeps its data, legend and description and draws them.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class Chart<T> extends ViewGroup {

    protected T data;
    private String noDataText = "No chart data available.";
    private Description description = new Description();
    private Legend legend = new Legend();
    protected MarkerView marker;
    protected boolean touchEnabled = true;
    protected Highlight highlighted;
    /** Share of the x range drawn so far; below 1 while an animation runs. */
    protected float phaseX = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the no-data text shows until new data is set. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // Only x is animated here, for the longer of the two durations; the library runs a
        // separate y animation with its own duration.
        animateX(Math.max(durationMillisX, durationMillisY));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Children are left unplaced here, whereas the library's chart lays each child out over the
     * whole view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas);
        if (description.isEnabled() && description.getText().length() > 0) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(5f), getHeight() - dp(5f), textPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** Height the legend takes at the top or bottom, 0 when it is off or drawn inside. */
    protected float legendHeight() {
        // This is always one line of text, whatever the entry count or orientation; the library
        // sizes this space from the laid-out legend.
        return legend.isEnabled() && !legend.isDrawInsideEnabled() ? dp(legend.getTextSize()) * 1.8f : 0f;
    }

    /** Draws one form and name per series in a row or column at the legend's place. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!legend.isEnabled() || labels.isEmpty()) {
            return;
        }
        float textSize = dp(legend.getTextSize());
        float form = dp(legend.getFormSize());
        textPaint.setTextSize(textSize);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float lineHeight = textSize * 1.2f + dp(legend.getYEntrySpace());
        float rowWidth = 0f;
        for (String label : labels) {
            rowWidth = vertical ? Math.max(rowWidth, form + dp(4f) + textPaint.measureText(label))
                    : rowWidth + form + dp(4f) + textPaint.measureText(label) + dp(legend.getXEntrySpace());
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - rowWidth - dp(5f)
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (getWidth() - rowWidth) / 2f : dp(5f);
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? dp(legend.getYOffset()) + textSize
                : getHeight() - dp(legend.getYOffset()) - (vertical ? lineHeight * (labels.size() - 1) : 0f);
        for (int i = 0; i < labels.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, y - textSize / 3f - dp(1f), x + form, y - textSize / 3f + dp(1f), paint);
            } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, y - textSize / 3f, form / 2f, paint);
            } else {
                canvas.drawRect(x, y - textSize / 3f - form / 2f, x + form, y - textSize / 3f + form / 2f, paint);
            }
            canvas.drawText(labels.get(i), x + form + dp(4f), y, textPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += form + dp(4f) + textPaint.measureText(labels.get(i)) + dp(legend.getXEntrySpace());
            }
        }
    }
}
