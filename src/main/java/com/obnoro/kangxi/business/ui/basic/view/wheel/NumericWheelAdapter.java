/*
 * Maps wheel positions to numbers: position i shows minValue + i, so with 1 and 12 there are 12
 * items and position 0 shows "1".
 */
package com.obnoro.kangxi.business.ui.basic.view.wheel;

/**
 * 滚轮的数字数据: minValue 到 maxValue(包含)
 */
public class NumericWheelAdapter {

    private final int minValue;

    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        return String.valueOf(minValue + index);
    }
}
