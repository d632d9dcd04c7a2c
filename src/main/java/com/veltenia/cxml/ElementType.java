/*
 * Describes one element type by its name, numeric id, kind code and declared attributes, all fixed
 * at construction. The three-argument constructor passes an empty attribute array, so
 * getAttributes gives an empty array rather than null for such types.
 */
package com.veltenia.cxml;

/**
 * A registered element type. kind: 0 = child elements, 1 = text value,
 * 4 = attributes only, 5 = binary value.
 */
public final class ElementType {
	private final String name;

	private final int id;

	private final byte kind;

	private final Attribute[] attributes;

	public ElementType(String name, int id, byte kind) {
		this(name, id, kind, new Attribute[0]);
	}

	public ElementType(String name, int id, byte kind, Attribute[] attributes) {
		this.name = name;
		this.id = id;
		this.kind = kind;
		this.attributes = attributes;
	}

	public final String getName() {
		return name;
	}

	public final int getId() {
		return id;
	}

	public final byte getKind() {
		return kind;
	}

	/**
	 * The stored array is handed out as is, so a caller that changes it changes this type.
	 */
	public final Attribute[] getAttributes() {
		return attributes;
	}
}
