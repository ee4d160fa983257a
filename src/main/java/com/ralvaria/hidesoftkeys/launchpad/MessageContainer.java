/*
 * Wraps message keys so that each wrapper's string form is the localized text of its key. The
 * factory methods build arrays of wrappers, either for all given keys or only for keys that report
 * themselves as not hidden.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a message key; its string form is the localized message.
 *
 */
public class MessageContainer<T extends MessageContainer.MessageKey> {
	private T value;
	private Context context;
	
	private MessageContainer(Context context, T value) {
		this.value = value;
		// Stores the application context rather than the one passed in, so a wrapper does not hold
		// the caller's context.
		this.context = context.getApplicationContext();
	}
	
	public T getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Resolves the string each time it is called, so the text follows the current locale
		// resources.
		return context.getString(value.getMessageKey());
	}
	
	public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, T ... keys) {
		// Java cannot create generic arrays, so a raw array is created and filled; the result has
		// one wrapper per key, in the keys' order.
		MessageContainer<T>[] array = new MessageContainer[keys.length];
		for (int i=0; i<keys.length; i++) {
			array[i] = new MessageContainer<T>(context, keys[i]);
		}
        return array;
	}
	
	@SuppressWarnings("unchecked")
    public static <T extends MessageKey> MessageContainer<T>[] asArrayVisibleOnly(Context context, T ... keys) {
		List<MessageContainer<T>> array = new ArrayList<MessageContainer<T>>(keys.length);
		for (int i=0; i<keys.length; i++) {
			// Every key must also implement Hideable, or this cast throws ClassCastException.
			if (!((Hideable)keys[i]).isHidden(context)) {
			    array.add(new MessageContainer<T>(context, keys[i]));
			}
		}
		// The result is shorter than the keys whenever some keys are hidden, and is empty if all
		// of them are.
		return array.toArray(new MessageContainer[array.size()]);
	}
	
	public static interface MessageKey {
		int getMessageKey();
	}
	
	public interface Hideable {
	    boolean isHidden(Context context);
	}
}
