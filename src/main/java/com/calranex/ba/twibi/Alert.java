/*
 * A dialog fragment that shows one message with an OK button. set must be called before the
 * fragment is shown, because onCreateDialog reads the message, activity and finish flag that set
 * stores.
 */
package com.calranex.ba.twibi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class Alert extends DialogFragment {

	private String message;
	private Activity activity;
	private boolean finish;

	public void set(String message, Activity activity, boolean finish) {
		this.message = message;
		this.activity = activity;
		this.finish = finish;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alertt = new AlertDialog.Builder(getActivity());
		alertt.setMessage(message);
		alertt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// With finish set, OK closes the activity that was passed to set, which need not
				// be the activity hosting the dialog.
				if (finish) {
					activity.finish();
				}
			}
		});
		return alertt.create();
	}
}
