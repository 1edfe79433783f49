/*
 * Builds a plain AlertDialog from the fragment's argument Bundle, whose optional "title",
 * "negButton" and "message" keys hold string resource ids. Any key left out, or a null Bundle,
 * leaves that part of the dialog unset.
 */
package me.zensanex.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

	public static AlertDialogFragment newInstance(Bundle params) {

		AlertDialogFragment dialogFragment = new AlertDialogFragment();
		dialogFragment.setArguments(params);

		return dialogFragment;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		Bundle params = getArguments();

		if (params != null) {

			// The key is tested with get() because getInt() returns 0 for a missing key.
			if (params.get("title") != null) {
				builder.setTitle(params.getInt("title"));
			}

			if (params.get("negButton") != null) {
				// With a null listener, the button only closes the dialog.
				builder.setNegativeButton(params.getInt("negButton"), null);
			}

			if (params.get("message") != null) {
				builder.setMessage(params.getInt("message"));
			}
		}

		return builder.create();
	}
}
