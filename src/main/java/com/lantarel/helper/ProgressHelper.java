package com.lantarel.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog, shown and dismissed as work starts and ends.
 */
public class ProgressHelper {

	private final Context context;
	private ProgressDialog dialog;

	public ProgressHelper(Context context) {
		this.context = context;
	}

	public void show(String message, boolean cancelable) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Safe when nothing shows or the screen is gone. */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window is already gone
			}
		}
	}
}
