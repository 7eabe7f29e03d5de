package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 提示音
 */
public class SoundManage {

    public enum SoundType {
        SUCCESS, FAILURE
    }

    /** A short tone: one beep for success, a longer low one for failure. */
    public static void PlaySound(Context context, SoundType type) {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            if (type == SoundType.SUCCESS)
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            else
                tone.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        } catch (RuntimeException e) {
            // no audio device
        }
    }
}
