package com.obnoro.kangxi.business.component.pictureselector;

/**
 * 图片: one picture of the gallery.
 */
public class Image {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
