/*
 * Groups media files for a folder list: the folder's name, a cover path, a count and the files
 * themselves, with a checked flag.
 */
package com.calsatro.pic.entity;

import java.util.ArrayList;
import java.util.List;

/** A folder of media files: its name, first file (the cover) and files. */
public class LocalMediaFolder {
    private String name;
    private String firstImagePath;
    /**
     * The count is set on its own and is not kept in step with the images list.
     */
    private int imageNum;
    private boolean isChecked;
    /**
     * The list starts empty, so getImages is not null before a set; setImages stores the given
     * list itself.
     */
    private List<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }
}
