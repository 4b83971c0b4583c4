/*
 * Keeps today's record, stored as Gson JSON strings in context storage and as objects in the
 * storage obtained without a context. It also keeps the question choice list. A record is stamped
 * with the current day in GMT+8 when saved, and it is returned on load only if that stamp matches
 * the current day.
 */
package com.obnoro.kangxi.business.choice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.model.record.req.ChooseReq;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class RecordStorage {
	/**
	 * The stamp is compared as a string, so it must be built the same way as in saveRecord. A
	 * record from an earlier day, or no stored record, gives null.
	 */
	public static BioReq loadTodayRecord(Context context) {
		String recordInfo = StorageManager.getInstance().getStorage(context).getString("recordinfokey");
		if (recordInfo != null) {
			BioReq myBio = new Gson().fromJson(recordInfo, BioReq.class);
			// 日期按东八区计算。
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at zero, hence the +1; month and day are not zero-padded, so
			// month 3 and day 5 give the suffix "-3-5".
			int month = (cal.get(Calendar.MONTH)) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// 如果日期等不为当日,则表示没存过数据,返回null.
			if (myBio.getNowDay().equals(year + "-" + month + "-" + day)) {
				return myBio;
			}
		}
		return null;
	}

	public static void saveRecord(Context context, BioReq myBio) {
		// 日期按东八区计算。
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		int year = cal.get(Calendar.YEAR);
		int month = (cal.get(Calendar.MONTH)) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The stamp has to be set before both writes so that loadTodayRecord accepts the record
		// later on the same day.
		myBio.setNowDay(year + "-" + month + "-" + day);
		putRecordPreference(context, myBio);
		persistRecord(context, myBio);
	}

	public static void saveChooseList(Context context, List<ChooseReq> chooseList) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("recordquestionchooselist", new Gson().toJson(chooseList));
		StorageManager.getInstance().getStorage(context).save(data);
	}

	/**
	 * Returns null when nothing is stored; otherwise Gson rebuilds the list through a TypeToken so
	 * that the elements become ChooseReq objects.
	 */
	public static List<ChooseReq> loadChooseList(Context context) {
		String chooseList = StorageManager.getInstance().getStorage(context).getString("recordquestionchooselist");
		if (chooseList != null) {
			return new Gson().fromJson(chooseList, new TypeToken<List<ChooseReq>>(){}.getType());
		}
		return null;
	}

	public static void putRecordPreference(Context context, BioReq myBio) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("recordinfokey", new Gson().toJson(myBio));
		StorageManager.getInstance().getStorage(context).save(data);
	}

	public static void persistRecord(Context context, BioReq myBio) {
		if (myBio != null) {
			StorageManager.getInstance().getStorage().put("recordinfokey", myBio);
		}
	}

	public static void persistSugarRecord(Context context, BioReq myBio) {
		if (myBio != null) {
			StorageManager.getInstance().getStorage().put("recordhistorysugarkey", myBio);
		}
	}
}
