/*
 * A lecture category with a read-only string id, caption and source type.
 */
package com.obnoro.kangxi.business.model.lecture;

import java.io.Serializable;

/**
 * 讲堂分类: id, caption and sourceType ("1" 视频, "3" 音频).
 */
public class ApplicationEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String caption;
    /**
     * sourceType is kept as a string, so compare it with "1" or "3", not with numbers.
     */
    private String sourceType;

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getSourceType() {
        return sourceType;
    }
}
