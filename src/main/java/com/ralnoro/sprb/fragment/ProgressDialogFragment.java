/*
 * Creates an indeterminate ProgressDialog whose message is read from the fragment arguments.
 * Because of that, a fragment recreated after a configuration change rebuilds the same dialog.
 */
package com.ralnoro.sprb.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A progress dialog with a message, kept across configuration changes.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String message) {
		// The message goes in the arguments bundle, not a field, because the system recreates the
		// fragment through its no-argument constructor and restores only its arguments.
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("message"));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
