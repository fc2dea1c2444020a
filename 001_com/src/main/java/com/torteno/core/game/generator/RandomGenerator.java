package com.torteno.core.game.generator;

/**
 * Supremacy: every player for itself until one side is left.
 */
public final strictfp class RandomGenerator extends Generator {

	/**
	 * Keeps the default rules: the game ends once one side is left.
	 */
	public static RandomGenerator create() {
		return new RandomGenerator();
	}

	@Override
	public String getTitle() {
		return "Supremacy[i18n]: Supremacy";
	}
}
