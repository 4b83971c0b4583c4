/*
 * WheelView calls this after its current index has changed, passing the old index and the new one.
 */
package com.obnoro.kangxi.business.ui.basic.view.wheel;

/**
 * 滚轮选中项改变的监听器
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
