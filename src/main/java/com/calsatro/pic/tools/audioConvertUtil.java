/*
 * Copies each selected audio file, by name, into the "_Audios" folder and asks the media scanner
 * to index each successful copy. It posts progress after every file, even one that failed.
 */
package com.calsatro.pic.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;

import java.io.File;
import java.util.List;

import app.util.FileUtils;
import app.util.SafUtils;
import b.c.a.rxbus.EventBus;

/**
 * Puts the selected audio files into the public "_Audios" folder as they are, and after each file
 * posts event 2841 with the percentage done in position.
 */
public class audioConvertUtil {

    public static void convertAudioFiles(Context context, List<LocalMedia> medias) {
        File folder = FileUtils.getOrCreateExternalDirectory("_Audios");
        int done = 0;
        for (LocalMedia media : medias) {
            try {
                String target = new File(folder, media.getName()).getAbsolutePath();
                if (SafUtils.copyFile(context, media.getPath(), target)) {
                    Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scan.setData(Uri.fromFile(new File(target)));
                    context.sendBroadcast(scan);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            done++;
            // The int third argument picks the constructor that stores it in position. With
            // integer division, 3 files post 33, 66, then 100; an empty list posts nothing and
            // never divides.
            EventBus.getDefault().post(new EventEntity(2841, (List<LocalMedia>) null, done * 100 / medias.size()));
        }
    }
}
