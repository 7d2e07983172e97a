package com.calsatro.pic.config;

/**
 * What the media list screens show and let the user pick: the media kind, filters, selection mode
 * and the business the picked media are for. One instance, filled by PictureSelectorBuilder before a
 * list screen starts.
 */
public final class PictureSelectionConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /**
     * getInstance never resets fields, so values from an earlier build carry over unless set
     * again.
     */
    private static PictureSelectionConfig instance;

    /** The media kind: 0 all, 1 image, 2 video, 3 audio (AppConfig). */
    public int chooseMode;
    public int selectionMode = MULTIPLE;
    /**
     * Integer.MAX_VALUE here means no upper limit.
     */
    public int maxSelectNum = Integer.MAX_VALUE;
    public int minSelectNum;
    public boolean isGif = true;
    public int videoMaxSecond;
    public int videoMinSecond;
    /** Only files of this MIME type prefix ("" for all). */
    public String mimeTypeFilter = "";
    public int filterWidth;
    public int filterHeight;
    public long filterFileSize;
    public long minFileSize;
    public long maxFileSize;
    public int queryLimit;
    public boolean isCompress;
    public int spanCount = 4;
    public boolean showCamera;
    public boolean clickPreview = true;
    public boolean previewEnabled = true;
    public boolean editEnabled = true;
    public boolean showNumber;
    public int overrideWidth = 160;
    public int overrideHeight = 160;
    public boolean playSound;
    public float thumbnailScale = 0.5f;
    public boolean animateSelection = true;
    public String itemStyle = "";
    public String iconMode = "";
    public String outputFileName = "";
    public String businessType = "";
    public String businessMimeType = "";

    /**
     * Not synchronized: calls from two threads at once could make two instances.
     */
    public static PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = new PictureSelectionConfig();
        }
        return instance;
    }
}
