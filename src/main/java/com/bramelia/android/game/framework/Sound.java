package com.bramelia.android.game.framework;

public interface Sound {
	/**
	 * @param volume from 0 (silent) to 1 (full)
	 */
	public void play(float volume);
}
