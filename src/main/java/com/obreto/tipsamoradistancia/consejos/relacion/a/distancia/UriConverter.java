package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.net.Uri;

/**
 * Turns a tapped URI into the one that is launched.
 */
public final class UriConverter {

	/**
	 * @param uri The tapped URI.
	 * @param code The caller's own value; nothing decodes it.
	 * @return The URI to launch.
	 */
	public static Uri convert(Uri uri, int code) {
		return uri;
	}

	/**
	 * @return The URI to open outside the app.
	 */
	public static Uri toExternalUri(Uri uri) {
		return uri;
	}
}
