package com.obnoro.kangxi.business.component.pictureselector;

import java.util.List;

/**
 * 文件夹: a gallery folder with its cover picture and its pictures.
 */
public class Folder {
    public String name;
    /**
     * Public and unchecked: cover and images can be null.
     */
    public Image cover;
    public List<Image> images;
}
