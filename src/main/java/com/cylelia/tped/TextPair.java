package com.cylelia.tped;

/**
 * Holds a label and a value, stored exactly as passed in.
 */
final class TextPair {
	public TextPair(String label2, String value2) {
		// Set label properties
		label = label2;

		// Set value properties
		value = value2;
	}

	CharSequence label;
	CharSequence value;

}
