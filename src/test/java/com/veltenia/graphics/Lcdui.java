package com.veltenia.graphics;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test support: a headless MicroEmulator device, so lcdui fonts and images work. */
public final class Lcdui {

	/**
	 * Set once per JVM; start() is synchronized so concurrent callers set up a single device.
	 */
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		// A context with no window: J2SE input and fonts, resources from the test classpath, and
		// platform requests refused.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Lcdui.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		J2SEDevice device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		device.init(context);
		started = true;
	}

	/** @return the graphics of a fresh w x h image */
	public static Graphics graphics(int w, int h) {
		start();
		// A new mutable image on each call, so tests never share pixels.
		return Image.createImage(w, h).getGraphics();
	}
}
