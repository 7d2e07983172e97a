/*
 * Describes one media file and carries its list state. The constructors fix the file's facts
 * (path, kind, size, dimensions, name), while the checked state, number and position change as the
 * user selects. Being Serializable, it can be put into an Intent or Bundle, since its fields are
 * strings and primitives.
 */
package com.calsatro.pic.entity;

import java.io.Serializable;

/** One media file found on the device: where it is, its kind, size and selection state. */
public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;
    /**
     * The length of a video or audio item, or the time an image, a file or any item of the order
     * hub's lists was last modified.
     */
    private long duration;
    private boolean isChecked;
    private boolean isCut;
    /**
     * This field is public as well as settable, so code may write position directly; it starts at
     * 0.
     */
    public int position;
    private int num;
    private int mimeType;
    private String pictureType;
    private boolean compressed;
    private int width;
    private int height;
    private long byteSize;
    private String name;

    /**
     * Delegates every shared field to the other constructor and only adds the checked flag, which
     * otherwise starts false.
     */
    public LocalMedia(String path, long duration, boolean isChecked, int mimeType, String pictureType,
                      int width, int height, long byteSize, String name) {
        this(path, duration, mimeType, pictureType, width, height, byteSize, name);
        this.isChecked = isChecked;
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType,
                      int width, int height, long byteSize, String name) {
        // cutPath, compressPath, isCut, compressed and num are not set by either constructor, and
        // this class has no setters for the cut and compress fields, so those stay null or false
        // here.
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
        this.byteSize = byteSize;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getPictureType() {
        return pictureType;
    }

    public long getByteSize() {
        return byteSize;
    }

    public long getDuration() {
        return duration;
    }

    public int getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCut() {
        return isCut;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getCutPath() {
        return cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
