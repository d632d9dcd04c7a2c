// Stand-in for JSR-75 javax.microedition.pim.PIMList.
package javax.microedition.pim;

public interface PIMList {

	boolean isSupportedField(int field);

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	int stringArraySize(int stringArrayField);

	void close() throws PIMException;
}
