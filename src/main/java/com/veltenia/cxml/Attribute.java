package com.veltenia.cxml;

/**
 * A declared attribute of an element type: a name and a value type
 * (1 = String, 2 = Integer, 3 = Long).
 */
public final class Attribute {
	private final String name;

	private final int type;

	public Attribute(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public final String getName() {
		return name;
	}

	public final int getType() {
		return type;
	}
}
