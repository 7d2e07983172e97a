/*
 * Copies selected images or videos into a public external folder on a background thread and asks
 * the media scanner to index each copy; copyToFolder does a plain copy on the caller's thread.
 * Both export methods follow the same path: create a one-thread executor, submit one task that
 * loops over the list, then shut the executor down. The export calls return before any file is
 * copied and report nothing back. An IOException on one item is printed and the loop moves on to
 * the next item.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsatro.pic.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 媒体导出工具（图片/视频）
 */
public class MediaExporter {

    /**
     * 导出图片列表
     * @param context 上下文
     * @param datas 选中的图片列表
     */
    public static void exportImages(final Context context, final List<LocalMedia> datas) {
        try {
            // A new single-thread pool is created on each call; the shutdown below lets the
            // submitted task finish but accepts no further work.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The folder comes from FileUtils under the fixed name "Images". An
                            // exception here, or any non-IO exception inside the loop, is caught
                            // outside the loop and ends the whole task.
                            File out = FileUtils.getOrCreateExternalDirectory("Images");
                            for (LocalMedia item : datas) {
                                try {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    String name = item.getName();
                                    // A single leading dot is removed so the copy is not a hidden
                                    // file; for example ".IMG_1.jpg" becomes "IMG_1.jpg".
                                    if (name.startsWith(".")) {
                                        name = name.substring(1);
                                    }
                                    String outPath = out.getAbsolutePath() + "/" + name;
                                    // The suffix check ignores case. A name without a .jpg, .png
                                    // or .jpeg suffix gets ".jpg" appended, so "photo" becomes
                                    // "photo.jpg" and "a.gif" becomes "a.gif.jpg".
                                    if (!outPath.toLowerCase().endsWith(".jpg")
                                        && !outPath.toLowerCase().endsWith(".png")
                                        && !outPath.toLowerCase().endsWith(".jpeg")) {
                                        outPath += ".jpg";
                                    }
                                    // An item whose source path no longer exists is skipped before
                                    // any copy or broadcast happens.
                                    if (!SafUtils.pathExists(context, item.getPath())) {
                                        continue;
                                    }
                                    SafUtils.copyFile(context, item.getPath(), outPath);
                                    File file = new File(outPath);
                                    // The scan broadcast points the media scanner at the new file
                                    // so it can be indexed into the device's media store.
                                    mediaScanIntent.setData(Uri.fromFile(file));
                                    context.sendBroadcast(mediaScanIntent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on the caller's thread right after submit; the submitted task still runs to
            // completion after this call.
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出视频列表
     * @param context 上下文
     * @param datas 选中的视频列表
     */
    public static void exportVideos(final Context context, final List<LocalMedia> datas) {
        try {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Follows the same flow as exportImages, but writes into the "_Videos"
                            // folder.
                            File out = FileUtils.getOrCreateExternalDirectory("_Videos");
                            for (LocalMedia item : datas) {
                                try {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    String name = item.getName();
                                    if (name.startsWith(".")) {
                                        name = name.substring(1);
                                    }
                                    String outPath = out.getAbsolutePath() + "/" + name;
                                    // Names ending in one of the six listed video suffixes, in any
                                    // case, are kept as they are; any other name gets ".mp4"
                                    // appended, so "clip.MKV" becomes "clip.MKV.mp4".
                                    if (!outPath.toLowerCase().endsWith(".mp4")
                                        && !outPath.toLowerCase().endsWith(".3gp")
                                        && !outPath.toLowerCase().endsWith(".avi")
                                        && !outPath.toLowerCase().endsWith(".mpg")
                                        && !outPath.toLowerCase().endsWith(".mov")
                                        && !outPath.toLowerCase().endsWith(".amv")) {
                                        outPath += ".mp4";
                                    }
                                    if (!SafUtils.pathExists(context, item.getPath())) {
                                        continue;
                                    }
                                    SafUtils.copyFile(context, item.getPath(), outPath);
                                    File file = new File(outPath);
                                    mediaScanIntent.setData(Uri.fromFile(file));
                                    context.sendBroadcast(mediaScanIntent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Copies each file under its own name into the folder; one already there or gone from its source is skipped. */
    public static void copyToFolder(Context context, List<LocalMedia> datas, String folder) {
        // Runs on the caller's thread and uses each name unchanged, so a leading dot or a missing
        // suffix is kept.
        for (LocalMedia localMedia : datas) {
            try {
                String destFilePath = folder + "/" + localMedia.getName();
                if (!FileUtils.fileExists(destFilePath) && SafUtils.pathExists(context, localMedia.getPath())) {
                    // An IOException on one item is ignored and the loop continues; these copies
                    // trigger no media scan.
                    SafUtils.copyFile(context, localMedia.getPath(), destFilePath);
                }
            } catch (IOException e) {
            }
        }
    }
}
