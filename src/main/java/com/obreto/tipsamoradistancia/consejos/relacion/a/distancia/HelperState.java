package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

/**
 * The states that decide when an interstitial helper runs its pending action.
 */
final class HelperState {
	/** The action runs before the ad is shown. */
	static final int ACTION_BEFORE_AD = 0;
	/** The action runs right after the ad is requested. */
	static final int ACTION_AFTER_REQUEST = 1;
	/** The action runs when the ad is closed. */
	static final int ACTION_ON_CLOSE = 2;
	/** The action runs when the ad is closed or fails. */
	static final int ACTION_ON_CLOSE_OR_FAIL = 3;
}
