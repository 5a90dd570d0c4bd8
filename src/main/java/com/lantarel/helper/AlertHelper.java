/*
 * Builds and shows AlertDialogs with an optional title and one to three buttons. The shorter
 * showAlert overloads pass null for the parts they leave out and hand off to the nine-argument
 * one, which shows the dialog and keeps it in alertDialog.
 */
package com.lantarel.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Alerts with one, two or three buttons. A button's callback gets the dialog, which closes after
 * it. The last dialog shown stays at hand through getAlertDialog.
 */
public class AlertHelper {

	/**
	 * These three interfaces add nothing to OnClickListener. Keeping them separate types stops a
	 * positive handler from being passed where a negative or neutral one is expected.
	 */
	public interface PositiveCallBack extends DialogInterface.OnClickListener {
	}

	public interface NegativeCallBack extends DialogInterface.OnClickListener {
	}

	public interface NeutralCallBack extends DialogInterface.OnClickListener {
	}

	private final Context context;
	private AlertDialog alertDialog;

	public AlertHelper(Context context) {
		this.context = context;
	}

	/**
	 * There is no title and no listener, so tapping the single button only closes the dialog.
	 */
	public AlertDialog showAlert(String message, String positiveText, boolean cancelable) {
		return showAlert(null, message, positiveText, null, null, null, null, null, cancelable);
	}

	public AlertDialog showAlert(String message, String positiveText, PositiveCallBack positive, boolean cancelable) {
		return showAlert(null, message, positiveText, null, null, positive, null, null, cancelable);
	}

	public AlertDialog showAlert(String title, String message, String positiveText, String negativeText,
								 PositiveCallBack positive, NegativeCallBack negative, boolean cancelable) {
		return showAlert(title, message, positiveText, negativeText, null, positive, negative, null, cancelable);
	}

	public AlertDialog showAlert(String title, String message, String positiveText, String negativeText, String neutralText,
								 PositiveCallBack positive, NegativeCallBack negative, NeutralCallBack neutral, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
		// The title is tested for emptiness, so both null and "" leave the dialog without a title.
		// The negative and neutral texts below are only tested against null.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(positiveText, positive);
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negative);
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText, neutral);
		}
		// show() both creates and displays the dialog. Each call overwrites the field, so only the
		// latest dialog stays reachable through getAlertDialog.
		alertDialog = builder.show();
		return alertDialog;
	}

	/**
	 * This is null until showAlert has run once.
	 */
	public AlertDialog getAlertDialog() {
		return alertDialog;
	}
}
