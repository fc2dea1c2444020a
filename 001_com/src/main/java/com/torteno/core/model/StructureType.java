package com.torteno.core.model;

/**
 * A kind of map structure; each structure placed on the map shows one of its site variants.
 */
public final strictfp class StructureType {

	private final int id;
	private final String name;
	private final String label;
	private final char code;
	private final char symbol;
	private final int siteCount;

	/**
	 * Every field is final, so one type can be shared by all structures of its kind. siteCount is
	 * taken as given, and a count of zero would leave no valid site index.
	 */
	public StructureType(final int id, final String name, final String label, final char code, final char symbol, final int siteCount) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.code = code;
		this.symbol = symbol;
		this.siteCount = siteCount;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final String getLabel() {
		return this.label;
	}

	public final char getCode() {
		return this.code;
	}

	public final char getSymbol() {
		return this.symbol;
	}

	/**
	 * returns the number of site variants; site indices run from 0 to this count - 1.
	 */
	public final int getSiteCount() {
		return this.siteCount;
	}
}
