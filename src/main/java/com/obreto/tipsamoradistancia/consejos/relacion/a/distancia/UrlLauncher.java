package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links in other apps.
 */
public final class UrlLauncher {

	/**
	 * @return False when no app can open the URI.
	 */
	public static boolean openUri(Context context, Uri uri) {
		try {
			openUrl(context, uri.toString());
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the URL in the app that views it.
	 *
	 * @throws ActivityNotFoundException When no app can open it.
	 */
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * @return The intent that opens the messaging app for an sms or smsto URI.
	 */
	public static Intent createIntent(Uri uri, String scheme) {
		return new Intent(Intent.ACTION_SENDTO, uri);
	}
}
