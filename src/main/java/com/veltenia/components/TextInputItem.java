package com.veltenia.components;

import com.veltenia.graphics.TiledImage;
import com.veltenia.html.HtmlRenderer;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.Labels;
import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TextInputItem extends Component implements CommandListener {
    public boolean focusable = false;
    public boolean usesTextBox = false;
    private boolean textBoxEnabled = usesTextBox;
    private boolean focusableDefault = focusable;
    private TiledImage defaultIcon = null;
    private TiledImage icon = defaultIcon;
    private int constraints;
    private String title = "";
    private int maxSize = 160;
    private String okLabel;
    private String cancelLabel;
    private TextBox textBox;
    
    public TextInputItem() {
        reset();
    }
    
    public final void reset() {
        super.reset();
        focusableDefault = this.focusable;
        icon = defaultIcon;
        okLabel = Labels.cancelText;
        cancelLabel = Labels.okText;
    }
    
    public final int getPreferredWidth() {
        if (icon == null) {
            return HtmlRenderer.measure(super.content, 
                    ((Component)this).getContentWidth(), 
                    ((Component)this).getTextStyle());
        }
        int textWidth = HtmlRenderer.measure(super.content, 
                ((Component)this).getContentWidth() - icon.getTiledWidth(), 
                ((Component)this).getTextStyle());

        return Math.max(textWidth, icon.getTiledHeight());
    }

    public final int getAvailableWidth() {
        return super.parent.getWidth() -
            (((Component)this).getMargin(4) + 
                ((Component)this).getMargin(8) + ((Component)this).getPadding(8) + 
                ((Component)this).getPadding(4));
    }
    
    public final void paint(Graphics g, int x, int y, int width, int height) {
        if (icon != null) {
            icon.paint(g, x + width, y, Graphics.RIGHT | Graphics.TOP);
            HtmlRenderer.draw(g, super.content, x, y, 
                    width - icon.getTiledWidth(), 0, 
                    ((Component)this).getTextStyle(), 
                    ((Component)this).isSelected());
        } else {
            HtmlRenderer.draw(g, super.content, x, y, width, 0, 
                    ((Component)this).getTextStyle(), 
                    ((Component)this).isSelected());
        }
    }

    public final boolean canFocus() {
        return (super.selectable || focusableDefault) && super.visible;
    }

    public final void onKey(int code, int type) {
        if (!usesTextBox || (type == 1) || 
                (type == 6)) {
            super.onKey(code, type);
        } else {
            textBox = createTextBox(
                title, super.content, maxSize, constraints, okLabel, Command.BACK, 
                    cancelLabel, Command.OK, this);
            
            Display.getDisplay(Panel.midlet).setCurrent(textBox);
        }
    }
    
    private static TextBox createTextBox(
            String title, String content, int maxSize, int constraints, 
            String ok, int okType, String cancel, int cancelType, 
            CommandListener listener)
    {
        TextBox manipulator = null;
        manipulator = new TextBox(title, content, maxSize, constraints);
        Command okCommand = new Command(ok, okType, 1);
        manipulator.addCommand(new Command(cancel, cancelType, 1));
        manipulator.addCommand(okCommand);
        manipulator.setCommandListener(listener);
        manipulator.setMaxSize(maxSize);
        
        return manipulator;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK){
            super.content = textBox.getString();
        }
        Display.getDisplay(Panel.midlet).setCurrent(
            GekkoMIDlet.getCurrentScreen());
        Panel.midlet.refresh();
    }
}
