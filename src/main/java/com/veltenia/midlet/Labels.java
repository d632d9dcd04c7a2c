/*
 * Public, non-final static button captions that can be reassigned at runtime, defaulting to OK and
 * Cancel.
 */
package com.veltenia.midlet;

public abstract class Labels {

    public static String okText = "OK";
    public static String cancelText = "Cancel";
}
