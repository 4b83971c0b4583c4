/*
 * Turns each settings screen request into one SettingHttpManager call and reports the outcome as a
 * dispatched code. A success sends its own code with the result, a server failure sends a failure
 * code with the error string, and a network error sends the shared code 10001001 with the response
 * code. Most methods get their handler from callback(success, failure); loadMessages wraps that
 * handler to reshape the page, and checkVersion replaces it because its codes depend on the tag.
 * clearDownloadCache is the only work not done over the network, and it runs on its own thread.
 */
package com.obnoro.kangxi.business.cache;

import com.obnoro.kangxi.business.model.setting.AppMessageDetailParame;
import com.obnoro.kangxi.business.model.setting.AppMessageInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.AppMessageResutl;
import com.obnoro.kangxi.business.model.setting.PageInfoObject;
import com.obnoro.kangxi.business.model.setting.UserSettingInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.setting.SettingHttpManager;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

import java.io.File;
import java.util.List;

/**
 * Settings presenter behind the AppMessageView key: version, about, messages, help, feedback,
 * user settings and the download cache. Results are dispatched under the 80001xxx codes.
 */
public class FeedbackPresenter extends BaseLogic implements AppMessageView {

    /**
     * Loads the user settings.
     */
    @Override
    public void loadSettings() {
        // A fresh SettingHttpManager is built from the current context for every call, so this
        // presenter keeps no request state between calls.
        new SettingHttpManager(getContext()).loadSettings(null, callback(80001011, 80001012));
    }

    /**
     * Deletes the downloaded course videos and audio off the main thread.
     */
    @Override
    public void clearDownloadCache() {
        // A new thread is started on every call, so two quick calls run two deletions over the
        // same directories at once; the second one simply finds less to delete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFiles(new File(StoragePathUtils.getVideoDir(getContext())));
                deleteFiles(new File(StoragePathUtils.getAudioDir(getContext())));
                // Dispatched even when some files could not be removed, because deleteFiles
                // ignores the results of File.delete.
                dispatchEmpty(80001026);
            }
        }).start();
    }

    /**
     * Loads one page of app messages; type is the query type.
     */
    @Override
    public void loadMessages(int type, final AppMessageParame appMessageParame) {
        // The caller's parameter object is changed in place, and that same object is later
        // attached to the result.
        appMessageParame.setQueryType(type);
        // Failures and network errors go through this shared callback, so token errors and network
        // errors behave like every other request here.
        final ResultCallback reply = callback(80001007, 80001008);
        new SettingHttpManager(getContext()).loadMessages(null, appMessageParame, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // The tabs read the page as an AppMessageResutl carrying the parameters it was asked with.
                PageInfoObject page = (PageInfoObject) result;
                AppMessageResutl messages = new AppMessageResutl();
                // Unchecked cast: the page data is taken to hold AppMessageInfo items, and an item
                // of another type only fails when it is read.
                messages.setMsgData((List<AppMessageInfo>) page.getPageData());
                messages.setPageInfo(page.getPageInfo());
                messages.setParame(appMessageParame);
                reply.onSuccess(param, messages);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                reply.onFailure(param, error, msg);
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                reply.onError(code);
            }
        });
    }

    /**
     * Checks the latest app version. A null tag answers the about screen (80001003/80001004),
     * any other tag the check after login (80001001/80001002).
     */
    @Override
    public void checkVersion(final Object tag) {
        // The tag is sent as the request's param so that it comes back in onSuccess and onFailure,
        // where it picks the code pair.
        new SettingHttpManager(getContext()).loadVersion(tag, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(param == null ? 80001003 : 80001001, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                dispatchFailure(param == null ? 80001004 : 80001002, error);
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                // Network errors here use the version failure codes rather than 10001001, so a
                // checkVersion caller hears back on its own codes.
                dispatch(tag == null ? 80001004 : 80001002, code);
            }
        });
    }

    @Override
    public void loadMessageDetail(AppMessageDetailParame appMessageDetailParame) {
        new SettingHttpManager(getContext()).loadMessageDetail(null, appMessageDetailParame, callback(80001021, 80001022));
    }

    /**
     * Deletes the message with the given id.
     */
    @Override
    public void deleteMessage(String messageId) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The server reads the message id from the "id" form field.
        body.putParam("id", messageId);
        new SettingHttpManager(getContext()).deleteMessage(null, body, callback(80001009, 80001010));
    }

    @Override
    public void saveSettings(UserSettingInfo userSettingInfo) {
        new SettingHttpManager(getContext()).saveSettings(null, userSettingInfo, callback(80001015, 80001016));
    }

    /**
     * Sends the user's feedback text.
     */
    @Override
    public void submitFeedback(String feedback) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("content", feedback);
        // The feedback goes through the askHelp request, with the text in the "content" field.
        new SettingHttpManager(getContext()).askHelp(null, body, callback(80001019, 80001020));
    }

    /**
     * Loads one page of the help list: pageRows rows per page, pageNo the page, lastRecordId the
     * last id.
     */
    @Override
    public void loadHelpQuestions(int pageRows, int pageNo, String lastRecordId) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The body takes string values, so the numbers are converted first; for example pageRows
        // 20 and pageNo 2 are sent as "20" and "2".
        body.putParam("eachPageRows", String.valueOf(pageRows));
        body.putParam("currentPageno", String.valueOf(pageNo));
        // lastRecordId is put in without any check, so the caller's value reaches the body as it
        // is.
        body.putParam("lastRecordId", lastRecordId);
        new SettingHttpManager(getContext()).loadHelpList(null, body, callback(80001013, 80001014));
    }

    /**
     * Loads the about information.
     */
    @Override
    public void loadAbout() {
        new SettingHttpManager(getContext()).loadAbout(null, callback(80001005, 80001006));
    }

    /**
     * Builds the standard handler. Success dispatches the result under success, and server
     * failures go through dispatchFailure with failure. Every network error goes to 10001001
     * whichever request it came from. The param is ignored, which is why these requests all pass
     * null.
     */
    private ResultCallback callback(final int success, final int failure) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(success, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                dispatchFailure(failure, error);
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        };
    }

    /**
     * Token invalid (2008) and kicked out (2009) go to their common codes, other failures to failure.
     */
    private void dispatchFailure(int failure, String error) {
        // Errors are compared as strings with the literal first, so a null error falls through to
        // the last branch and is dispatched as the payload.
        if ("2008".equals(error)) {
            dispatchEmpty(10001002);
        } else if ("2009".equals(error)) {
            dispatchEmpty(10001003);
        } else {
            dispatch(failure, error);
        }
    }

    /**
     * Empties the given directory depth first but leaves the directory itself in place, so the
     * video and audio directories survive and only their contents go. For a plain file or a
     * directory that cannot be listed, listFiles gives null and nothing happens.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFiles(child);
                }
                // A subdirectory is emptied by the recursive call first, because File.delete does
                // not remove a non-empty directory; the boolean result is ignored.
                child.delete();
            }
        }
    }
}
