package com.bramelia.android.game.framework;

/**
 * Makes sounds from named sound files.
 */
public interface Audio {
	public Sound newSound(String fileName);
}
