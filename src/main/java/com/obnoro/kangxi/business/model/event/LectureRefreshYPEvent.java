/*
 * Same shape as the video event, an int flag, but it asks the audio lecture list to refresh.
 */
package com.obnoro.kangxi.business.model.event;

/**
 * 音频讲堂列表刷新
 */
public class LectureRefreshYPEvent {

    public int flag;

    public LectureRefreshYPEvent(int flag) {
        this.flag = flag;
    }
}
