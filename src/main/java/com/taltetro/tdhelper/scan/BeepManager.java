/*
 * Plays a short beep and vibrates once per successful scan. The ToneGenerator is made once and
 * released by close, after which only the vibration remains.
 */
package com.taltetro.tdhelper.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功的提示音与震动
 */
public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;
    private final Activity activity;
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        this.activity = activity;
        try {
            // Volume 80 on ToneGenerator's 0 to 100 scale; if creation fails the beep is skipped
            // but the vibration still runs.
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        } catch (RuntimeException e) {
            tone = null; // no audio device
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (tone != null)
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(VIBRATE_DURATION);
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
