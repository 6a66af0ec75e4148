/*
 * Orders file names so that digit runs compare by numeric value, letting FileDialog's sorted maps
 * put "a9" before "a10". Each name is split into text pieces and separators, where digit runs,
 * dots and whitespace count as separators, and the two token lists are compared pair by pair.
 */
package com.velvatro.views;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NaturalOrderComparator implements Comparator {
	final FileDialog owner;
	private final Pattern tokenPattern;

	@Override
	public int compare(Object first, Object second) {
		return compareNatural((String) first, (String) second);
	}

	NaturalOrderComparator(FileDialog owner) {
		this.owner = owner;
		tokenPattern = Pattern.compile("\\d+|\\.|\\s");
	}

	public int compareNatural(String str1, String str2) {
		Iterator i1 = tokenize(str1).iterator();
		Iterator i2 = tokenize(str2).iterator();
		// The name that runs out of tokens first sorts first.
		while (i1.hasNext() || i2.hasNext()) {
			if (!i1.hasNext() && i2.hasNext()) {
				return -1;
			}
			if (i1.hasNext() && !i2.hasNext()) {
				return 1;
			}

			String s1 = (String) i1.next();
			String s2 = (String) i2.next();
			int result;
			try {
				// Digit runs compare numerically, and when values are equal the longer run comes
				// first, so "01" sorts before "1". Text pieces, and digit runs too long for a
				// long, fail to parse and fall back to case-insensitive text order.
				result = Long.valueOf(s1).compareTo(Long.valueOf(s2));
				if (result == 0) {
					result = -Integer.valueOf(s1.length()).compareTo(Integer.valueOf(s2.length()));
				}
			} catch (NumberFormatException e) {
				result = s1.compareToIgnoreCase(s2);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
	

	private List tokenize(String s) {
		Matcher m = tokenPattern.matcher(s);
		List tokens = new ArrayList();
		int pos = 0;
		while (m.find()) {
			// Example: "a10.txt" yields "a", "10", "", ".", "txt"; an empty piece appears between
			// separators that touch.
			tokens.add(s.substring(pos, m.start()));
			tokens.add(m.group());
			pos = m.end();
		}
		tokens.add(s.substring(pos));
		return tokens;
	}
}
