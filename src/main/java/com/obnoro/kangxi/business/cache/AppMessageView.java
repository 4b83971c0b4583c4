package com.obnoro.kangxi.business.cache;

import com.obnoro.kangxi.business.model.setting.AppMessageDetailParame;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.UserSettingInfo;

/**
 * Requests the screens make of the settings presenter: app messages and their details, user
 * settings, version and about, the help list, feedback and the download cache.
 */
public interface AppMessageView {
    void loadSettings();

    void clearDownloadCache();

    void loadMessages(int type, AppMessageParame appMessageParame);

    // The tag only tells the about screen's version check (null) from the one after login.
    void checkVersion(Object tag);

    void loadMessageDetail(AppMessageDetailParame appMessageDetailParame);

    void deleteMessage(String messageId);

    void saveSettings(UserSettingInfo userSettingInfo);

    void submitFeedback(String feedback);

    void loadHelpQuestions(int pageRows, int pageNo, String lastRecordId);

    void loadAbout();
}
