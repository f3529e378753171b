/*
 * Plays three short effects through one static SoundPool. loadSounds must run first to create the
 * pool and record the ids, and release frees the pool. playSound maps a name to an id and plays it
 * when the sound preference allows, but stays silent while no pool exists.
 */
package com.galnonia.justriddles.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galnonia.justriddles.R;

public class SoundPlayer {

    static int correctSoundId;
    static int wrongSoundId;
    static int tapSoundId;

    static SoundPool soundPool;

    public static void release(){
        if(soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public static void loadSounds(Context context) {

        AudioAttributes audioAttributes;
        // API 21 and up use the builder with sonification attributes, while older devices use the
        // legacy constructor on the music stream; both allow 5 streams at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        }else{

            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        correctSoundId = soundPool.load(context, R.raw.correct, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
        tapSoundId = soundPool.load(context, R.raw.tap, 1);
    }

    public static void playSound(Context context,String sound) {
        // Sound defaults to on when the preference was never set.
        boolean soundsEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_sound), true);

        if (soundsEnabled) {
            // Names other than CORRECT, WRONG and TAP leave the id at 0, and a null name throws.
            int soundToPlay = 0;
            if (sound.equals("CORRECT")) {
                soundToPlay = correctSoundId;
            } else if (sound.equals("WRONG")) {
                soundToPlay = wrongSoundId;
            } else if (sound.equals("TAP")) {
                soundToPlay = tapSoundId;
            }

            if(soundPool!=null) {
                soundPool.play(soundToPlay, 1, 1, 0, 0, 1);
            }
        }
    }
}
