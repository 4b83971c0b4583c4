/*
 * Carries one LectureInfo object, set by the sender and read by the receiver, with no logic of its
 * own.
 */
package com.obnoro.kangxi.business.model.event;

import com.obnoro.kangxi.business.model.courses.LectureInfo;

/**
 * 健康讲堂页面数据刷新
 */

public class LectureCollectEvent {

    private LectureInfo lectureInfo;

    public LectureInfo getLectureInfo() {
        return lectureInfo;
    }

    public void setLectureInfo(LectureInfo lectureInfo) {
        this.lectureInfo = lectureInfo;
    }
}
