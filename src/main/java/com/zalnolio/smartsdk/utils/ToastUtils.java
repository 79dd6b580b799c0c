package com.zalnolio.smartsdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	private static Toast toast = null;

	/**
	 * Method to show toast
	 * 
	 * @param context
	 *            Context used to show toast
	 * @param resourceId
	 *            The resource Id of the string resource to use.
	 */
	public static void showToast(Context context, int resourceId) {
		if (context == null) {
			return;
		}

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(context.getApplicationContext(), resourceId,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Method to show toast
	 * 
	 * @param context
	 *            Context used to show toast
	 * @param text
	 *            The text of the toast
	 */
	public static void showToastText(Context context, String text) {
		if (context == null) {
			return;
		}

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(context.getApplicationContext(), text,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
}
