/*
 * Holds one media item with no logic of its own: the code that scans or queries the media fills
 * it, and the lists and viewers read it. Each field keeps whatever its setter was last given, and
 * until then numbers stay 0 and references stay null.
 */
package com.evvovik.statusaver.model;

import java.io.File;

/**
 * One status or downloaded media item: its MediaStore id (or scan counter), path, size and
 * height/width ratio.
 */
public class ImageModel {
    private int id;
    private int width;
    private int height;
    private String path;
    private File filePath;
    /**
     * Never derived here from width and height; callers must set it.
     */
    private float ratio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFilePath() {
        return filePath;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
