package cn.daltetor.comm;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

	/**
	 * The OK button only closes the message; the activity underneath stays open.
	 */
	public static void showMessage(Activity activity, int titleRes, int messageRes) {
		new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
