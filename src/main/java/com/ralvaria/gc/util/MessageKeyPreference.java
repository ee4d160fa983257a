package com.ralvaria.gc.util;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.ralvaria.gc.util.MessageContainer.MessageKey;

/**
 * Preference choosing one of a set of MessageKey values. A click lists them in a MessageKeyDialog;
 * the picked value goes to the change listener and, when accepted, is shown as the current value in
 * the summary.
 */
public class MessageKeyPreference extends Preference {

	private MessageKey[] values;

	public MessageKeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValues(MessageKey[] values) {
		this.values = values;
	}

	public void setCurrentValue(MessageKey currentValue) {
		setSummary(currentValue != null ? MessageContainer.valueOf(getContext(), currentValue) : null);
	}

	@Override
	protected void onClick() {
		if (values == null) {
			return;
		}
		MessageKeyDialog dialog = new MessageKeyDialog(getContext(), values);
		dialog.setTitle(getTitle());
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				MessageKey selection = values[which];
				if (callChangeListener(selection)) {
					setCurrentValue(selection);
				}
			}
		});
		dialog.show();
	}
}
