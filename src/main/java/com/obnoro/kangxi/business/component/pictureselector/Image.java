package com.obnoro.kangxi.business.component.pictureselector;

/**
 * 图片: one picture of the gallery.
 */
public class Image {
    /**
     * File path of the picture.
     */
    public String path;
}
