/*
 * Keeps the logged-in user's session, profile and recent login history in two stores: JSON strings
 * saved through the context storage, and objects put into the storage obtained without a context.
 * A session save writes both stores and points the heart-rate device storage keys at the current
 * user id. A profile change rewrites the stored user only when the avatar, name or phone differs,
 * then moves that login to the newest end of the history.
 */
package com.obnoro.kangxi.business.choice;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.model.login.LoginHistory;
import com.obnoro.kangxi.business.model.login.LoginHistoryList;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class UserSessionStore {

    /**
     * The same two keys are removed from both stores; keys not listed are kept.
     */
    public static void clearUserSession(Context context) {
        String[] keys = {
            "userInfo", "token_data"
        };

        // do not clear health rate default device.
        StorageManager.getInstance().getStorage().remove(keys);
        StorageManager.getInstance().getStorage(context).remove(keys);
    }

    /**
     * An existing entry with the same login id is removed and the new one is appended, so the
     * history is ordered oldest to newest and holds at most ten entries. For example, adding a new
     * id to a full list of ten gives eleven, and the oldest is dropped. The scan stops at the
     * first entry with an empty login id, so matches after it are not found. If the stored history
     * has no inner list, nothing is added, but the history is still saved.
     */
    public static void addLoginHistory(Context context, LoginHistory history) {
        LoginHistoryList historyList = (LoginHistoryList) StorageManager.getInstance().getStorage().get("loginHistoryList");
        if (null == historyList) {
            historyList = new LoginHistoryList();
        }

        // save history to store
        if (null != historyList) {
            int replaceId = -1;
            List<LoginHistory> list = historyList.getHistories();
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    LoginHistory item = list.get(i);
                    if (null == item) continue;
                    if (StringUtils.isEmpty(item.getLoginid())) break;
                    // here replace the old login data
                    if (item.getLoginid().equals(history.getLoginid())) {
                        replaceId = i;
                    }
                }
                // save to list
                if (-1 != replaceId) {
                    list.remove(replaceId);
                }
                list.add(history);
                // 如果list的长度超过10个,则删除最前面的,所以最后10个始终未最新登录的.
                if (list.size() > 10) {
                    list.remove(0);
                }
            }
        }

        // do save
        saveLoginHistoryList(context, historyList);

        // do persist
        persistLoginHistoryList(context, historyList);
    }

    public static void saveLoginHistoryList(Context context, LoginHistoryList historyList) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("loginHistoryList", new Gson().toJson(historyList));
        StorageManager.getInstance().getStorage(context).save(data);
    }

    /**
     * The expiry is stored as a raw long under "token_data", next to the user serialized to JSON.
     */
    public static void saveUserSession(Context context, UserInfo userInfo, long expire) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userInfo", new Gson().toJson(userInfo));
        map.put("token_data", expire);
        StorageManager.getInstance().getStorage(context).save(map);
    }

    /**
     * Persists the session and puts it into the memory storage as well.
     */
    public static void saveSession(Context context, UserInfo userInfo, long expire) {
        saveUserSession(context, userInfo, expire);
        updateUserSession(context, userInfo, expire);
    }

    public static void savePersonInfo(Context context, PersonInfo personInfo) {
        if(personInfo != null)
            StorageManager.getInstance().getStorage().put("personInfo", personInfo);
    }

    public static void persistLoginHistoryList(Context context, LoginHistoryList historyList) {
        if(historyList != null)
            StorageManager.getInstance().getStorage().put("loginHistoryList", historyList);
    }

    /**
     * The two static heart-rate keys get the user id as a suffix so that each account has its own
     * stored device results. The expiry is written even when userInfo is null.
     */
    public static void updateUserSession(Context context, UserInfo userInfo, long expire) {
        if (userInfo != null) {
            HeartRateBleManager.primaryStoreKey = "health_rate_exist_result_" + userInfo.getId();
            HeartRateBleManager.fallbackStoreKey = "health_rate_my_default_device_" + userInfo.getId();
            StorageManager.getInstance().getStorage().put("userInfo", userInfo);
        }
        StorageManager.getInstance().getStorage().put("token_data", expire);
    }

    /**
     * Reads the user from the context-free storage and compares each old field against the new
     * one, with null old values read as "". It returns early when all three fields match.
     */
    public static void updateUserProfile(Context context, PersonInfo personInfo) {
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");

        // check if data has changed
        String oldAvatar = userInfo.getAvatar() == null ? "" : userInfo.getAvatar();
        String oldName = userInfo.getName() == null ? "" : userInfo.getName();
        String oldPhone = userInfo.getPhone() == null ? "" : userInfo.getPhone();
        if (oldAvatar.equals(personInfo.getAvatar()) &&
            oldName.equals(personInfo.getName()) && oldPhone.equals(personInfo.getPhone())) return;

        // new values
        userInfo.setAvatar(personInfo.getAvatar());
        userInfo.setName(personInfo.getName());
        userInfo.setPhone(personInfo.getPhone());
        HashMap<String, Object> map = new HashMap<>();
        map.put("userInfo", new Gson().toJson(userInfo));
        StorageManager.getInstance().getStorage(context).save(map);
        // The history entry carries only the login id and avatar; adding it moves this login to
        // the newest position.
        LoginHistory history = new LoginHistory();
        history.setLoginid(personInfo.getLoginid());
        history.setAvatar(personInfo.getAvatar());

        // reset login list
        addLoginHistory(context, history);
    }
}
