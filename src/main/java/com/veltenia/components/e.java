package com.veltenia.components;

/** The HTML text view TermsPanel and ResultsPanel load by string. */
public class e extends TextInputItem {
}
