package com.veltenia.graphics;

/**
 * The map's icon store.
 */
public final class ImageStore extends ImageCache {
}
