package com.telvarex.util;

public class TextViewDBC {

	/**
	 * Turns full-width characters into their half-width forms (the ideographic space into a
	 * space, U+FF01..U+FF5E into ASCII), so that text lines break and align evenly.
	 */
	public static String stringFilter(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
