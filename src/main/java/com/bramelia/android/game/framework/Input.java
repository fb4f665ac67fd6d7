package com.bramelia.android.game.framework;

/**
 * Touch input; TouchHandler reports it as a list of TouchEvents.
 */
public interface Input {
	public static class TouchEvent {
	}
}
