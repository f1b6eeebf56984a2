/*
 * Stand-in for an ad network, which is not rebuilt here: its banner is a plain placeholder and its
 * interstitial a plain dialog with a Close button.
 */
package stub.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

	/** Hears how a shown interstitial ends. */
	public interface Listener {
		void onClosed();

		void onFailed();
	}

	/**
	 * @return A placeholder banner: the word "Ad" on a solid blue bar.
	 */
	public static View createBanner(Context context) {
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF1565C0);
		banner.setGravity(Gravity.CENTER);
		banner.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return banner;
	}

	public static final class Interstitial {
		private final Listener listener;
		private boolean loaded;

		public Interstitial(Listener listener) {
			this.listener = listener;
		}

		public void load() {
			loaded = true;
		}

		public boolean isLoaded() {
			return loaded;
		}

		/**
		 * Shows the loaded interstitial over the activity, reporting closed when it is dismissed,
		 * or failed at once when none is loaded or the activity is finishing.
		 */
		public void show(Activity activity) {
			if (!loaded || activity.isFinishing()) {
				listener.onFailed();
				return;
			}
			loaded = false;
			AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					listener.onClosed();
				}
			});
			dialog.show();
		}
	}
}
