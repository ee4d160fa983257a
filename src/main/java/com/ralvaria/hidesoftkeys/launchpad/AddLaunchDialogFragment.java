/*
 * Hosts an AddLaunchDialog in a DialogFragment; onCreateDialog copies this fragment's listener
 * into the dialog's static slot, so setListener must come before the dialog is created.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AddLaunchDialogFragment extends DialogFragment {
	private OnAddLaunchResultListener listener;
	private AddLaunchDialog dialog;

	public AddLaunchDialogFragment() {
		
	}
	
	public void setListener(OnAddLaunchResultListener listener) {
		this.listener = listener;
	}
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	dialog = new AddLaunchDialog(this.getActivity());
    	AddLaunchDialog.setResultListener(listener);
        return dialog;
    }
}
