package com.veltenia.graphics;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images loaded from resources, looked up by a key.
 */
public class ImageCache {

	private final Hashtable images = new Hashtable();

	/**
	 * Loads the resource and keeps it under the key. A resource that cannot be
	 * loaded leaves the key unset.
	 */
	public final void addImage(String key, String resource) {
		Image image = GekkoMIDlet.loadImage(resource);
		if (image != null) {
			images.put(key, new TiledImage(image));
		}
	}

	/**
	 * @return the image kept under the key, or null
	 */
	public final TiledImage get(String key) {
		return (TiledImage) images.get(key);
	}
}
