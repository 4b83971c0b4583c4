/*
 * An exercise apparatus with just a caption, which has a getter and no setter.
 */
package com.obnoro.kangxi.business.model.courses;

import java.io.Serializable;

/**
 * 运动器械.
 */
public class ApparatusInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String caption;

    public String getCaption() {
        return caption;
    }
}
