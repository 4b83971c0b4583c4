/*
 * Describes a practice by id, title, intro texts, key point, cover image, creation time, view
 * count, apparatus and range lists and a practiced value. parseToObj builds it from JSON with
 * Gson, and getApparatusInfos and getRangeInfos turn the two lists into single strings of their
 * captions joined by spaces.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.courses.ApparatusInfo;
import com.obnoro.kangxi.business.model.courses.RangeInfo;

import java.util.List;

public class PracticeIntroduceInfo {
    private int id;
    private String title;
    private String intro;
    private String authorIntro;
    private String keypoint;
    private String coverImage;
    private String createtime;
    private long viewcount;
    private List<ApparatusInfo> apparatuses;
    private List<RangeInfo> ranges;
    private int practiced;

    /**
     * Returns Object, so callers cast the result; null input yields null and malformed JSON makes
     * Gson throw JsonSyntaxException.
     */
    public static Object parseToObj(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, PracticeIntroduceInfo.class);
    }

    /**
     * Joins the captions of apparatuses with one space between them and none at either end:
     * captions A, B, C give "A B C", and a single caption gives just that caption. A null or empty
     * list gives an empty string, never null.
     */
    public String getApparatusInfos() {
        StringBuffer buffer = new StringBuffer("");
        if (null == apparatuses || apparatuses.size() == 0)
            return buffer.toString();

        for (int i = 0; i < apparatuses.size(); i++) {
            // The empty first branch skips the separator before the first caption.
            if (i == 0) {
            } else {
                buffer.append(" ");
            }
            buffer.append(apparatuses.get(i).getCaption());
        }
        return buffer.toString();
    }

    public List<ApparatusInfo> getApparatuses() {
        return apparatuses;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getKeypoint() {
        return keypoint;
    }

    public int getPracticed() {
        return practiced;
    }

    /**
     * Joins the captions of ranges in the same way as getApparatusInfos: captions X and Y give "X
     * Y", and a null or empty list gives an empty string.
     */
    public String getRangeInfos() {
        StringBuffer buffer = new StringBuffer("");
        if (null == ranges || ranges.size() == 0)
            return buffer.toString();

        for (int i = 0; i < ranges.size(); i++) {
            if (i == 0) {
            } else {
                buffer.append(" ");
            }
            buffer.append(ranges.get(i).getCaption());
        }
        return buffer.toString();
    }

    public List<RangeInfo> getRanges() {
        return ranges;
    }

    public String getTitle() {
        return title;
    }

    public long getViewcount() {
        return viewcount;
    }

    public void setApparatuses(List<ApparatusInfo> apparatuses) {
        this.apparatuses = apparatuses;
    }

    public void setAuthorIntro(String authorIntro) {
        this.authorIntro = authorIntro;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setKeypoint(String keypoint) {
        this.keypoint = keypoint;
    }

    public void setPracticed(int practiced) {
        this.practiced = practiced;
    }

    public void setRanges(List<RangeInfo> ranges) {
        this.ranges = ranges;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewcount(long viewcount) {
        this.viewcount = viewcount;
    }


}
