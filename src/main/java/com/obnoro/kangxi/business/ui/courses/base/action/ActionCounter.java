/*
 * Tallies heart-rate readings for one action: update keeps the first nonzero value, overwrites
 * totalValue with the latest value, counts calls and stores the action id, group and times.
 * getDuration computes (totalValue / (count * 10)) * 60 with integer division, so a count of 0
 * throws ArithmeticException.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

public class ActionCounter {

    public int firstValue;
    public int totalValue ;
    public int count;
    public int lastValue;
    public int lastGroup;
    public int lastTimes;

    public int getDuration() {
        int avg = totalValue / (count * 10);
        return avg * 60;
    }

    public void update(int value , int actionId , int group , int times) {
        this.lastValue = actionId;
        this.lastGroup = group;
        this.lastTimes = times;
        if (firstValue == 0) {
            firstValue = value;
        }
        totalValue = value;
        count++;
    }
}
