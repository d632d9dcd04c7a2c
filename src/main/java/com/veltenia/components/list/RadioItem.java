/*
 * A list cell that acts as one radio button in a numbered group: activating it clears the selected
 * flag of every RadioItem with the same group in all rows of the owning list, then sets its own.
 * It is centred in its slot and drawn as a square half the theme's font height on a side, filled
 * when selected.
 */
package com.veltenia.components.list;

import javax.microedition.lcdui.Graphics;

/**
 * Denne elementet blir aktivert n√•r det blir valgt,
 * og statusen blir skrevet over alle andre RadioItem-elementer
 * i listen i samme gruppe
 */
public class RadioItem extends ListItem {

	private boolean selected = false;
	private int group = 0;
	
	public RadioItem(int group) {
		this.selected = false;
		this.group = group;
		setAlignment(Graphics.VCENTER | Graphics.HCENTER);
	}

	public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
		g.setColor(getTheme().getBarColor(active));
		g.drawRect(x, y, getWidth(), getHeight());
		
		if(isSelected()) {
			g.setColor(getTheme().getHighlightColor(active));
			// The fill is inset by 2 pixels so the outline drawn above stays visible.
			g.fillRect(x + 2, y + 2, getWidth() - 3, getHeight() - 3);
		}
	}
	
	public final void activate() {
		// Reaches the list through row.owner, so ListRow.setOwner must have run first.
		ListRow[] rows = row.owner.getItems();
		
		for(int i = 0; i < rows.length; i++) {
			ListItem[] items = rows[i].getItems();
			
			for(int j = 0; j < items.length; j++) {
				
				if(items[j] instanceof RadioItem && ((RadioItem)items[j]).getGroup() == group) {
					((RadioItem)items[j]).setSelected(false);
				}
			}
		}
		
		setSelected(true);
	}
	
	public final boolean isSelected() {
		return this.selected;
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final int getGroup() {
		return this.group;
	}

	protected int getHeight() {
		return getTheme().getFontHeight() / 2;
	}

	protected int getWidth() {
		return getTheme().getFontHeight() / 2;
	}
}
