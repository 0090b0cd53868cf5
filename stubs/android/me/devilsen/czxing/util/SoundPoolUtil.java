// Stand-in for CZXing's SoundPoolUtil: plays the scan beep through Android's SoundPool.
package me.devilsen.czxing.util;

import android.content.Context;
import android.media.SoundPool;

public class SoundPoolUtil {
    private SoundPool soundPool;
    private int soundId;

    public void load(Context context, int rawId) {
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundId = soundPool.load(context, rawId, 1);
    }

    public void play() { if (soundPool != null) soundPool.play(soundId, 1f, 1f, 0, 0, 1f); }

    public void release() {
        if (soundPool != null) soundPool.release();
        soundPool = null;
    }
}
