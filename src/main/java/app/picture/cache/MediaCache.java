package app.picture.cache;

import com.calsatro.pic.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Hands the media being previewed from a list screen to the preview screen. */
public class MediaCache {

    private static final MediaCache instance = new MediaCache();
    private List<LocalMedia> medias = new ArrayList<>();

    public static MediaCache getInstance() {
        return instance;
    }

    public void setItems(List<LocalMedia> items) {
        // The caller's list itself is kept, not a copy, so later changes to it show in getMedias.
        medias = items;
    }

    public List<LocalMedia> getMedias() {
        return medias;
    }

    public void clear() {
        // A new list rather than clearing the old one, so a list handed out earlier keeps its
        // items.
        medias = new ArrayList<>();
    }
}
