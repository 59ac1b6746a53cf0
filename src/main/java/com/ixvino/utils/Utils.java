package com.ixvino.utils;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;

public class Utils {

	private static final Random random = new Random();

	/**
	 * The word as a file name part: accents dropped, lower case, and every character other than a
	 * letter or a digit replaced by '_'. For example "Tête à tête" gives "tete_a_tete".
	 */
	public static String string2assetFileName(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
	}

	public static String capitalizeFirst(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * A random number between min and max, both included.
	 */
	public static int randInt(int min, int max) {
		return random.nextInt(max - min + 1) + min;
	}
}
