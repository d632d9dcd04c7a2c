package com.veltenia.components.data;

/**
 * One key of a text input mode: the characters it cycles through when it is
 * pressed again and again (multi-tap), or a delete or case-toggle key.
 */
public final class KeyCycle {

	public static final int CHARS = 0;
	public static final int DELETE = 1;
	public static final int CASE_TOGGLE = 2;

	private final String chars;
	private final int kind;
	private final boolean singleTap;

	public KeyCycle(String chars, int kind, boolean singleTap) {
		this.chars = chars;
		this.kind = kind;
		this.singleTap = singleTap;
	}

	/** The character for the given press (0 = first press) of this key. */
	public char getChar(int pressIndex, boolean upperCase) {
		char c = chars.charAt(pressIndex % chars.length());
		if (upperCase) {
			c = Character.toUpperCase(c);
		}
		return c;
	}

	public boolean isDelete() {
		return kind == DELETE;
	}

	public boolean isCaseToggle() {
		return kind == CASE_TOGGLE;
	}

	/** True for keys that give one character at once, without cycling. */
	public boolean isSingleTap() {
		return singleTap;
	}
}
