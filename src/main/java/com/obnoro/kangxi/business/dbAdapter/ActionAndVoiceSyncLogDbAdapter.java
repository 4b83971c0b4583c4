/*
 * Keeps a sync log entry of actions and voices per schedule in the abcdefg table, scoped to the
 * user id read from storage when the adapter is created. Each row holds the schedule id, the user
 * id and the ActionAndVoiceSync model's save string in the data column. querySync reads the first
 * such row back and parses it, insert adds one, and deleteBySchedule removes them. The class has
 * no update method, so replacing an entry means deleting and then inserting.
 */
package com.obnoro.kangxi.business.dbAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnoro.kangxi.business.model.courses.addition.sync.ActionAndVoiceSync;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.framework.component.db.DatabaseHelper;
import com.obnoro.kangxi.framework.component.db.adapter.BaseDbAdapter;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

public class ActionAndVoiceSyncLogDbAdapter extends BaseDbAdapter {

    private Context context;
    /**
     * Defaults to "0" without stored user info and is not refreshed afterwards, whereas
     * getOpenHelper re-reads storage on each call.
     */
    private String userId = "0";

    public ActionAndVoiceSyncLogDbAdapter(Context context) {
        this.context = context;
        Object userObject = StorageManager.getInstance().getStorage().get("userInfo");
        if(userObject != null){
            userId = ((UserInfo)userObject).getId();
        }
    }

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


    private ContentValues buildValues(ActionAndVoiceSync model, int scheduleId){
        ContentValues values = new ContentValues();
        values.put("scheduleid", scheduleId);
        values.put("userId", userId);
        String data = model.toSaveString();
        values.put("data", data);
        return values;
    }

    /**
     * Null for an empty data column or a parse failure, which is printed rather than rethrown.
     */
    private ActionAndVoiceSync parseSync(Cursor cursor){
        String data = cursor.getString(cursor.getColumnIndex("data"));
        if(!StringUtils.isEmpty(data)){
            ActionAndVoiceSync actionAndVoiceSync = null;
            try {
                actionAndVoiceSync = (ActionAndVoiceSync) ActionAndVoiceSync.parseToObj(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return actionAndVoiceSync;
        }
        return null;
    }

    /**
     * Binds the user id as an argument and appends the int schedule id into the SQL. Only the
     * first row is used; null comes back when none exists, when parsing fails, or when the query
     * throws, which is logged as a warning.
     */
    public ActionAndVoiceSync querySync(int scheduleId){
        AppLog.debug("ActionAndVoiceSyncLogDbAdapter", "queryExistRecord start");
        StringBuffer sql = new StringBuffer()
                .append("select * from ").append("abcdefg")
                .append(" where userId = ?")
                .append(" and scheduleid = " + scheduleId);

        ActionAndVoiceSync actionAndVoiceSync = null;
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(sql.toString(), new String[] {userId});
            if (cursor.moveToNext()) {
                actionAndVoiceSync = parseSync(cursor);
            }
        } catch (Exception e) {
            AppLog.warn("ActionAndVoiceSyncLogDbAdapter", e);
        } finally {
            super.closeCursor(cursor);
        }
        AppLog.debug("ActionAndVoiceSyncLogDbAdapter", "queryExistRecord end");

        return actionAndVoiceSync;
    }


    /**
     * Takes the schedule id first, the reverse of ActionAndVoiceDbAdapter.insert. It skips a null
     * model and swallows any insert exception after printing it.
     */
    public void insert(int scheduleId, ActionAndVoiceSync actionAndVoiceSync) {
        AppLog.debug("ActionAndVoiceSyncLogDbAdapter", "insert start");
        if (actionAndVoiceSync == null) {
            return;
        }
        try {
            ContentValues cv = buildValues(actionAndVoiceSync, scheduleId);
            if (cv == null) {
                return;
            }
            super.insert("abcdefg", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("ActionAndVoiceSyncLogDbAdapter", "insert end");
    }

    /**
     * Deletes this user's rows for the schedule and returns the base delete result.
     */
    public int deleteBySchedule(int scheduleId) {
        AppLog.debug("ActionAndVoiceSyncLogDbAdapter", "deleteActionSyncDB");
        return super.delete("abcdefg", "scheduleid = ? and userId = ?",
                new String[] {String.valueOf(scheduleId), userId});
    }
}
