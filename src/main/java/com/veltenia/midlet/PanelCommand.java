/*
 * An ITEM-type command with priority 1 that stores a caller-chosen integer action code, returned
 * unchanged by getAction.
 */
package com.veltenia.midlet;

import javax.microedition.lcdui.Command;

public final class PanelCommand extends Command {

    private int action;

    public PanelCommand(String label, int action) {
        super(label, Command.ITEM, 1);
        this.action = action;
    }

    public final int getAction() {
        return this.action;
    }
}
