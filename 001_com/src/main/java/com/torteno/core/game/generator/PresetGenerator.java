package com.torteno.core.game.generator;

/**
 * A battle on a map made beforehand, under the map's own name.
 */
public strictfp class PresetGenerator extends Generator {

	/**
	 * The title is the map's name, so attach must come before it is asked for.
	 */
	@Override
	public String getTitle() {
		return getMap().getName();
	}
}
