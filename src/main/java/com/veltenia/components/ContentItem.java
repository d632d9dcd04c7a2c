/*
 * A text item that stands in for the owner of its MenuPanel when that owner is set. Sizes, scroll
 * position and background and content painting are taken from the owner, and typed text and change
 * notices are pushed to it. Without an owner it falls back to the inherited behaviour for sizes
 * and scrolling and paints nothing.
 */
package com.veltenia.components;

import com.veltenia.graphics.Decorator;
import com.veltenia.panels.MenuPanel;

import javax.microedition.lcdui.Graphics;

public final class ContentItem extends TextFormItem {

    public final int getMinWidth() {
        int result;

        if (parent != null && ((MenuPanel)parent).owner != null) {
            result = ((MenuPanel)parent).owner.getWidth();
        } else {
            result = super.getMinWidth();
        }
        return result;
    }

    public final void setText(String text) {
        super.setText(text);
        // The owner is updated only when this item holds the menu's focus, and the menu then takes
        // on the owner's state.
        if (parent != null && ((MenuPanel)parent).owner != null && ((MenuPanel)parent).getFocused() == this) {
            ((MenuPanel)parent).owner.setText(getText());
            ((MenuPanel)parent).applyState(
                ((MenuPanel)parent).owner.getState());
        }
    }

    public final void setPadding(int horizontal, int vertical) {
        super.setPadding(horizontal, vertical);
        // Runs the key handler with key code and type 8, whose override copies the current text
        // into the owner after the inherited handling.
        handleKey(8, 8);
    }

    public final void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);
        if (this.parent instanceof MenuPanel) {
            MenuPanel menu = (MenuPanel)this.parent;
            if (menu.owner != null) {
                menu.owner.setText(getText());
            }
        }
    }

    public final void paintBackground(
            Graphics g, int left, int top, int width, int height, 
            Decorator decorator) 
    {
        // The parent must be a MenuPanel here, as it is cast without a null or type check.
        if (((MenuPanel)parent).owner != null) {
            ((MenuPanel)parent).owner.paintBackground(
                g, left, top, width, height, decorator);
        }
    }

    public final void drawContent(
            Graphics g, int left, int top, int width, int height, 
            Decorator decorator) 
    {
        if (((MenuPanel)parent).owner != null) {
            ((MenuPanel)parent).owner.drawContent(
                g, left, top, width, height, decorator);
        }
    }

    public final int getMinHeight() {
        int result;

        if (parent != null && ((MenuPanel)parent).owner != null) {
            result = ((MenuPanel)parent).owner.getMinHeight();
        } else {
            result = super.getMinHeight();
        }
        return result;
    }

    public final int getScrollPosition() {
        int result;

        if (parent != null && ((MenuPanel)parent).owner != null) {
            result = ((MenuPanel)parent).owner.getScrollOffset();
        } else {
            result = super.getScrollPosition();
        }
        return result;
    }

    protected final void onTextChanged() {
        if (parent instanceof MenuPanel && ((MenuPanel)parent).owner != null) {
            ((MenuPanel)parent).owner.onTextChanged();
        }
    }
}
