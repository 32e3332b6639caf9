package com.cylelia.tped;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 半角英数字のみ入力可能にする
 */
final class AlphanumericFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String pattern = "^[a-zA-Z0-9 ]+$";
		String input = source.toString();
		if (input.matches(pattern)) {
			// Accepts the inserted text as it is when all of it is ASCII letters, digits or spaces.
			return null;
		} else {
			return "";
		}
	}
}
