package com.obnoro.kangxi.business.presenter.practice;

import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;

public interface PracticeContract {

    // type selects which pair of result codes is dispatched (1 or 2); id is sent only when not -1
    void loadPlanActionDownload(int planId, int id, int type);

    //开始下载课程
    void startDownload(NewCourseDownloadInfo info);

    //下载
    void sendDownloadRequest(DownloadReqBody body, boolean isFromPractice);

    //获取通用处方的动作下载信息
    void loadGeneralActionDownload(NormalPrescriptionReqBody body);

    // Starts the downloader with the pending items.
    void startQueuedDownload();

    void sendSdkDownloadRequest(DownloadReqBody body, boolean sendVideoOrImage);

    void pauseDownload();

    long getDownloadSize();
}
