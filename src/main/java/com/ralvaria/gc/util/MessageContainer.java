package com.ralvaria.gc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Container to associate a enum value with its localized text.
 * 
 * Use the MessageKey interface for all values you want to
 * display in the overview dialog.
 */
public class MessageContainer<T extends MessageContainer.MessageKey> {

	/**
	 * Implement this interface to get your MessageKey shown in the overview dialog.
	 */
	public interface MessageKey {
		public int getMessageKey();
	}

	/**
	 * Extends MessageKey and enable an icon shown beside the localized text.
	 */
	public interface MessageKeyWithIcon extends MessageKey {
		public int getIcon();
	}

	/**
	 * If your values implement this interface, only visible entries will be shown in the overview dialog.
	 */
	public interface Hideable {
		public boolean isHidden(Context context);
	}

	/**
	 * Wraps a key so that list adapters, which display toString(), show the localized text.
	 */
	private T value;
	private Context context;

	private MessageContainer(Context context, T val) {
		this.value = val;
		// Keeps the application context, so a container never holds on to an Activity.
		this.context = context.getApplicationContext();
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return valueOf(context, value);
	}

	public static String valueOf(Context context, MessageKey v) {
		String result;
		// A message key of 0 means there is no string resource. The value's own toString() is used
		// instead, for example an enum constant's name.
		if (v.getMessageKey() != 0) {
			result = context.getString(v.getMessageKey());
		} else {
			result = v.toString();
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, T... values) {
		return asArray(context, Arrays.asList(values));
	}

	@SuppressWarnings("unchecked")
	public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, List<? extends T> values) {
		MessageContainer<T>[] result = new MessageContainer[values.size()];
		for (int i = 0; i < values.size(); i++) {
			result[i] = new MessageContainer<T>(context, values.get(i));
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends MessageKey> MessageContainer<T>[] asArrayVisibleOnly(Context context, T... values) {
		List<MessageContainer<T>> result = new ArrayList<MessageContainer<T>>(values.length);

		for (int i = 0; i < values.length; i++) {
			if (!((MessageContainer.Hideable) values[i]).isHidden(context)) {
				result.add(new MessageContainer<T>(context, values[i]));
			}
		}

		return result.toArray(new MessageContainer[result.size()]);
	}
}
