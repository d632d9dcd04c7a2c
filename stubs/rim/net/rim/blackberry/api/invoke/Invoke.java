// Compile-only stand-in for BlackBerry net.rim.blackberry.api.invoke.Invoke.
package net.rim.blackberry.api.invoke;

public final class Invoke {
	public static void invokeApplication(int application, MessageArguments arguments) {
	}
}
