package com.veltenia.util;

/**
 * Something whose value changes and that tells a {@link ChangeListener} so.
 */
public interface ChangeSource {
}
