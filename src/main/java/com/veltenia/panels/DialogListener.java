package com.veltenia.panels;

/**
 * Receives the answer to a dialog: choice 1 for the left (ok/yes) key, 0 for
 * the right (cancel/no) key.
 */
public interface DialogListener {

	void onResult(Object tag, int choice);
}
