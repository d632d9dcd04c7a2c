package com.veltenia.graphics;

/**
 * The map's icon store.
 */
public final class ImageStore extends ImageCache {

	public final void add(String key, String resource) {
		addImage(key, resource);
	}
}
