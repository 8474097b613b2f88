package com.obdera.baseplayer.listener;

/**
 * Stand-in for the player library's listener: what a player tells its screen. Every method has an
 * empty body, so a screen overrides only what it needs.
 */
public abstract class PlayerListener {

	/** An error of the player (its own negative codes, or MediaPlayer's); true when handled. */
	public boolean onError(int error) {
		return false;
	}

	public void onPrepared() {
	}

	public void onCompletion() {
	}

	/** 0 while buffering, 100 when the buffer is full again. */
	public void onBufferingUpdate(int percent) {
	}

	/** The buffering start (0) and end (100) that MediaPlayer reports, told as a buffering update. */
	public void onBuffering(int percent) {
		onBufferingUpdate(percent);
	}

	/** Once a second while playing. */
	public boolean onTimer() {
		return false;
	}

	/** The player asks the screen to start playing. */
	public void onRequestPlay() {
	}

	public void onSeekComplete() {
	}
}
