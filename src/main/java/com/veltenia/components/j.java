package com.veltenia.components;

/** The button under the name TermsPanel loads by string. */
public class j extends ActionButton {
}
