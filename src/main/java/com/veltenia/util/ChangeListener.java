package com.veltenia.util;

/**
 * Told when the value of a {@link ChangeSource} changes.
 */
public interface ChangeListener {

	void onUpdate(ChangeSource source, Object value);
}
