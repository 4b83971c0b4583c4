/*
 * A horizontal progress bar drawn by hand: a reached line, the percentage text, then an unreached
 * line. Colours, sizes and text mode are read from XML attributes, with code defaults. onMeasure
 * fixes drawWidth, the width inside the padding, and onDraw positions everything from it, so
 * drawing relies on a measure pass having run first.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.obnoro.kangxi.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {

    /**
     * One Paint is shared by the text and both lines; onDraw resets its colour and stroke width
     * before each use.
     */
    protected Paint paint = new Paint();
    protected int textColor = 0XFF00FF00;
    protected int textSize = spToPx(20);
    protected int textMargin = dipToPx(10);
    protected int reachedBarHeight = dipToPx(2);
    protected int reachedColor = textColor;
    protected int unreachedColor = 0XFFCCCCCC;
    protected int unreachedBarHeight = dipToPx(2);
    protected int drawWidth;
    /**
     * 0 shows the text; any other value hides it. 2 also skips measuring the text and removes the
     * margin, so the lines meet with no gap.
     */
    protected int textMode;
    protected boolean textVisible = true;

    /**
     * 构造方法
     *
     * @param context
     */
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);

        // typedarray取值
        readAttributes(attrs);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.HorizontalProgressBarWithNumber);
        textColor = attributes.getColor(2, 0XFF00FF00);
        textSize = (int) attributes.getDimension(4, textSize);
        reachedColor = attributes
                .getColor(1, textColor);
        unreachedColor = attributes.getColor(
                7, 0XFFCCCCCC);
        reachedBarHeight = (int) attributes.getDimension(
                0, reachedBarHeight);
        unreachedBarHeight = (int) attributes.getDimension(
                6,
                unreachedBarHeight);
        textMargin = (int) attributes.getDimension(
                3, textMargin);

        textMode = attributes.getInt(5, 0);

        // Any nonzero mode turns off text drawing.
        if (textMode != 0)
            textVisible = false;

        attributes.recycle();
    }

    /**
     * get the height of the ProgressBar
     *
     * @param measureSpec measureSpec
     * @return height of the ProgressBar
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // size is precise
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        // otherwise fit the bars and the text, limited by the spec size when AT_MOST
        else {
            float textHeight = (paint.descent() - paint.ascent());
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(
                    Math.max(reachedBarHeight, unreachedBarHeight),
                    Math.abs(textHeight)));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;

    }

    protected int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * draws the reached bar, the progress text and the unreached bar
     *
     * @param canvas canvas
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        canvas.save();
        // The origin is moved to the left padding and the vertical centre, so both lines are drawn
        // at y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean noNeedBg = false;
        float radio = getProgress() * 1.0f / getMax();
        // Example: drawWidth 300 with progress 50 of max 100 gives x = 150.
        float progressPosX = (int) (drawWidth * radio);
        String text = "";
        float textHeight = 0;
        float textWidth = 0;
        if (textMode != 2) {
            text = getProgress() + "%";
            textWidth = paint.measureText(text);
            // Half of descent plus ascent is negative, so drawing at -textHeight puts the text's
            // middle on the bar line.
            textHeight = (paint.descent() + paint.ascent()) / 2;
        }

        // The text is kept inside the bar. With a 30 px text and progress 95 of 100, x = 285 would
        // overflow 300, so it becomes 270 and no unreached line is drawn.
        if (progressPosX + textWidth > drawWidth) {
            progressPosX = drawWidth - textWidth;
            noNeedBg = true;
        }
        if (textMode == 2) {
            // Assigned to the field, so once mode 2 is seen the margin stays zero for every later
            // draw.
            textMargin = 0;
        }
        // The reached line stops half a margin before the text. With x = 150 and a margin of 10 it
        // runs from 0 to 145, and it is skipped when that end is not positive.
        float endX = progressPosX - textMargin / 2;// 绘制hasColor进度
        if (endX > 0) {
            paint.setColor(reachedColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }

        if (textVisible) {
            paint.setColor(textColor);
            canvas.drawText(text, progressPosX, -textHeight, paint);
        }

        if (!noNeedBg) {
            // Continuing the example, the unreached line starts after half the margin plus the
            // text width, at 150 + 5 + 30 = 185, and runs to 300.
            float start = progressPosX + textMargin / 2 + textWidth;// 绘制noColor进度
            paint.setColor(unreachedColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, drawWidth, 0, paint);
        }
        canvas.restore();
    }

    /**
     * 测量控件尺寸并计算可绘制宽度
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The width is always the spec size, whatever the mode; only the height is computed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Computed here after setMeasuredDimension, since onDraw needs the width inside the
        // padding.
        drawWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    //设置当前进度颜色
    public void setProgressReachedColor(int progressReachedColor) {
        // Takes a colour resource id, not a colour value, and resolves it through the resources.
        this.reachedColor = this.getResources().getColor(progressReachedColor);
    }
}
