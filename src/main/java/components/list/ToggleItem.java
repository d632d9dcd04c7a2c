package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends ListRow {
	public ToggleItem(String label, boolean checked, int group) {
		// The checkbox must stay the first cell; isChecked reads items[0].
		super(new ListItem[] { new CheckboxItem(checked), new TextItem(label) });
		this.setGroup(group);
		this.setMargins(0, 0, GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getLeftMargin());
		this.setPadding(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public boolean isChecked() {
		return ((CheckboxItem) items[0]).isChecked();
	}

	/**
	 * Empty, so no row box is painted behind toggles.
	 */
	public void paintBox(Graphics g, int x, int y, int width, int height) {
	}
}
