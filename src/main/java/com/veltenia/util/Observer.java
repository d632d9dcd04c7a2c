package com.veltenia.util;

/**
 * Receives the notifications of an {@link Observable}.
 */
public interface Observer {

	void update(Observable source, Object arg);
}
