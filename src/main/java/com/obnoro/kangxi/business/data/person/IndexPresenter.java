/*
 * Loads and saves the person's profile and physiology data and uploads an avatar, each through a
 * new PersonHttpManager. Every request dispatches its result under an odd 90001xxx code and gives
 * its Reply the next even code for failures, for example 90001001 and 90001002 for the profile.
 * The avatar upload first reads the whole image file into memory and Base64-encodes it.
 */
package com.obnoro.kangxi.business.data.person;

import android.util.Base64;

import com.obnoro.kangxi.business.data.RequestLogic;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.person.PersonHttpManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人信息、生理数据与头像的Presenter; results are dispatched under the 90001xxx codes.
 */
public class IndexPresenter extends RequestLogic {

    public void loadPersonInfo() {
        new PersonHttpManager(getContext()).fetchPersonInfo(null, new Reply(90001002) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(90001001, result);
            }
        });
    }

    public void loadPhysiologyInfo() {
        new PersonHttpManager(getContext()).fetchPhysiology(null, new Reply(90001005) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(90001004, result);
            }
        });
    }

    public void updatePersonInfo(PersonalDocument document) {
        new PersonHttpManager(getContext()).savePersonalDocument(null, document, new Reply(90001008) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(90001007, result);
            }
        });
    }

    public void updatePhysiologyInfo(PhysiologyInfo info) {
        new PersonHttpManager(getContext()).savePhysiology(null, info, new Reply(90001010) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(90001009, result);
            }
        });
    }

    /**
     * The image file is sent Base64-encoded; on success the local image's uri is dispatched, so
     * the screen shows the new avatar at once.
     */
    public void uploadAvatar(String path) {
        StringMapRequestBody body = new StringMapRequestBody();
        try {
            // NO_WRAP keeps the Base64 text on one line, so the value holds no line breaks.
            body.putParam("avatar", Base64.encodeToString(readFile(path), Base64.NO_WRAP));
        } catch (IOException e) {
            AppLog.error("IndexPresenter", e);
            // An unreadable file ends here with an empty dispatch under the upload's failure code.
            // The screen therefore sees the same code as for a server failure, and no request is
            // sent.
            dispatchEmpty(90001012);
            return;
        }
        new PersonHttpManager(getContext()).uploadAvatar("file://" + path, body, new Reply(90001012) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(90001011, param);
            }
        });
    }

    /**
     * Reads the file in 8192-byte chunks until read returns -1 and collects them in memory, so the
     * whole image is held at once; an empty file gives an empty array. The finally block closes
     * the stream whether reading ends normally or throws.
     */
    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
