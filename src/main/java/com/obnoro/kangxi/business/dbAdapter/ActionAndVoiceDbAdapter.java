/*
 * Stores downloaded action and voice data per schedule in the actionAndVoice table, with each row
 * holding the user id, the schedule id and the model saved as a string in the data column.
 * queryRecord reads and parses that row, insert writes a new one, and deleteByScheduleId removes
 * it. mergeDownload combines them: it reads the stored record, overlays the new actions and voices
 * by id, then deletes and reinserts the row. Every read and write is scoped by the user id taken
 * from storage when the adapter is built, while the database helper is looked up again on each
 * getOpenHelper call.
 */
package com.obnoro.kangxi.business.dbAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.framework.component.db.DatabaseHelper;
import com.obnoro.kangxi.framework.component.db.adapter.BaseDbAdapter;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionAndVoiceDbAdapter extends BaseDbAdapter {

    private Context context;
    /**
     * Falls back to "0" when no user info is in storage; it is read once in the constructor, so
     * later changes in storage do not change which rows this adapter touches.
     */
    private String userId = "0";

    public ActionAndVoiceDbAdapter(Context context) {
        this.context = context;

        Object userObject = StorageManager.getInstance().getStorage().get("userInfo");
        if(userObject != null){
            userId = ((UserInfo)userObject).getId();
        }
    }

    /**
     * Reads the user info from storage on every call and asks DatabaseHelper for the instance for
     * that user's login id, or the default instance when no user is stored.
     */
    @Override
    protected SQLiteOpenHelper getOpenHelper() {
        Object userObject = StorageManager.getInstance().getStorage().get("userInfo");
        if(userObject != null){
            return DatabaseHelper.getInstance(context, ((UserInfo)userObject).getLoginid());
        }
        else {
            return DatabaseHelper.getInstance(context);
        }
    }


    /**
     * Builds the row for insert: schedule id, the adapter's user id and the model's save string in
     * the data column.
     */
    private ContentValues buildValues(ActionAndVoiceDownload model, int scheduleId){
        ContentValues values = new ContentValues();
        values.put("scheduleid", scheduleId);
        values.put("userId", userId);
        String data = model.toSaveString();
        values.put("data", data);
        return values;
    }

    /**
     * Returns the model parsed from the cursor's data column, or null when that column is empty or
     * parsing throws; the exception is only printed.
     */
    private ActionAndVoiceDownload parseDownload(Cursor cursor){
        String data = cursor.getString(cursor.getColumnIndex("data"));
        if(!StringUtils.isEmpty(data)){
            ActionAndVoiceDownload actionAndVoiceDownload = null;
            try {
                actionAndVoiceDownload = (ActionAndVoiceDownload) ActionAndVoiceDownload.parseToObj(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return actionAndVoiceDownload;
        }
        return null;
    }

    /**
     * Returns the first matching row for this user and schedule, parsed; the result is null when
     * there is none, when the query throws (logged as a warning) or when parsing fails. The cursor
     * is closed in every case.
     */
    public ActionAndVoiceDownload queryRecord(int scheduleId){
        // The user id goes in as a bound argument, while the int schedule id is appended into the
        // SQL text.
        StringBuffer sql = new StringBuffer()
                .append("select * from ").append("actionAndVoice")
                .append(" where userId = ?")
                .append(" and scheduleid = " + scheduleId);

        ActionAndVoiceDownload actionAndVoiceDownload = null;

        Cursor cursor = null;
        try {
            cursor = super.rawQuery(sql.toString(), new String[] {userId});
            if (cursor.moveToNext()) {
                actionAndVoiceDownload = parseDownload(cursor);
            }
        } catch (Exception e) {
            AppLog.warn("ActionAndVoiceDbAdapter", e);
        } finally {
            super.closeCursor(cursor);
        }
        AppLog.debug("ActionAndVoiceDbAdapter", "queryExistRecord end");

        return actionAndVoiceDownload;
    }


    // 新下载的动作和语音按 id 覆盖已保存的记录，再整体重写
    public void mergeDownload(int scheduleId, ActionAndVoiceDownload actionAndVoiceDownload){
        // A null result, whether from no row or a failed read, skips the merge and just inserts
        // the new download.
        ActionAndVoiceDownload detailDownload = queryRecord(scheduleId);
        if(detailDownload == null){
            insert(actionAndVoiceDownload, scheduleId);
        }
        else{
            // Both maps are keyed by id, so putting a downloaded item whose id is already present
            // replaces the stored one. Example: stored actions 1 and 2 with downloaded actions 2
            // and 3 give action 1, the downloaded 2, and 3.
            Map<Integer, ActionInfo> actionMap = new HashMap<>();
            Map<Integer, VoiceLibrary> voiceMap = new HashMap<>();

            for (ActionInfo actionInfo : detailDownload.getActionInfos()){
                actionMap.put(actionInfo.getActionid(), actionInfo);
            }

            for (VoiceLibrary voice : detailDownload.getVoiceLibraryInfos()){
                voiceMap.put(voice.getId(), voice);
            }

            for (ActionInfo actionInfo : actionAndVoiceDownload.getActionInfos()){
                ActionInfo existObject = actionMap.get(actionInfo.getActionid());
                if(existObject != null){
                    actionMap.remove(existObject);
                }
                actionMap.put(actionInfo.getActionid(), actionInfo);
            }

            for (VoiceLibrary voice : actionAndVoiceDownload.getVoiceLibraryInfos()){
                VoiceLibrary existObject = voiceMap.get(voice.getId());
                if(existObject != null){
                    voiceMap.remove(existObject);
                }
                voiceMap.put(voice.getId(), voice);
            }

            // The lists are filled by HashMap iteration, so the saved order of actions and voices
            // is not kept.
            ActionAndVoiceDownload mergedDownload = new ActionAndVoiceDownload();
            List<ActionInfo> actions = new ArrayList<>();
            List<VoiceLibrary> voices = new ArrayList<>();

            for (Map.Entry<Integer, ActionInfo> entry : actionMap.entrySet()){
                actions.add(entry.getValue());
            }

            for (Map.Entry<Integer, VoiceLibrary> entry : voiceMap.entrySet()){
                voices.add(entry.getValue());
            }

            mergedDownload.setActionInfos(actions);
            mergedDownload.setVoiceLibraryInfos(voices);

            // The old row is deleted before the merged one is inserted, so the user and schedule
            // stay at a single row; queryRecord reads only the first row anyway.
            deleteByScheduleId(scheduleId);
            insert(mergedDownload, scheduleId);
        }
    }

    /**
     * Ignores a null model; any exception while building or inserting is printed and swallowed, so
     * callers get no signal of failure.
     */
    public void insert(ActionAndVoiceDownload actionAndVoiceDownload, int scheduleId) {
        AppLog.debug("ActionAndVoiceDbAdapter", "insert start");
        if (actionAndVoiceDownload == null) {
            return;
        }
        try {
            ContentValues cv = buildValues(actionAndVoiceDownload, scheduleId);
            if (cv == null) {
                return;
            }
            super.insert("actionAndVoice", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("ActionAndVoiceDbAdapter", "insert end");
    }

    /**
     * Removes this user's rows for the schedule and returns the base class's delete result.
     */
    public int deleteByScheduleId(int scheduleId) {
        AppLog.debug("ActionAndVoiceDbAdapter", "deleteVoiceDB");
        return super.delete("actionAndVoice", "scheduleid = ? and userId = ?",
                new String[] {String.valueOf(scheduleId), userId});
    }
}
