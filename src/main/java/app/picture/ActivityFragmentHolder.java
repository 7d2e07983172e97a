/*
 * Wraps the starting screen in a weak reference and hands out selector builders that read it back
 * through getActivity. A cleared reference yields null, which the builder's launch paths check
 * before starting anything. It also saves and restores the selected media in a Bundle under one
 * key.
 */
package app.picture;

import android.app.Activity;
import android.os.Bundle;

import com.calsatro.pic.entity.LocalMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen a media list is started from, and the selection kept across a screen's recreation.
 */
public final class ActivityFragmentHolder {
    private static final String KEY_SELECTED = "selectList";

    /**
     * Weak so that a holder kept past the screen's end does not keep the screen alive.
     */
    private final WeakReference<Activity> activity;

    private ActivityFragmentHolder(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static ActivityFragmentHolder fromActivity(Activity activity) {
        return new ActivityFragmentHolder(activity);
    }

    /** A builder over the picker configuration for this media kind and business. */
    public PictureSelectorBuilder createSelector(int chooseMode, String businessType, String businessMimeType) {
        return new PictureSelectorBuilder(this, chooseMode, businessType, businessMimeType);
    }

    Activity getActivity() {
        return activity.get();
    }

    public static void saveSelectedMedia(Bundle outState, List<LocalMedia> selected) {
        // Copied into an ArrayList, which is Serializable, whatever list type the caller passes.
        outState.putSerializable(KEY_SELECTED, new ArrayList<>(selected));
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> restoreSelectedMedia(Bundle savedInstanceState) {
        List<LocalMedia> selected = (List<LocalMedia>) savedInstanceState.getSerializable(KEY_SELECTED);
        // A bundle without the key gives an empty list instead of null, so callers can use the
        // result directly.
        return selected == null ? new ArrayList<>() : selected;
    }
}
