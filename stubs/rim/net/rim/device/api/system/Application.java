// Compile-only stand-in for BlackBerry net.rim.device.api.system.Application.
package net.rim.device.api.system;

public class Application {
	public static Application getApplication() {
		return null;
	}

	public void addKeyListener(KeyListener listener) {
	}
}
