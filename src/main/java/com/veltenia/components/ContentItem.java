package com.veltenia.components;

import com.veltenia.graphics.Decorator;
import com.veltenia.panels.MenuPanel;

import javax.microedition.lcdui.Graphics;

public final class ContentItem extends TextFormItem {

    public final int getMinWidth() {
        int result;

        if (parent != null && ((MenuPanel)parent).editor != null) {
            result = ((MenuPanel)parent).editor.getWidthHint();
        } else {
            result = super.getMinWidth();
        }
        return result;
    }

    public final void setText(String text) {
        super.setText(text);
        if (parent != null && ((MenuPanel)parent).editor != null && ((MenuPanel)parent).getFocused() == this) {
            ((MenuPanel)parent).editor.setText(getText());
            ((MenuPanel)parent).applyState(
                ((MenuPanel)parent).editor.getState());
        }
    }

    public final void setPadding(int horizontal, int vertical) {
        super.setPadding(horizontal, vertical);
        onKey(8, 8);
    }

    public final void onKey(int keyCode, int type) {
        super.onKey(keyCode, type);
        if (this.parent instanceof MenuPanel) {
            MenuPanel menu = (MenuPanel)this.parent;
            if (menu.editor != null) {
                menu.editor.setText(getText());
            }
        }
    }

    public final void drawBackground(
            Graphics g, int left, int top, int width, int height, 
            Decorator decorator) 
    {
        if (((MenuPanel)parent).editor != null) {
            ((MenuPanel)parent).editor.drawBackground(
                g, left, top, width, height, decorator);
        }
    }

    public final void drawContent(
            Graphics g, int left, int top, int width, int height, 
            Decorator decorator) 
    {
        if (((MenuPanel)parent).editor != null) {
            ((MenuPanel)parent).editor.drawContent(
                g, left, top, width, height, decorator);
        }
    }

    public final int getMinHeight() {
        int result;

        if (parent != null && ((MenuPanel)parent).editor != null) {
            result = ((MenuPanel)parent).editor.getMinHeight();
        } else {
            result = super.getMinHeight();
        }
        return result;
    }

    public final int getScrollPosition() {
        int result;

        if (parent != null && ((MenuPanel)parent).editor != null) {
            result = ((MenuPanel)parent).editor.getScrollOffset();
        } else {
            result = super.getScrollPosition();
        }
        return result;
    }

    protected final void onTextChanged() {
        if (parent instanceof MenuPanel && ((MenuPanel)parent).editor != null) {
            ((MenuPanel)parent).editor.onTextChanged();
        }
    }
}
