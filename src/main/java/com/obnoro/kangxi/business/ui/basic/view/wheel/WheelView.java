/*
 * Draws a NumericWheelAdapter as a vertical wheel and turns vertical drags into index changes. A
 * drag adds up in scrollOffset, and each time it passes half an item height, setCurrentItem moves
 * one step and notifies every changing listener. On release the offset returns to 0, so the
 * current item snaps back to the centre. Item height, measured height and drawing all derive from
 * the text size, so they stay in proportion.
 */
package com.obnoro.kangxi.business.ui.basic.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下拖动选择的滚轮: 显示选中项和上下各两项, 选中项后面显示单位
 */
public class WheelView extends View {

    /**
     * Rows drawn: the current one and VISIBLE_ITEMS / 2 = 2 on each side; the measured height is
     * this many item heights.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * 文字大小(像素), 0 时用默认大小
     */
    public int textSize;

    private NumericWheelAdapter adapter;

    /**
     * Index into the adapter, kept within its range by setAdapter and setCurrentItem.
     */
    private int currentItem;

    private String label;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 拖动中还没有换到下一项的距离
     */
    private float scrollOffset;

    private float lastY;

    public WheelView(Context context) {
        super(context);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Clamping keeps the index valid when the new adapter is shorter, e.g. index 20 with 12
        // items becomes 11; it doesn't notify listeners. With an empty adapter it becomes -1, and
        // onDraw then draws nothing.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = adapter.getItemsCount() - 1;
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range or unchanged indexes are ignored, so listeners only hear of real changes.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float getTextSizePx() {
        // A textSize of 0 or below falls back to 18 scaled pixels, which follows the user's font
        // scale.
        return textSize > 0 ? textSize : 18 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float getItemHeight() {
        // Each row is twice the text size, leaving half a text height of space above and below the
        // glyphs.
        return getTextSizePx() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. 36 px text gives 72 px rows and asks for 360 px, which resolveSize lowers when the
        // parent allows less.
        int height = (int) (getItemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        paint.setTextSize(getTextSizePx());
        paint.setTextAlign(Paint.Align.CENTER);
        float itemHeight = getItemHeight();
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the glyphs are centred; with ascent -30 and descent 8 it sits 11 px below
        // mid-height.
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            // Near the ends of the range the missing neighbours are left blank.
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (i == 0) {
                paint.setColor(Color.BLACK);
                if (label != null) {
                    text = text + label;
                }
            } else {
                paint.setColor(Color.GRAY);
            }
            // scrollOffset shifts every row together, so the rows follow the finger between steps.
            canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = getItemHeight();
                // 向下拖过半项选上一项, 向上拖过半项选下一项
                while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                    // Subtracting a full row keeps the text where it was on screen while the index
                    // steps; with 72 px rows a 100 px downward drag steps back once and leaves 28
                    // px. At index 0 the loop stops and the offset keeps growing until release.
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops the partial drag so the current row snaps back to the centre.
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }
}
