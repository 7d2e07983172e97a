package app.picture;

import android.app.Activity;
import android.content.Intent;

import com.calsatro.pic.PictureGlobalDialogActivity;
import com.calsatro.pic.PictureSelectorActivity;
import com.calsatro.pic.config.PictureSelectionConfig;

import app.util.SafUtils;

/**
 * Fills the PictureSelectionConfig singleton and starts the picker (PictureSelectorActivity) for a
 * result. The picker neither crops nor rotates, so the crop settings are taken and not kept.
 */
public final class PictureSelectorBuilder {
    private final ActivityFragmentHolder holder;
    private final PictureSelectionConfig config;

    /**
     * Every builder writes the same singleton, so a setting left out keeps the value an earlier
     * builder gave it.
     */
    PictureSelectorBuilder(ActivityFragmentHolder holder, int chooseMode, String businessType, String businessMimeType) {
        this.holder = holder;
        // The singleton itself is filled: the screens hold it from their construction.
        this.config = PictureSelectionConfig.getInstance();
        config.chooseMode = chooseMode;
        config.businessType = businessType;
        config.businessMimeType = businessMimeType;
    }

    public PictureSelectorBuilder setOutputFileName(String outputFileName) {
        config.outputFileName = outputFileName;
        return this;
    }

    public PictureSelectorBuilder setMaxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectorBuilder setMinSelectNum(int minSelectNum) {
        config.minSelectNum = minSelectNum;
        return this;
    }

    /** The grid's column count. */
    public PictureSelectorBuilder setSpanCount(int spanCount) {
        config.spanCount = spanCount;
        return this;
    }

    public PictureSelectorBuilder setSelectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectorBuilder setEnableCompress(boolean enable) {
        config.isCompress = enable;
        return this;
    }

    public PictureSelectorBuilder setEnablePreview(boolean enable) {
        config.previewEnabled = enable;
        return this;
    }

    public PictureSelectorBuilder setShowCamera(boolean show) {
        config.showCamera = show;
        return this;
    }

    public PictureSelectorBuilder setEnableSound(boolean enable) {
        config.playSound = enable;
        return this;
    }

    /**
     * Nothing is stored; the call only keeps the chain going.
     */
    public PictureSelectorBuilder setEnableCrop(boolean enable) {
        return this;
    }

    public PictureSelectorBuilder setCropSize(int width, int height) {
        return this;
    }

    public PictureSelectorBuilder setAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectorBuilder setEnableRotate(boolean enable) {
        return this;
    }

    /** The phone's photos. */
    public void launchImageSelector(int requestCode) {
        start(requestCode);
    }

    /**
     * The WeChat/QQ images lie in that app's Android/data folder: without a grant for it the folder
     * is asked for, with the tips on how to grant it shown on top.
     */
    public void launchWechatImageSelector(int requestCode) {
        Activity activity = holder.getActivity();
        // A holder whose screen is gone launches nothing and reports nothing.
        if (activity == null) {
            return;
        }
        // Business MIME type "122" reads QQ's folder; every other value reads WeChat's.
        String dataPackage = "122".equals(config.businessMimeType) ? "com.tencent.mobileqq" : "com.tencent.mm";
        // Without access the picker is not started: the caller has to launch again once the folder
        // is granted.
        if (!SafUtils.hasAccessForPath(activity, dataPackage)) {
            SafUtils.requestAccessForPath(activity, dataPackage);
            // Started after the folder request so the tips lie above it.
            activity.startActivity(new Intent(activity, PictureGlobalDialogActivity.class).putExtra("GLOBAL_DIALOGA_TYPE", 0));
            return;
        }
        start(requestCode);
    }

    public void launchVideoSelector(int requestCode) {
        start(requestCode);
    }

    /** The documents of the configured kind. */
    public void launchDocumentSelector(int requestCode) {
        start(requestCode);
    }

    private void start(int requestCode) {
        Activity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        // Only the business fields travel in the Intent; the rest of the configuration reaches the
        // picker through the singleton.
        intent.putExtra("businessType", config.businessType);
        intent.putExtra("businessMimeType", config.businessMimeType);
        // The answer comes to the Activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
