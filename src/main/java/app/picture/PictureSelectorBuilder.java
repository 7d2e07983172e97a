package app.picture;

import android.app.Activity;
import android.content.Intent;

import com.calsatro.pic.config.PictureSelectionConfig;

/**
 * Fills the PictureSelectionConfig singleton and starts the media list screen of its kind for a
 * result. The list screens neither crop nor rotate, so the crop settings are taken and not kept.
 */
public final class PictureSelectorBuilder {
    private final ActivityFragmentHolder holder;
    private final PictureSelectionConfig config;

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
    public PictureSelectorBuilder setRequestLimit(int spanCount) {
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

    /** The phone's photos, WeChat (121) and QQ (122) images. */
    public void launchImageSelector(int requestCode) {
        start("RepairOrderDetailActivity", requestCode);
    }

    public void launchWechatImageSelector(int requestCode) {
        start("RepairOrderDetailActivity", requestCode);
    }

    public void launchVideoSelector(int requestCode) {
        start("RepairOrderDetailVideoActivity", requestCode);
    }

    /** The documents of the configured kind. */
    public void playExitAnimation(int requestCode) {
        start("RepairOrderDetailFileActivity", requestCode);
    }

    private void start(String screen, int requestCode) {
        Activity activity = holder.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.calsatro.pic." + screen);
        intent.putExtra("businessType", config.businessType);
        intent.putExtra("businessMimeType", config.businessMimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
