/*
 * Stand-in for the support library's obfuscated local broadcast manager, under the short names
 * the app reaches into: table a maps a receiver to its records, table b an action to its records,
 * and a record c.a holds a filter a, a receiver b and a dead flag c. Broadcasts are delivered at
 * once, in this process only.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class c {

	public static final class a {
		public final IntentFilter a;
		public final BroadcastReceiver b;
		public boolean c;

		a(IntentFilter filter, BroadcastReceiver receiver) {
			a = filter;
			b = receiver;
		}
	}

	private static c instance;

	public final HashMap<BroadcastReceiver, ArrayList<a>> a = new HashMap<BroadcastReceiver, ArrayList<a>>();
	public final HashMap<String, ArrayList<a>> b = new HashMap<String, ArrayList<a>>();
	private final Context context;

	private c(Context context) {
		this.context = context;
	}

	public static synchronized c getInstance(Context context) {
		if (instance == null) {
			instance = new c(context.getApplicationContext());
		}
		return instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (a) {
			a record = new a(filter, receiver);
			if (!a.containsKey(receiver)) {
				a.put(receiver, new ArrayList<a>());
			}
			a.get(receiver).add(record);
			for (int i = 0; i < filter.countActions(); i++) {
				String action = filter.getAction(i);
				if (!b.containsKey(action)) {
					b.put(action, new ArrayList<a>());
				}
				b.get(action).add(record);
			}
		}
	}

	/**
	 * Delivers the intent to each live receiver whose filter matches it.
	 */
	public void sendBroadcast(Intent intent) {
		ArrayList<a> receivers = new ArrayList<a>();
		synchronized (a) {
			ArrayList<a> records = b.get(intent.getAction());
			if (records != null) {
				for (a record : records) {
					if (!record.c && record.a.match(context.getContentResolver(), intent, false, "c") >= 0) {
						receivers.add(record);
					}
				}
			}
		}
		for (a record : receivers) {
			record.b.onReceive(context, intent);
		}
	}
}
