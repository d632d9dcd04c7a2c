package components.list;

import com.veltenia.components.list.ListItem;

public final class SeparatorItem extends BaseItem {
	public SeparatorItem() {
		super(new ListItem[] { new SeparatorLine() });
		// Not selectable, so focus passes over the separator.
		this.setSelectable(false);
	}
}
