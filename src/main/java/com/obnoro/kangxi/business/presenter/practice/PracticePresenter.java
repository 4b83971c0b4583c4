/*
 * Drives course and action downloads. It asks one of three http managers for download information
 * and dispatches the answer. It also owns a DownloadManager whose progress it relays as events.
 * The downloader is built in attach, so attach must run before startDownload, startQueuedDownload,
 * pauseDownload or getDownloadSize, which all use it. Request failures first send a failure code
 * (loadPlanActionDownload only for type 1 or 2) and then, for "2008" or "2009", a shared empty
 * event too.
 */
package com.obnoro.kangxi.business.presenter.practice;

import android.content.Context;

import com.obnoro.kangxi.business.choice.DownloadManager;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.HealthCareHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.net.sdk.SdkManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

public class PracticePresenter extends BaseLogic implements PracticeContract {

    /**
     * Stays null until attach; the four downloader methods would throw NullPointerException if
     * called earlier.
     */
    private DownloadManager downloader;

    @Override
    public void loadPlanActionDownload(int planId, int id, final int type) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("uprescriptionplanid", "" + planId);
        // Example: planId 12 with id -1 sends only uprescriptionplanid=12; the same call with id 7
        // also adds id=7.
        if (-1 != id) {
            body.putParam("id", "" + id);
        }
        new PracticeHttpManager(getContext()).loadPlanActionDownload(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // A type other than 1 or 2 dispatches nothing on success or on generic failure.
                if (type == 1) {
                    dispatch(50001094, result);
                }else if(type == 2){
                    dispatch(50001096, result);
                }
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if (type == 1) {
                    dispatch(50001095, error);
                }else if(type == 2){
                    dispatch(50001097, error);
                }
                // Unlike the friend presenters, the shared 2008/2009 events are sent in addition
                // to the type-specific failure code, not instead of it.
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void attach(Context context) {
        // super.attach runs before getContext() is read for the DownloadManager.
        super.attach(context);
        downloader = new DownloadManager(getContext(), new DownloadManager.ProgressListener() {
            @Override
            public void onStatusChanged(int status) {
                // The status value is ignored: every change, whatever the status, dispatches the
                // same empty event.
                dispatchEmpty(50001039);
            }

            @Override
            public void onProgress(long totalSize, long currentSize, long byteThisTime, boolean cancel) {
                // Each progress call first reports the bytes of this step, then either a cancel
                // event or the total size; currentSize is not dispatched.
                dispatch(50001999, byteThisTime);
                if (cancel) {
                    dispatchEmpty(50001038);
                } else {
                    dispatch(50001037, totalSize);
                }
            }
        });

    }

    @Override
    public void startDownload(NewCourseDownloadInfo info) {
        // stop() is called before every new start, even when nothing is running.
        downloader.stop();
        downloader.startDownload(info);
    }

    @Override
    public void sendDownloadRequest(DownloadReqBody body, boolean isFromPractice) {
        // The flag only picks the endpoint; both branches dispatch 50001019 on success and
        // 50001020 with the error on failure, the same codes as sendSdkDownloadRequest.
        if (isFromPractice) {
            new PracticeHttpManager(getContext()).requestDownload(null, body, new ResultCallback() {
                @Override
                public void onSuccess(Object param, Object result) {
                    dispatch(50001019, result);
                }

                @Override
                public void onFailure(Object param, String error, String msg) {
                    dispatch(50001020, error);
                    if ("2008".equals(error)) {
                        dispatchEmpty(10001002);
                    } else if ("2009".equals(error)) {
                        dispatchEmpty(10001003);
                    }
                }

                @Override
                public void onError(NetResponse.ResponseCode code) {
                    dispatch(10001001, code);
                }
            });
        } else {
            new HealthCareHttpManager(getContext()).downloadActions(null, body, new ResultCallback() {
                @Override
                public void onSuccess(Object param, Object result) {
                    dispatch(50001019, result);
                }

                @Override
                public void onFailure(Object param, String error, String msg) {
                    dispatch(50001020, error);
                    if ("2008".equals(error)) {
                        dispatchEmpty(10001002);
                    } else if ("2009".equals(error)) {
                        dispatchEmpty(10001003);
                    }
                }

                @Override
                public void onError(NetResponse.ResponseCode code) {
                    dispatch(10001001, code);
                }
            });
        }
    }

    @Override
    public void loadGeneralActionDownload(NormalPrescriptionReqBody body) {
        new PracticeHttpManager(getContext()).loadGeneralActionDownload(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // General prescription downloads use their own pair, 130001024 and 130001025, not
                // the 50001019/50001020 pair of the other download requests.
                dispatch(130001024, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                dispatch(130001025, error);
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });

    }

    @Override
    public void startQueuedDownload() {
        // Starts the downloader without handing it new info and without calling stop() first,
        // unlike startDownload.
        downloader.start();
    }

    @Override
    public void sendSdkDownloadRequest(DownloadReqBody body, boolean sendVideoOrImage) {
        new SdkManager(getContext()).downloadCourse(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(50001019, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                dispatch(50001020, error);
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void pauseDownload() {
        downloader.stop();
    }

    @Override
    public long getDownloadSize() {
        // Read directly from the downloader at call time; nothing is cached in the presenter.
        return downloader.getTotalSize();
    }

}
