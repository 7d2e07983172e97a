/*
 * Builds a SQL selection and its bound arguments in step, runs one MediaStore query sorted by
 * modification date, and turns each row into a LocalMedia. Each item goes both into a flat list
 * and into the folder of its parent directory. The constructors only set filters: fields left at
 * zero or empty add no clause, and the extensions constructor replaces the kind filters
 * altogether. Folders are keyed by directory name alone, so two directories with the same name on
 * different paths end up in one folder.
 */
package app.picture.query;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;
import app.util.FileUtils;
import app.util.MimeUtil;

/**
 * Reads the device's media of one kind (AppConfig: 0 images and videos, 1 images, 2 videos,
 * 3 audio), or its files of some extensions, from MediaStore, newest first, and groups it by
 * folder. The first folder of the result holds every item; the others follow, the fullest first.
 * Filters of 0 are not applied. loadFolders(folderPath) lists one folder's files instead.
 */
public class FolderLoader {
    /**
     * The external Files table holds images, videos, audio and other files together, which lets
     * one query cover every kind as well as the document extensions.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * loadFolders reads by these positions: 1 path, 2 MIME type, 3 width, 4 height, 5 duration, 6
     * size, 7 display name, 8 modification date. Reordering this array breaks those reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED};

    private final Activity activity;
    private final int chooseMode;
    private final boolean isGif;
    private final int videoMaxSecond;
    private final int videoMinSecond;
    /**
     * Empty means no MIME prefix filter; the main constructor turns null into empty so that
     * selection can call isEmpty on it.
     */
    private String mimeTypeFilter = "";
    private int filterWidth;
    private int filterHeight;
    private long filterFileSize;
    private long minFileSize;
    private long maxFileSize;
    private int queryLimit;
    /**
     * Non-empty only from the extensions constructor, and then the only condition besides a size
     * above zero.
     */
    private String[] extensions = {};

    public FolderLoader(Activity activity, int chooseMode, boolean isGif, int videoMaxSecond, int videoMinSecond,
                        String mimeTypeFilter) {
        this.activity = activity;
        this.chooseMode = chooseMode;
        this.isGif = isGif;
        this.videoMaxSecond = videoMaxSecond;
        this.videoMinSecond = videoMinSecond;
        this.mimeTypeFilter = mimeTypeFilter == null ? "" : mimeTypeFilter;
    }

    /** filterFileSize in KB: larger files are left out. */
    public FolderLoader(Activity activity, int chooseMode, boolean isGif, int videoMaxSecond, int videoMinSecond,
                        int filterWidth, int filterHeight, long filterFileSize) {
        // Delegation leaves the other filters at their defaults, so only the filters this
        // constructor sets take part in the query.
        this(activity, chooseMode, isGif, videoMaxSecond, videoMinSecond, "");
        this.filterWidth = filterWidth;
        this.filterHeight = filterHeight;
        this.filterFileSize = filterFileSize;
    }

    /** Sizes in bytes; at most queryLimit items. */
    public FolderLoader(Activity activity, int chooseMode, boolean isGif, int videoMaxSecond, int videoMinSecond,
                        long minFileSize, long maxFileSize, int queryLimit) {
        this(activity, chooseMode, isGif, videoMaxSecond, videoMinSecond, "");
        this.minFileSize = minFileSize;
        this.maxFileSize = maxFileSize;
        this.queryLimit = queryLimit;
    }

    /** MediaStore's files whose names end in one of these extensions (documents). */
    public FolderLoader(Activity activity, String... extensions) {
        // The kind given here is ignored by selection once extensions are set, but it is still
        // stored in each LocalMedia.
        this(activity, AppConfig.TYPE_ALL, true, 0, 0, "");
        this.extensions = extensions;
    }

    public List<LocalMediaFolder> loadFolders() {
        List<String> args = new ArrayList<>();
        String selection = selection(args);
        List<LocalMedia> all = new ArrayList<>();
        Map<String, LocalMediaFolder> byFolder = new LinkedHashMap<>();
        try (Cursor cursor = activity.getContentResolver().query(QUERY_URI, PROJECTION, selection,
                args.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A queryLimit of zero or less means no limit. Otherwise reading stops once the flat
            // list holds that many items, so a limit of 50 yields the 50 newest kept rows.
            while (cursor != null && cursor.moveToNext() && (queryLimit <= 0 || all.size() < queryLimit)) {
                String path = cursor.getString(1);
                // Rows with no path are skipped and count toward neither the list nor the limit.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String mimeType = cursor.getString(2);
                String name = cursor.getString(7);
                if (TextUtils.isEmpty(name)) {
                    name = new File(path).getName();
                }
                // A null MIME type, or any that is neither video nor audio, counts as an image,
                // and that decides which column becomes the duration below.
                int kind = AppConfig.getMediaType(mimeType);
                // Images and files carry the time they were last changed where videos and audio carry their length.
                long duration = kind == AppConfig.TYPE_IMAGE ? cursor.getLong(8) * 1000 : cursor.getLong(5);
                // MediaStore keeps the modification date in seconds, hence the ×1000 for images,
                // and keeps the duration in milliseconds, so both end up in milliseconds.
                LocalMedia media = new LocalMedia(path, duration, chooseMode, mimeType, cursor.getInt(3),
                        cursor.getInt(4), cursor.getLong(6), name);
                all.add(media);
                // The key is the parent directory's name, not its full path; a file with no parent
                // goes under the empty name.
                File parent = new File(path).getParentFile();
                String folderName = parent == null ? "" : parent.getName();
                LocalMediaFolder folder = byFolder.get(folderName);
                if (folder == null) {
                    folder = new LocalMediaFolder();
                    folder.setName(folderName);
                    // Rows arrive newest first, so the first path seen for a folder is its newest
                    // file and becomes its cover.
                    folder.setFirstImagePath(path);
                    byFolder.put(folderName, folder);
                }
                folder.getImages().add(media);
                folder.setImageNum(folder.getImageNum() + 1);
            }
        } catch (Exception e) {
            // A failure in the query or in a read ends the loop, and whatever was gathered up to
            // then, possibly nothing, is returned.
            e.printStackTrace();
        }
        List<LocalMediaFolder> folders = new ArrayList<>(byFolder.values());
        // With no items there are no folders either, so an empty list comes back without an "All"
        // folder.
        if (all.isEmpty()) {
            return folders;
        }
        Collections.sort(folders, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder a, LocalMediaFolder b) {
                // Descending by count. Collections.sort is stable, so folders with equal counts
                // keep their order of first appearance: counts 12, 40, 12 come out as 40, 12, 12.
                return Integer.compare(b.getImageNum(), a.getImageNum());
            }
        });
        LocalMediaFolder allFolder = new LocalMediaFolder();
        allFolder.setName("All");
        // The flat list is newest first, so its first item becomes the cover of "All".
        allFolder.setFirstImagePath(all.get(0).getPath());
        allFolder.setImages(all);
        allFolder.setImageNum(all.size());
        // Inserted after sorting, so it stays first however many items it holds.
        folders.add(0, allFolder);
        return folders;
    }

    /**
     * The files in one folder (an order hub's bought folder) from the file system, not MediaStore,
     * as the hub's file and audio lists read theirs: the time each was last changed is its date.
     */
    public List<LocalMediaFolder> loadFolders(String folderPath) {
        LocalMediaFolder folder = new LocalMediaFolder();
        // The folder gets no name and no cover path. Each file gets width and height 0, its
        // lastModified in milliseconds as the date, and a MIME type taken from its name, in the
        // order listAllFiles returns.
        for (File file : FileUtils.listAllFiles(new File(folderPath))) {
            folder.getImages().add(new LocalMedia(file.getAbsolutePath(), file.lastModified(), chooseMode,
                    MimeUtil.getMimeType(file.getName()), 0, 0, file.length(), file.getName()));
        }
        folder.setImageNum(folder.getImages().size());
        // singletonList is immutable, so callers cannot add folders to this result.
        return Collections.singletonList(folder);
    }

    private String selection(List<String> args) {
        // Every later condition joins this base with AND, so empty files are always excluded. Each
        // "?" appended pushes its value onto args in the same order, which keeps placeholders and
        // arguments aligned.
        StringBuilder where = new StringBuilder(MediaStore.MediaColumns.SIZE + ">0");
        if (extensions.length > 0) {
            where.append(" AND (0");
            for (String extension : extensions) {
                where.append(" OR " + MediaStore.MediaColumns.DATA + " LIKE ?");
                args.add("%." + extension);
            }
            // Returns early, so the kind, MIME, dimension and size filters never apply to
            // extension queries.
            return where.append(")").toString();
        }
        switch (chooseMode) {
            case AppConfig.TYPE_IMAGE:
                appendImage(where, args);
                break;
            case AppConfig.TYPE_VIDEO:
                appendTimed(where, args, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            case AppConfig.TYPE_AUDIO:
                appendTimed(where, args, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                break;
            default:
                where.append(" AND ((1");
                appendImage(where, args);
                where.append(") OR (1");
                appendTimed(where, args, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                where.append("))");
                break;
        }
        if (!mimeTypeFilter.isEmpty()) {
            // This is a prefix match: a filter of "video/mp4" binds "video/mp4%".
            append(where, args, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?", mimeTypeFilter + "%");
        }
        if (filterWidth > 0) {
            append(where, args, MediaStore.MediaColumns.WIDTH + ">=?", filterWidth);
        }
        if (filterHeight > 0) {
            append(where, args, MediaStore.MediaColumns.HEIGHT + ">=?", filterHeight);
        }
        if (filterFileSize > 0) {
            // Kilobytes to bytes: a filterFileSize of 500 binds 512000.
            append(where, args, MediaStore.MediaColumns.SIZE + "<=?", filterFileSize * 1024);
        }
        if (minFileSize > 0) {
            append(where, args, MediaStore.MediaColumns.SIZE + ">=?", minFileSize);
        }
        if (maxFileSize > 0) {
            append(where, args, MediaStore.MediaColumns.SIZE + "<=?", maxFileSize);
        }
        return where.toString();
    }

    private void appendImage(StringBuilder where, List<String> args) {
        append(where, args, MediaStore.Files.FileColumns.MEDIA_TYPE + "=?", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // GIFs are dropped by exact MIME type unless isGif is set.
        if (!isGif) {
            append(where, args, MediaStore.MediaColumns.MIME_TYPE + "!=?", "image/gif");
        }
    }

    private void appendTimed(StringBuilder where, List<String> args, int mediaType) {
        append(where, args, MediaStore.Files.FileColumns.MEDIA_TYPE + "=?", mediaType);
        // Seconds to milliseconds: a videoMinSecond of 3 binds 3000. The same bounds apply to
        // audio queries.
        if (videoMinSecond > 0) {
            append(where, args, MediaStore.MediaColumns.DURATION + ">=?", videoMinSecond * 1000L);
        }
        if (videoMaxSecond > 0) {
            append(where, args, MediaStore.MediaColumns.DURATION + "<=?", videoMaxSecond * 1000L);
        }
    }

    private static void append(StringBuilder where, List<String> args, String clause, Object value) {
        where.append(" AND ").append(clause);
        // Every value is bound as a string, since that is the only form the query's selection
        // arguments take.
        args.add(String.valueOf(value));
    }
}
