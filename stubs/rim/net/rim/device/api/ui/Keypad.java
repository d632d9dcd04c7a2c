// Compile-only stand-in for BlackBerry net.rim.device.api.ui.Keypad (constant values as on the device).
package net.rim.device.api.ui;

public final class Keypad {
	public static final int KEY_ESCAPE = 27;
	public static final int KEY_MENU = 4098;

	public static int getHardwareLayout() {
		return 0;
	}

	public static int key(int keycode) {
		return 0;
	}
}
