/*
 * Same shape as LectureCollectEvent: a holder for one LectureInfo, which stays null until
 * setLectureInfo is called.
 */
package com.obnoro.kangxi.business.model.event;

import com.obnoro.kangxi.business.model.courses.LectureInfo;

/**
 * 健康讲堂页面数据刷新
 */

public class LectureEvent {

    private LectureInfo lectureInfo;

    public LectureInfo getLectureInfo() {
        return lectureInfo;
    }

    public void setLectureInfo(LectureInfo lectureInfo) {
        this.lectureInfo = lectureInfo;
    }
}
