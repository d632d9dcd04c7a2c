/*
 * Returns true only when the keypad hardware layout, masked to bits 16 to 23, equals one fixed
 * value.
 */
package com.veltenia.midp;

import net.rim.device.api.ui.Keypad;

public class BlackberryInformation {

    public final boolean isQwertyKeypad() {
        final int hardwareLayout = Keypad.getHardwareLayout();
        final int keypadType = hardwareLayout & 0xFF0000;
        return keypadType == 0x520000;
    }
}
