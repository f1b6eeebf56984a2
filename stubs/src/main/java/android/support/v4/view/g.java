/*
 * Stand-in for the support library's obfuscated menu item helper, under the short name the app
 * calls: b expands an item's action view, a collapses it.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class g {

	public static boolean a(MenuItem item) {
		return item.collapseActionView();
	}

	public static boolean b(MenuItem item) {
		return item.expandActionView();
	}
}
