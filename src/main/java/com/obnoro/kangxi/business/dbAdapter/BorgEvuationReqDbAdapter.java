/*
 * Deletes rows from the borgEvaluationReq table by course id, on the database that getOpenHelper
 * picks for the user found in storage.
 */
package com.obnoro.kangxi.business.dbAdapter;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.framework.component.db.DatabaseHelper;
import com.obnoro.kangxi.framework.component.db.adapter.BaseDbAdapter;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

public class BorgEvuationReqDbAdapter extends BaseDbAdapter {

    /**
     * Holds the application context rather than the one passed in, so the adapter does not keep a
     * caller's shorter-lived context alive.
     */
    private  Context appContext;

    public BorgEvuationReqDbAdapter(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * Matches on courseId alone, with no user id condition like the other adapters use, and
     * returns the base delete result.
     */
    public int deleteByCourseId(int courseId) {
        AppLog.debug("BorgEvuationReqDbAdapter", "deleteByCourseId start");
        int deletedRows = super.delete("borgEvaluationReq", "courseId = ? ",
                new String[] { String.valueOf(courseId) });
        AppLog.debug("BorgEvuationReqDbAdapter", "deleteByCourseId end");

        return deletedRows;
    }

    /**
     * Looks up storage on each call, picking the helper for the stored login id or the default one
     * when no user is stored.
     */
    @Override
    protected SQLiteOpenHelper getOpenHelper() {
        Object userObject = StorageManager.getInstance().getStorage().get("userInfo");
        if(userObject != null){
            return DatabaseHelper.getInstance(appContext, ((UserInfo)userObject).getLoginid());
        }
        else {
            return DatabaseHelper.getInstance(appContext);
        }
    }
}
