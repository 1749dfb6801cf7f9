/*
 * Plays the scan success and failure sounds through one SoundPool. prepare loads both clips, the
 * play methods do nothing until prepare has run, and close releases the pool so prepare can build
 * it again.
 */
package com.melnolix.android.common.widget.zxing.capture;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melnolix.android.common.ResourceIds.SoundIds;

/**
 * @Description: 扫描提示音：成功 beep，失败 waring
 */
public final class BeepManager {

	private final Activity activity;
	private SoundPool soundPool;
	private int successSound;
	private int errorSound;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	/** 载入提示音，音量键调媒体音量 */
	public synchronized void prepare() {
		// Points the volume keys at the media stream for this activity.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (soundPool == null) {
			// Two streams let the two clips overlap. The ids returned by load are what play needs
			// later.
			soundPool = new SoundPool.Builder().setMaxStreams(2).build();
			successSound = soundPool.load(activity, SoundIds.beep, 1);
			errorSound = soundPool.load(activity, SoundIds.waring, 1);
		}
	}

	public synchronized void playSuccessSound() {
		if (soundPool != null) {
			// Plays at full volume in both channels, priority 1, with no loop and normal speed.
			soundPool.play(successSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public synchronized void playErrorSound() {
		if (soundPool != null) {
			soundPool.play(errorSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public synchronized void close() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
