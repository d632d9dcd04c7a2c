package com.veltenia.components.list;

/** The list InfoPanel and ResultsPanel load by string. */
public class c extends ScrollableList {
}
