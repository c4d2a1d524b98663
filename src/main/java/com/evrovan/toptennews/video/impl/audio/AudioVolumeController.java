/*
 * Wraps the platform AudioManager in one lazily created shared instance, so callers can read and
 * set the music stream volume and request or release transient audio focus. getInstance builds the
 * instance with the given context and runs init again whenever the manager field is still null.
 * Every other method works through that field.
 */
package com.evrovan.toptennews.video.impl.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * 控制器
 */
public class AudioVolumeController {
    /**
     * Holds the single shared controller, created by the first getInstance call and reused
     * afterwards.
     */
    private static AudioVolumeController instance;

    private AudioManager audioManager;

    public static AudioVolumeController getInstance(final Context context) {
        if (instance == null) {
            instance = new AudioVolumeController(context);
        }
        // Retrying init here lets a later call fill the manager if the first lookup left it null;
        // once it is set, it is kept.
        if (null == instance.audioManager) {
            instance.init(context);
        }

        return instance;
    }

    protected AudioVolumeController(final Context context) {
        init(context);
    }

    protected void init(final Context context) {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 最大音量值
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 当前音量
     */
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 设置音量
     *
     * @param volume   音量
     * @param showUi   是否显示系统调节进度条
     */
    public void setVolume(final int volume, final boolean showUi) {
        // With showUi false no flags are passed, so the volume changes without the system volume
        // panel.
        final int flags = showUi ? AudioManager.FLAG_SHOW_UI : 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

    /**
     * 请求音频焦点
     */
    public void requestFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        // Asks for transient gain on the music stream; any exception is swallowed, and the
        // granted-or-not result is not returned to the caller.
        try {
            audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
        }
    }

    /**
     * 放弃音频焦点
     */
    public void abandonFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        try {
            audioManager.abandonAudioFocus(focusChangeListener);
        } catch (Exception e) {
        }
    }
}
