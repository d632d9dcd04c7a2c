package components.list;

import com.veltenia.components.list.ImageItem;
import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Image;

public final class ImageLabelItem extends BaseItem {
	public static Style sharedStyle;
	private Style style;

	public ImageLabelItem(ListItem[] cells) {
		super(cells);
	}

	public ImageLabelItem(String text) {
		this(text, false);
	}

	public ImageLabelItem(String text, boolean bold) {
		super(new ListItem[] { new TextItem(bold ? "<b>" + text + "</b>" : text) });
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public ImageLabelItem(String text, boolean bold, int focusedColor, int normalColor) {
		this(text, bold);
		// Own style, built from the theme at this point; getTheme returns it ahead of the shared
		// style.
		style = new Style(getTheme());
		style.setHighlightColors(focusedColor, 0, normalColor, 0);
	}

	public void setImage(Image image) {
		// Keeps only the last cell, the text, and puts the image before it, so a second call
		// replaces the image.
		this.items = new ListItem[] { new ImageItem(new TiledImage(image)), items[items.length - 1] };
	}

	public Style getTheme() {
		if (style != null) {
			return style;
		}
		// Order: own style, then the shared style, then the inherited theme.
		return sharedStyle != null ? sharedStyle : super.getTheme();
	}
}
