package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers the runs of the app.
 */
public final class SessionTracker {

	/** The id of this run, -1 until it is fetched. */
	private static int sessionId = -1;

	/**
	 * @return One id per run of the app, one more than the last run's.
	 */
	public static synchronized int getSessionId(Context context) {
		if (sessionId == -1) {
			SharedPreferences prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
			sessionId = prefs.getInt("sessionId", 0) + 1;
			prefs.edit().putInt("sessionId", sessionId).apply();
		}
		return sessionId;
	}
}
