/*
 * Adds nothing to CaseInsensitiveItem and only passes the given string to its constructor.
 */
package data;

public final class LocationItem extends CaseInsensitiveItem {
	
	public LocationItem(String s) {
		super(s);
	}
}
