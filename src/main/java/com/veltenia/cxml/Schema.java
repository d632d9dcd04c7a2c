package com.veltenia.cxml;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import com.veltenia.net.ProtocolReader;

/**
 * Registry of element types and the binary codec of message trees.
 * element := id:int32, each declared attribute in order (String: UTF, Integer: int32,
 * Long: int64), then by kind: 0 count:int32 + elements, 1 UTF, 4 nothing,
 * 5 length:int32 (-1 = null) + bytes.
 */
public final class Schema {
	/**
	 * 1 << 20 = 1,048,576: the most children or bytes accepted in one element.
	 */
	private static final int MAX_SIZE = 1 << 20;

	private final Hashtable byName = new Hashtable();

	private final Hashtable byId = new Hashtable();

	/**
	 * A name or id registered again replaces the earlier type in that table.
	 */
	public final void register(ElementType type) {
		byName.put(type.getName(), type);
		byId.put(new Integer(type.getId()), type);
	}

	public final void write(Element element, DataOutputStream out) {
		try {
			writeElement(element, out);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, keeping only its text.
			throw new RuntimeException(e.toString());
		}
	}

	private void writeElement(Element element, DataOutputStream out) throws IOException {
		ElementType type = (ElementType) byName.get(element.getName());
		if (type == null)
			throw new IllegalArgumentException("unknown element " + element.getName());
		out.writeInt(type.getId());
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			Object val = element.getAttribute(attrs[i].getName());
			switch (attrs[i].getType()) {
			// A missing attribute is written as 0, 0L or "", so it reads back as that value, not
			// null. A value of the wrong class throws ClassCastException.
			case 2:
				out.writeInt(val == null ? 0 : ((Integer) val).intValue());
				break;
			case 3:
				out.writeLong(val == null ? 0L : ((Long) val).longValue());
				break;
			default:
				out.writeUTF(val == null ? "" : (String) val);
			}
		}
		// Kind 4, and any kind not listed, writes nothing after the attributes, so a value or
		// children set on the element are dropped.
		switch (type.getKind()) {
		case 0:
			Element[] children = element.getChildren();
			out.writeInt(children.length);
			for (int i = 0; i < children.length; i++)
				writeElement(children[i], out);
			break;
		case 1:
			out.writeUTF(element.getValue() == null ? "" : (String) element.getValue());
			break;
		case 5:
			byte[] data = (byte[]) element.getValue();
			// -1 marks a null value, distinct from an empty array with length 0.
			out.writeInt(data == null ? -1 : data.length);
			if (data != null)
				out.write(data);
			break;
		}
	}

	public final Element read(ProtocolReader in) throws IOException {
		int id = in.readInt();
		ElementType type = (ElementType) byId.get(new Integer(id));
		if (type == null)
			throw new IOException("unknown element id " + id);
		Element element = new Element(type.getName());
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			switch (attrs[i].getType()) {
			case 2:
				element.setAttribute(attrs[i].getName(), new Integer(in.readInt()));
				break;
			case 3:
				element.setAttribute(attrs[i].getName(), new Long(in.readLong()));
				break;
			default:
				element.setAttribute(attrs[i].getName(), in.readUTF());
			}
		}
		switch (type.getKind()) {
		case 0:
			// The count is checked before any child is read. Each child is read in full before the
			// next.
			int count = checkSize(in.readInt());
			for (int i = 0; i < count; i++)
				element.addChild(read(in));
			break;
		case 1:
			element.setValue(in.readUTF());
			break;
		case 5:
			int length = in.readInt();
			// -1 leaves the value null. checkSize() rejects any other negative length.
			if (length != -1) {
				byte[] data = new byte[checkSize(length)];
				// read() may return fewer bytes than asked, so this loops until the array is full.
				// End of stream throws EOFException.
				for (int n = 0, r; n < length; n += r)
					if ((r = in.read(data, n, length - n)) < 0)
						throw new EOFException();
				element.setValue(data);
			}
			break;
		}
		return element;
	}

	private static int checkSize(int size) throws IOException {
		if (size < 0 || size > MAX_SIZE)
			throw new IOException("bad size " + size);
		return size;
	}
}
