package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.net.Uri;

/**
 * Tells what kind of link a URI is and shows it to the user.
 */
public final class UriHelper {

	/** The longest URI a toast shows in full. */
	private static final int MAX_DISPLAY_LENGTH = 60;

	public static boolean isHttp(Uri uri) {
		return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * @return True when the URI loads in the app's own web view.
	 */
	public static boolean isInternal(Uri uri) {
		String scheme = uri.getScheme();
		return "file".equals(scheme) || "about".equals(scheme) || "javascript".equals(scheme) || "data".equals(scheme);
	}

	/**
	 * @return The URI with its escapes decoded, as a reader reads it.
	 */
	public static String toDisplayString(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * @return The text cut to fit a toast.
	 */
	public static String shortenForDisplay(String text) {
		if (text.length() <= MAX_DISPLAY_LENGTH) {
			return text;
		}
		return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
	}

	/**
	 * @return The tel URI with the number alone, as the dialer takes it.
	 */
	public static Uri toDialUri(Uri uri) {
		return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
	}
}
