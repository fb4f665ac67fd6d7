package com.bramelia.android.game.framework.impl;

import android.media.SoundPool;

import com.bramelia.android.game.framework.Sound;

/**
 * One sound loaded into a SoundPool.
 */
public class AndroidSound implements Sound {
	int soundId;
	SoundPool soundPool;

	public AndroidSound(SoundPool soundPool, int soundId) {
		this.soundId = soundId;
		this.soundPool = soundPool;
	}

	@Override
	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
