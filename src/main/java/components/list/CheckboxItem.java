/*
 * Draws a checkbox as one of four images, picked by checked state and by whether the owning row is
 * active. The images load once into static fields shared by every instance, and the item's size
 * derives from one of them.
 */
package components.list;

import com.veltenia.components.list.CheckBoxItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckboxItem extends CheckBoxItem {

	public CheckboxItem(boolean isChecked) {
		super(isChecked);
		// Only the first constructed instance loads the images; a null uncheckedGray means none
		// are loaded yet.
		if (uncheckedGray == null) {
			uncheckedGray = GekkoMIDlet.loadImage("/checkbox_uncheck_gray.png");
			uncheckedBlue = GekkoMIDlet.loadImage("/checkbox_uncheck_blue.png");
			checkedGray = GekkoMIDlet.loadImage("/checkbox_check_gray.png");
			checkedBlue = GekkoMIDlet.loadImage("/checkbox_check_blue.png");
		}
	}

	protected int getHeight() {
		// Image height plus two pixels of padding; getWidth pads the width the same way.
		return checkedBlue.getHeight() + 2;
	}

	public int getWidth() {
		return checkedBlue.getWidth() + 2;
	}

	public void paint(ListRow owner, Graphics g, boolean selected, int x,
			int width, int y, int height) {
		Image img;
		if (isChecked()) {
			img = owner.isActive() ? checkedBlue : checkedGray;
		} else {
			img = owner.isActive() ? uncheckedBlue : uncheckedGray;
		}
		g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}

	private static Image uncheckedGray;
	private static Image uncheckedBlue;
	private static Image checkedGray;
	private static Image checkedBlue;
}
