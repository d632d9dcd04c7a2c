// Stand-in for JSR-75 javax.microedition.pim.PIMItem.
package javax.microedition.pim;

public interface PIMItem {

	int ATTR_NONE = 0;

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void commit() throws PIMException;
}
