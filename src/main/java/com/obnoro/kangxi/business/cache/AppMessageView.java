package com.obnoro.kangxi.business.cache;

import com.obnoro.kangxi.business.model.setting.AppMessageDetailParame;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.UserSettingInfo;

/**
 * Callbacks a screen implements to show app messages, their details, user settings and selection
 * changes, plus loading, error and toast states.
 */
public interface AppMessageView {
    void showLoading();

    void hideLoading();

    void showMessage(int type, AppMessageParame appMessageParame);

    // Takes any data, not only app messages.
    void showData(Object data);

    void showMessageDetail(AppMessageDetailParame appMessageDetailParame);

    void showError(String msg);

    void showUserSetting(UserSettingInfo userSettingInfo);

    void showToast(String msg);

    void showSelection(int type, int index, String value);

    void refresh();
}
