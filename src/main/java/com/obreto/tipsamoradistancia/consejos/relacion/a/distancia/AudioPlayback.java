package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

/**
 * Audio playback of the app.
 */
public final class AudioPlayback {

	/** The state a playback broadcast reports. */
	public enum PlaybackState {
		Playing, Preparing, Stopped, Paused
	}
}
