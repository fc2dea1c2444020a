package com.elvovex.lib.base.locale;

/**
 * A dotted version number such as "1.0.536".
 *
 */
public class VersionNumber {

	// the numbers between the dots
	private int[] parts;

	public VersionNumber(String version) {
		String[] texts = version.split("\\.");
		parts = new int[texts.length];
		for (int i = 0; i < texts.length; i++) {
			// Each part must be a plain integer: "1.0.beta" throws NumberFormatException.
			parts[i] = Integer.parseInt(texts[i]);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// Leading zeros are not kept, so "1.02" prints as "1.2".
			builder.append((i > 0) ? "." : "").append(parts[i]);
		}
		return builder.toString();
	}
}
