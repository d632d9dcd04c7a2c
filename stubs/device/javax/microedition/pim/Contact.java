// Stand-in for JSR-75 javax.microedition.pim.Contact (field and attribute numbers as in JSR-75).
package javax.microedition.pim;

public interface Contact extends PIMItem {

	int FORMATTED_NAME = 105;
	int NAME = 106;
	int TEL = 115;
	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;
	int ATTR_HOME = 8;
}
