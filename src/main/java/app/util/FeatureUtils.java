package app.util;

import com.calsatro.pic.entity.LocalMedia;

import java.util.List;

/** Switches that tell this build's variant apart. */
public class FeatureUtils {

    /** This is not the "gj" variant, whose agreement texts differ. */
    public static boolean isGjBuild() {
        return false;
    }

    /** This variant shows "my orders" and the FAQ in the export menu. */
    public static boolean isRestricted() {
        return false;
    }

    /** This variant keeps the media grid's alternate cell for the first items. */
    public static boolean useGridSpan() {
        return false;
    }

    /** No free export in this variant: exporting WeChat/QQ images needs a purchase. */
    public static boolean hasFreeExport() {
        // Constant false, so this variant never offers the free path for WeChat/QQ images.
        return false;
    }

    /** No free export in this variant, whatever the selection: it needs a purchase. */
    public static boolean canExportFree(List<LocalMedia> medias) {
        // The selection is never read: every list, empty or null included, gives false.
        return false;
    }
}
