package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

/**
 * Ad settings of the app.
 */
public final class AdSettings {

	/** Where an ad is placed. */
	public enum Placement {
		CONTENT
	}
}
