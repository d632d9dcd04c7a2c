package com.veltenia.cxml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message tree node: a type name, attributes, child elements and an
 * optional String or byte[] value.
 */
public class Element {
	private final String name;

	private final Hashtable attributes = new Hashtable();

	private final Vector children = new Vector();

	private Object value;

	public Element(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/**
	 * A null value removes the key, so getAttribute() returns null and Schema writes the type's
	 * default.
	 */
	public final void setAttribute(String key, Object val) {
		if (val == null)
			attributes.remove(key);
		else
			attributes.put(key, val);
	}

	public final Object getAttribute(String key) {
		return attributes.get(key);
	}

	public final void addChild(Element child) {
		children.addElement(child);
	}

	/**
	 * This returns a copy, so changing the array does not change the children.
	 */
	public final Element[] getChildren() {
		Element[] result = new Element[children.size()];
		children.copyInto(result);
		return result;
	}

	/**
	 * Returns the first child with the name, or null if there is none.
	 */
	public final Element getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.elementAt(i);
			if (child.getName().equals(childName))
				return child;
		}
		return null;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(name);
		// Attributes appear in Hashtable order, which is not fixed.
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			sb.append(' ').append(key).append("=\"").append(attributes.get(key)).append('"');
		}
		sb.append('>');
		// A byte[] value shows only its length.
		if (value instanceof byte[])
			sb.append('[').append(((byte[]) value).length).append(" bytes]");
		else if (value != null)
			sb.append(value);
		for (int i = 0; i < children.size(); i++)
			sb.append(children.elementAt(i));
		return sb.append("</").append(name).append('>').toString();
	}
}
