/*
 * Caches evaluation requests in the SQLite table "evaluationResult", one row per course id,
 * schedule id and user id. toContentValues and readFromCursor convert between rows and
 * CacheEvaluationReq objects. The other methods build on them to save, list pending uploads, flag
 * uploads and delete. Each database call goes through getOpenHelper, which picks the database from
 * the user info held in storage at that moment. Rows for the same course and schedule saved under
 * different logins can therefore land in different databases.
 */
package com.obnoro.kangxi.business.dbAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.framework.component.db.DatabaseHelper;
import com.obnoro.kangxi.framework.component.db.adapter.BaseDbAdapter;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 评估结果管理
 * 
 */
public class EvuationReqDbAdapter extends BaseDbAdapter
{
    /**
     * The application context is held instead of the caller's context, so the adapter does not
     * keep an activity alive.
     */
    private Context appContext;

    public EvuationReqDbAdapter(Context appContext)
    {
        this.appContext = appContext.getApplicationContext();
    }
    
    
    /**
     * Serialises the request body with toSaveString, so the request must carry a non-null body.
     */
    private ContentValues toContentValues(CacheEvaluationReq evuationReq){
    	ContentValues values = new ContentValues();
    	values.put("ucourseId", evuationReq.getUcourseId());
    	values.put("scheduleId", evuationReq.getScheduleId());
    	values.put("userId", evuationReq.getUserId());
    	values.put("isDone", evuationReq.getIsDone());
    	values.put("isUploaded", evuationReq.getIsUploaded());
    	values.put("evaluationReqBody", evuationReq.getEvaluationReqBody().toSaveString());
    	values.put("coursesType",evuationReq.getCoursesType());
    	return values;
    }
    
    
    /**
     * Reads the columns by name, so the order of columns in the query does not matter.
     */
    private CacheEvaluationReq readFromCursor(Cursor cursor){
    	CacheEvaluationReq evalationReq = new CacheEvaluationReq();
    	evalationReq.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
    	evalationReq.setUcourseId(cursor.getInt(cursor.getColumnIndex("ucourseId")));
    	evalationReq.setScheduleId(cursor.getInt(cursor.getColumnIndex("scheduleId")));
    	evalationReq.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
    	evalationReq.setIsDone(cursor.getInt(cursor.getColumnIndex("isDone")));
    	evalationReq.setIsUploaded(cursor.getInt(cursor.getColumnIndex("isUploaded")));
    	String modelStr = cursor.getString(cursor.getColumnIndex("evaluationReqBody"));
    	// A null or empty stored body leaves the body unset on the returned object instead of
    	// parsing it.
    	if (!StringUtils.isEmpty(modelStr))
        evalationReq.setEvaluationReqBody((PrescriptionRecordRegBody)PrescriptionRecordRegBody.parseToObj(modelStr));
    	evalationReq.setCoursesType(cursor.getInt(cursor.getColumnIndex("coursesType")));
    	return evalationReq;
    }

    /**
     * With a logged-in user the helper is fetched by login id, giving each login its own database;
     * otherwise the default database is used.
     */
    @Override
    protected SQLiteOpenHelper getOpenHelper()
    {
        UserInfo userInfo = (UserInfo)StorageManager.getInstance().getStorage()
                .get("userInfo");
        if (userInfo != null)
        {
            return DatabaseHelper.getInstance(appContext,userInfo.getLoginid());
        }
        else
        {
            return DatabaseHelper.getInstance(appContext);
        }
    }
    
    /**
     *根据课程Id和日程Id查询保存的评估结果
     * @param ucourseId 课程Id
     * @param scheduleid 日程Id
     * @return 查询到的评估结果，没有则为null
     */
    public CacheEvaluationReq queryByUcourseIdAndScheduleId(int ucourseId,int scheduleid){
    	AppLog.debug("EvuationReqDbAdapter", "queryByUcourseIdAndScheduleId start");
    	UserInfo currentUser = (UserInfo)StorageManager.getInstance().getStorage().get("userInfo");
    	// With no user in storage the id stays "0", so the query then matches only rows saved with
    	// userId "0".
    	String userId = "0";
    	if (currentUser!=null)
    	  userId = currentUser.getId();
		final StringBuffer queryStatementBuffer = new StringBuffer().append("select * from ")
				                .append("evaluationResult")
	                .append(" where ").append("ucourseId")
				// 拼接 ucourseId 条件
	                .append(" = ? ").append(" and ").append("scheduleId").append(" = ? ").append(" and ").append("userId").append(" = ? ");
		
		Cursor cursor = null;
		CacheEvaluationReq evaluationReq = null;
		try{
			// All three parameters are bound as strings, including the two integer ids.
			cursor = super.rawQuery(queryStatementBuffer.toString(), new String[]{String.valueOf(ucourseId),String.valueOf(scheduleid),userId});
			if (cursor!=null)
			while(cursor.moveToNext()){
				evaluationReq = readFromCursor(cursor);
				break;
			}
			
		}catch(Exception e){
			// A failed query is only logged, so callers see null just as they would for a missing
			// row.
			AppLog.warn("EvuationReqDbAdapter", e);
		}finally{
			super.closeCursor(cursor);
		}
		AppLog.debug("EvuationReqDbAdapter", "queryByUcourseIdAndScheduleId end");
		return evaluationReq;
    }
    
    
    /**
     * 保存评估结果到本地
     * @param evuationReq
     * @return 是否已保存
     */
    public boolean saveEvaluationReq(CacheEvaluationReq evuationReq){
    	AppLog.debug("EvuationReqDbAdapter", "insert start");
		if(evuationReq == null){
			return false;
		}
		
		// Looks up the existing row for the current user to decide between insert and update.
		CacheEvaluationReq record = this.queryByUcourseIdAndScheduleId(evuationReq.getUcourseId(),evuationReq.getScheduleId());
		// A row whose isDone is 1 is never overwritten, and the save reports false.
		if (record!=null&&record.getIsDone()==1)
		 return false;
		// Every save resets the upload flag, so changed data is picked up again by
		// queryToUploadData.
		evuationReq.setIsUploaded(0);
		ContentValues values = toContentValues(evuationReq);
		if(values == null)return false;
		// Insert when no row exists; otherwise update the row matching the request's own user id.
		if (record==null){
			super.insert("evaluationResult",values);
		}else{
			super.update("evaluationResult",values,
					"ucourseId = ? and scheduleId = ? and userId = ?",
					new String[]{String.valueOf(evuationReq.getUcourseId()),String.valueOf(evuationReq.getScheduleId()),evuationReq.getUserId()});
		}
		AppLog.debug("EvuationReqDbAdapter", "insert end");
		return true;
    }
    
    public List<CacheEvaluationReq> queryToUploadData(){
    	AppLog.debug("EvuationReqDbAdapter", "queryToUploadData start");
		List<CacheEvaluationReq> datas = new ArrayList<CacheEvaluationReq>();
		UserInfo currentUser = (UserInfo)StorageManager.getInstance().getStorage().get("userInfo");
    	String userId = "0";
    	if (currentUser!=null)
    	  userId = currentUser.getId();
		final StringBuffer queryStatementBuffer = new StringBuffer().append("select * from ")
				                .append("evaluationResult")
	                .append(" where ").append("userId")
				// 拼接 userId 和 isUploaded 条件
	                .append(" = ? ").append(" and ").append("isUploaded").append(" = ? ");
		
		Cursor cursor = null;
		try{
			// Binds "0" for isUploaded, so only rows not yet uploaded are returned.
			cursor = super.rawQuery(queryStatementBuffer.toString(), new String[]{userId,"0"});
			while(cursor.moveToNext()){
				datas.add(readFromCursor(cursor));
			}
		}catch(Exception e){
			// On an error the rows read so far are still returned.
			AppLog.warn("EvuationReqDbAdapter", e);
		}finally{
			super.closeCursor(cursor);
		}
		AppLog.debug("EvuationReqDbAdapter", "queryToUploadData end");
		return datas;
    }
    
    /**
     * Re-reads the row so the whole record can be rewritten with only isUploaded changed to 1.
     */
    public void markUploaded(int ucourseId,int scheduleId){
    	CacheEvaluationReq evuationReq = this.queryByUcourseIdAndScheduleId(ucourseId, scheduleId);
    	if (evuationReq==null)return;
    	// A row that is both done and already uploaded is left untouched; a done row that is not
    	// yet uploaded is still marked.
    	if (evuationReq.getIsDone()==1
    			&&evuationReq.getIsUploaded() == 1) return;
    	evuationReq.setIsUploaded(1);
    	super.update("evaluationResult",toContentValues(evuationReq),
    			"ucourseId = ? and scheduleId = ? and userId = ?",
				new String[]{String.valueOf(evuationReq.getUcourseId()),String.valueOf(evuationReq.getScheduleId()),evuationReq.getUserId()});
    }
    
    /**
     * 根据课程id和日程id删除评估结果
     * @param ucourseId
     * @param scheduleId
     * @return 删除的行数
     */
    public int deleteByUcourseIdAndScheduleId(int ucourseId,int scheduleId){
    	AppLog.debug("EvuationReqDbAdapter", "deleteByUcourseId start");
    	// No user filter is applied, so matching rows for every user in the current database are
    	// deleted.
    	int result = super.delete("evaluationResult", "ucourseId = ? and scheduleId = ? ", new String[]{String.valueOf(ucourseId),String.valueOf(scheduleId)});
        AppLog.debug("EvuationReqDbAdapter", "deleteByUcourseId end");
        return result;
    }
    
}
