/*
 * One medication record of a user, with title, memo, creation time and a list of scheme entries,
 * read in bulk from a JSON array. The creation-time getter turns the stored text into a display
 * date and writes it back, with guards that keep repeated calls stable.
 */
package com.obnoro.kangxi.business.model.record.history;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MedicinalHistory {
    private int id;
    private int userId;
    private String title;
    private String memo;
    private String createtime;
    private List<MedicinalSchemeDireList> medicinalSchemeDireList;

    /**
     * TypeToken makes the elements MedicinalHistory rather than generic maps; the list is returned
     * as Object, so callers cast.
     */
    public static Object parseToObj(String msg) {
        Gson gson = new Gson();
        List<MedicinalHistory> history = gson.fromJson(msg,new TypeToken<List<MedicinalHistory>>() {
        }.getType());

        return history;
    }

    public String getCreatetime() {
        // Text the utility check judges empty yields an empty string without touching the field.
        if (StringUtils.isEmpty(createtime)) {
            return "";
        }
        // Text that already holds the 年 mark came from an earlier call and is returned as is.
        if (createtime.indexOf("年") > -1) {
            return createtime;
        }
        try {
            // A colon selects the pattern with time of day, so date-only year-month-day text also
            // parses; text matching neither pattern comes back unchanged from the catch.
            boolean hasTime = createtime.indexOf(":") > -1;
            SimpleDateFormat srcFormat = new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            Date srcDate = srcFormat.parse(createtime);
            SimpleDateFormat desFormat = new SimpleDateFormat("yyyy年M月dd日");
            createtime = desFormat.format(srcDate);
        } catch (ParseException e) {
            return createtime;
        }
        return createtime;
    }

    public int getId() {
        return id;
    }

    public List<MedicinalSchemeDireList> getMedicinalSchemeDireList() {
        return medicinalSchemeDireList;
    }

    public String getMemo() {
        return memo;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedicinalSchemeDireList(List<MedicinalSchemeDireList> medicinalSchemeDireList) {
        this.medicinalSchemeDireList = medicinalSchemeDireList;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
