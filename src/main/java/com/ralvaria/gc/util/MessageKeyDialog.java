/*
 * Shows a list dialog of MessageKey values and reports the chosen position to a listener. Labels
 * come from MessageContainer, which uses the key's string resource or, when that id is 0, the
 * value's toString(); values that also implement MessageKeyWithIcon get their icon at the left.
 * Set the title before show(), which builds and shows the dialog from the builder at that moment.
 */
package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvaria.gc.util.MessageContainer.MessageKey;
import com.ralvaria.gc.util.MessageContainer.MessageKeyWithIcon;

import java.util.Arrays;
import java.util.List;

public class MessageKeyDialog {

	private Context context;
	private AlertDialog.Builder builder;
	private OnClickListener listener;
	private List<? extends MessageKey> values;

	public MessageKeyDialog(Context context, List<? extends MessageKey> values) {
		this.context = context;
		this.values = values;
		builder = new AlertDialog.Builder(context);
	}

	public MessageKeyDialog(Context context, MessageKey[] values) {
		this.context = context;
		// Arrays.asList keeps the given array as backing store, so later changes to its elements
		// show in the next show().
		this.values = Arrays.asList(values);
		builder = new AlertDialog.Builder(context);
	}

	public void setTitle(int resId) {
		builder.setTitle(resId);
	}

	public void setTitle(CharSequence title) {
		builder.setTitle(title);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		// Labels are resolved when show() runs, from the values as they are then.
		ArrayAdapter<MessageContainer<MessageKey>> adapter = new ArrayAdapter<MessageContainer<MessageKey>>(context,
				android.R.layout.simple_list_item_1, MessageContainer.asArray(context, values)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView tv = (TextView) row.findViewById(android.R.id.text1);

				MessageKey item = getItem(position).getValue();
				if (item instanceof MessageKeyWithIcon) {
					// The left padding is reused on all four sides, with 10 px between icon and
					// text, so icon rows get extra vertical space.
					int padding = tv.getPaddingLeft();
					tv.setPadding(padding, padding, padding, padding);
					tv.setCompoundDrawablePadding(10);
					tv.setCompoundDrawablesWithIntrinsicBounds(((MessageKeyWithIcon) item).getIcon(), 0, 0, 0);
				} else {
					// A reused row may still show an icon row's icon and padding.
					tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), 0);
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				return row;
			}
		};

		builder.setAdapter(adapter, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The listener is read at click time, so it may be set after show(); with none set
				// the dialog just closes. The item index is the position in values.
				if (listener != null) {
					listener.onClick(dialog, item);
				}
			}
		}).show();
	}
}
