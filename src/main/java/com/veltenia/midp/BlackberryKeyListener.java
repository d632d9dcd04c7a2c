/*
 * Intercepts BlackBerry menu and escape key presses for the whole application and turns them into
 * actions on the current game view. Every other key event, and every event while the view is
 * hidden, is returned unconsumed.
 */
package com.veltenia.midp;

import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.GamePanel;
import com.veltenia.panels.Panel;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;

public class BlackberryKeyListener implements KeyListener {

    public final void register() {
        Application app = Application.getApplication();
        app.addKeyListener(this);
    }

    public boolean keyChar(char character, int status, int time) {
        return false;
    }

    public boolean keyDown(int keycode, int time) {
        final GameView view = GekkoMIDlet.getCurrentScreen();
        if (view.isShown()) {
            synchronized (view) {
                Panel panel = GameView.currentPanel;
                // On the menu key, a GamePanel gets action -7. Any other panel gets -6, but only
                // when the view has menu commands. The key is consumed either way, even when
                // nothing was dispatched.
                if (Keypad.key(keycode) == Keypad.KEY_MENU) {
                    if (panel instanceof GamePanel) {
                        view.dispatchAction(-7, -7);
                    } else {
                        if (view.hasMenuCommands()) {
                            view.dispatchAction(-6, -6);
                        }
                    }

                    return true;
                } else {
                    // Escape dispatches the same -7 action that a GamePanel gets for the menu key.
                    if (Keypad.key(keycode) == Keypad.KEY_ESCAPE) {
                        view.dispatchAction(-7, -7);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean keyRepeat(int keycode, int time) {
        return false;
    }

    public boolean keyStatus(int keycode, int time) {
        return false;
    }

    public boolean keyUp(int keycode, int time) {
        return false;
    }
}
