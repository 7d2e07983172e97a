package app.config;

import android.content.Context;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.LocalMedia;

/** The picker's media kinds (0 all, 1 image, 2 video, 3 audio/file) and the checks on a media's MIME type. */
public class AppConfig {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static int galleryType() {
        return TYPE_ALL;
    }

    public static int imageType() {
        return TYPE_IMAGE;
    }

    public static int videoType() {
        return TYPE_VIDEO;
    }

    /** The kind whose items show a file icon instead of a thumbnail. */
    public static int getFileMode() {
        return TYPE_AUDIO;
    }

    /** The kind whose list gets the audio/file labels. */
    public static int getLabelType() {
        return TYPE_AUDIO;
    }

    /** 1 image, 2 video, 3 audio, from a MIME type such as "video/mp4". */
    public static int getMediaType(String pictureType) {
        // A null MIME type counts as an image, so isSameType and getMissingFileMessage treat it as
        // one.
        if (pictureType == null) {
            return TYPE_IMAGE;
        }
        if (pictureType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (pictureType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return TYPE_IMAGE;
    }

    public static boolean isGif(String pictureType) {
        // Lower-cased first, so "IMAGE/GIF" counts too; a null type is never a GIF.
        return pictureType != null && pictureType.toLowerCase().startsWith("image/gif");
    }

    public static boolean hasOverlay(String pictureType) {
        return isGif(pictureType);
    }

    /** An image more than three times as tall as it is wide. */
    public static boolean isLongImage(LocalMedia media) {
        // Integer arithmetic: at 300 wide, 901 tall is long and 900 tall is not.
        return media.getHeight() > media.getWidth() * 3;
    }

    public static boolean isShortVideo(LocalMedia media) {
        return isLongImage(media);
    }

    public static boolean isSameType(String pictureType, String otherType) {
        // Compares kinds, not exact types: "image/png" matches "image/gif", and null matches any
        // image type.
        return getMediaType(pictureType) == getMediaType(otherType);
    }

    public static String getMissingFileMessage(Context context, int mediaType) {
        switch (mediaType) {
            case TYPE_VIDEO:
                return context.getString(R.string.missing_video);
            case TYPE_AUDIO:
                return context.getString(R.string.missing_audio);
            // Covers TYPE_IMAGE and every other value, TYPE_ALL included.
            default:
                return context.getString(R.string.missing_image);
        }
    }
}
