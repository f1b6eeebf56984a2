/*
 * Stand-in for the support library's obfuscated alert dialog and its builder a, under the short
 * names the app calls; it shows a real android.app.AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c extends AlertDialog {

	c(Context context) {
		super(context);
	}

	public static class a {
		private final c dialog;

		public a(Context context) {
			dialog = new c(context);
		}

		/** Sets the message. */
		public a b(CharSequence message) {
			dialog.setMessage(message);
			return this;
		}

		/** Sets the positive button. */
		public a a(int textId, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
			return this;
		}

		/** Sets the negative button. */
		public a b(int textId, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
			return this;
		}

		/** Sets the cancel listener. */
		public a a(DialogInterface.OnCancelListener listener) {
			dialog.setOnCancelListener(listener);
			return this;
		}

		/** Creates the dialog. */
		public c a() {
			return dialog;
		}
	}
}
