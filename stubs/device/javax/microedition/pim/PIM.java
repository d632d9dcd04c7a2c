// Stand-in for JSR-75 javax.microedition.pim.PIM: one contact list kept in memory; a committed contact is stored
// there and printed to stdout.
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;

	private static final PIM instance = new PIM();

	/** The committed contacts: one Hashtable (field number -> String or String[]) each. */
	static final Vector contacts = new Vector();

	public static PIM getInstance() {
		return instance;
	}

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("only the contact list is here");
		}
		return new MemoryContactList();
	}

	static final class MemoryContactList implements ContactList {

		private boolean open = true;

		public Contact createContact() {
			return new MemoryContact(this);
		}

		public boolean isSupportedField(int field) {
			return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
		}

		public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
			return stringArrayField == Contact.NAME && arrayElement >= 0 && arrayElement < 5;
		}

		public int stringArraySize(int stringArrayField) {
			return stringArrayField == Contact.NAME ? 5 : 0;
		}

		public void close() throws PIMException {
			open = false;
		}
	}

	static final class MemoryContact implements Contact {

		private final MemoryContactList list;
		private final Hashtable fields = new Hashtable();

		MemoryContact(MemoryContactList list) {
			this.list = list;
		}

		/**
		 * Skips a null value and replaces any earlier value of the field, whereas JSR-75 throws
		 * NullPointerException on null and adds one more value to the field; attributes are
		 * ignored.
		 */
		public void addString(int field, int attributes, String value) {
			if (value != null) {
				fields.put(new Integer(field), value);
			}
		}

		public void addStringArray(int field, int attributes, String[] value) {
			fields.put(new Integer(field), value);
		}

		public void commit() throws PIMException {
			if (!list.open) {
				throw new PIMException("list closed");
			}
			contacts.addElement(fields);
			StringBuffer out = new StringBuffer("PIM contact saved: name=").append(fields.get(new Integer(FORMATTED_NAME)));
			String[] names = (String[]) fields.get(new Integer(NAME));
			for (int i = 0; names != null && i < names.length; i++) {
				out.append(i == 0 ? " parts=" : ",").append(names[i] == null ? "" : names[i]);
			}
			out.append(" tel=").append(fields.get(new Integer(TEL)));
			System.out.println(out.toString());
		}
	}
}
