/*
 * Declares an empty class with no fields or methods.
 */
package com.veltenia.midp;

public class NokiaDeviceControl {
}
