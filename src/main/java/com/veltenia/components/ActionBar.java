package com.veltenia.components;

/** The button of DirectionPanel. */
public class ActionBar extends ActionButton {
}
