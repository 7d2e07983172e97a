/*
 * Plays one sound effect from a shared static SoundPool that is built lazily. On the first call,
 * playSoundEffect creates the pool and loads the sound. It then posts playSound 20 ms later on a
 * Handler for the calling thread, so that thread must have a Looper.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class SoundUtils {
    public static int soundId;
    public static SoundPool soundPool;

    public static SoundPool getSoundPool() {
        return soundPool;
    }

    public static void playSoundEffect(final Context context, final boolean enabled) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            soundId = soundPool.load(context, 2131755492, 1);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundUtils.playSound(enabled, SoundUtils.getSoundPool());
            }
        }, 20L);
    }

    public static void playSound(boolean enabled, SoundPool pool) {
        if (enabled) {
            // A loop count of 1 means the sound plays once and then repeats once. Left volume is
            // 0.1 and right volume is 0.5.
            pool.play(soundId, 0.1f, 0.5f, 0, 1, 1.0f);
        }
    }
}
