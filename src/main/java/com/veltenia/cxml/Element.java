package com.veltenia.cxml;

public class Element extends Tag {
	public Element(String name) {
		super(name);
	}
}
