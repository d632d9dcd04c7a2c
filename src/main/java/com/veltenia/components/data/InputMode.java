package com.veltenia.components.data;

/**
 * The key map of a text input mode. Mode 1 is alphabetic multi-tap (also
 * 32 and 64, shown masked); 2 (date), 4 (time), 8, 16, 128 and 256 take
 * digits only. The clear key (-8) and backspace (8) delete, '#' toggles the
 * case of the next letter.
 */
public final class InputMode {

	private static final String[] LETTERS = {
		" 0", ".,?!'\"1-()@/:_", "abc2\u00e4\u00e5", "def3", "ghi4", "jkl5",
		"mno6\u00f6", "pqrs7", "tuv8", "wxyz9"
	};

	private final int mode;

	public InputMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	private boolean isNumeric() {
		return mode != 0 && (mode & 0x19e) == mode;
	}

	public boolean handlesKey(int keyCode, int type) {
		return getEntry(keyCode) != null;
	}

	/** The key's entry in this mode, or null if the mode does not use it. */
	public KeyCycle getEntry(int keyCode) {
		if (keyCode == -8 || keyCode == 8) {
			return new KeyCycle("", KeyCycle.DELETE, true);
		}
		if (keyCode >= '0' && keyCode <= '9') {
			if (isNumeric()) {
				return new KeyCycle(String.valueOf((char) keyCode), KeyCycle.CHARS, true);
			}
			return new KeyCycle(LETTERS[keyCode - '0'], KeyCycle.CHARS, false);
		}
		if (isNumeric()) {
			if (keyCode == '*' && mode != 2 && mode != 4) {
				return new KeyCycle("+", KeyCycle.CHARS, true);
			}
			return null;
		}
		if (keyCode == '#') {
			return new KeyCycle("", KeyCycle.CASE_TOGGLE, true);
		}
		if (keyCode == '*') {
			return new KeyCycle("*+=#%&", KeyCycle.CHARS, false);
		}
		if (keyCode >= ' ' && keyCode < 0x7f) {
			// a qwerty keyboard gives the character itself
			return new KeyCycle(String.valueOf((char) keyCode), KeyCycle.CHARS, true);
		}
		return null;
	}
}
