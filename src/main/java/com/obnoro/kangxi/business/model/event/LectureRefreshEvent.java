/*
 * Event holding a public int flag that asks the video lecture list to refresh.
 */
package com.obnoro.kangxi.business.model.event;

/**
 * 视频讲堂列表刷新
 */
public class LectureRefreshEvent {

    public int flag;

    public LectureRefreshEvent(int flag) {
        this.flag = flag;
    }
}
